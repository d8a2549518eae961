// Stand-in for the Uber SDK's RideRequestButton: a click asks Android to view a ride request for the configured client.
package com.uber.sdk.android.rides;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import com.uber.sdk.android.core.UberSdk;

public class RideRequestButton extends FrameLayout {
    public RideRequestButton(Context context) {
        super(context);
        setOnClickListener(v -> getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("uber://?client_id="
                + Uri.encode(UberSdk.getDefaultSessionConfiguration().getClientId()) + "&action=setPickup&pickup=my_location"))));
    }
}
