/*
 * Shows a profile-style screen with a translucent app bar and an accordion list of five test
 * fragments, inflated into the content container from BaseActivity. onStart highlights the
 * matching drawer item, and the expand listener keeps at most one group open at a time.
 */
package org.tallario.mobime.views;

import android.os.Bundle;
import android.widget.ExpandableListView;

import java.util.LinkedHashMap;

import org.tallario.mobime.R;
import org.tallario.mobime.views.drawer.Drawer;
import org.tallario.mobime.views.widgets.Accordion;
import org.tallario.mobime.views.widgets.TestFragment;

public class MeActivity extends AppBarActivity {

    private ExpandableListView expandableListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Alpha runs from 0 to 255, so 230 leaves the app bar about 90% opaque.
        mAppBar.getBackground().setAlpha(230);

        setUpExpandableListView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        setAppBarDrawerItem(Drawer.DrawerItem.ME);
    }

    private void setUpExpandableListView() {

        // LinkedHashMap keeps insertion order "1" to "5", which a HashMap would not.
        LinkedHashMap<String, Object> children = new LinkedHashMap<>();
        children.put("1", new TestFragment());
        children.put("2", new TestFragment());
        children.put("3", new TestFragment());
        children.put("4", new TestFragment());
        children.put("5", new TestFragment());

        // create view and add to content container
        mInflater.inflate(R.layout.activity_me, mContentContainer);
        // get android widget from corresponding view id and initialize it
        this.expandableListView = (ExpandableListView) this.findViewById(R.id.expandableListView);
        Accordion accordion =
                new Accordion(this, children);
        this.expandableListView.setAdapter(accordion);
        // With no group expanded, getCount equals the group count, so only a single-group list
        // opens its group up front.
        if (this.expandableListView.getCount() == 1)
            this.expandableListView.expandGroup(0);
        // When a group is expanded, collapse all the other ones
        this.expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapsing every other index leaves just the newly expanded group open.
                for (int i = 0; i < MeActivity.this.expandableListView.getCount(); i++) {
                    if (i != groupPosition)
                        MeActivity.this.expandableListView.collapseGroup(i);
                }
            }
        });
    }
}
