/*
 * A Fragment whose view is the test_fragment layout, inflated without attaching it to the
 * container because the fragment manager adds the returned view itself; onResume adds nothing
 * beyond the base behaviour.
 */
package org.tallario.mobime.views.widgets;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.tallario.mobime.R;

public class TestFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.test_fragment,
                container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
