/*
 * Shows the support screen with one row that opens the dialer and one that opens an email app.
 * onCreate inflates the content below the app bar and wires the two rows, and an intent carrying
 * the DISABLEDRAWER extra turns the drawer off and clears hasDrawer. onStart reads hasDrawer to
 * either mark the help entry in the drawer or set a lowercased title, so the flag must be settled
 * in onCreate first. The options menu hides its refresh and help items.
 */
package org.tallario.mobime.views.authentication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.tallario.mobime.R;
import org.tallario.mobime.views.AppBarActivity;
import org.tallario.mobime.views.drawer.Drawer;
import org.tallario.mobime.views.widgets.SmartTextView;

public class HelpScreenActivity extends AppBarActivity {

    private RelativeLayout callUs;
    private RelativeLayout writeUs;

    /**
     * Stays true unless onCreate finds the DISABLEDRAWER extra.
     */
    private boolean hasDrawer = true;

    private SmartTextView topText;
    private SmartTextView callUsTitle;
    private SmartTextView phoneNumber;
    private SmartTextView writeUsTitle;
    private SmartTextView email;
    private SmartTextView serviceHours;
    private SmartTextView serviceTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setLayoutElements();

        // Only the presence of the extra is checked, and its value is ignored.
        if (getIntent() != null && getIntent().hasExtra(DISABLEDRAWER)) {
            toggleDrawerState(false);
            hasDrawer = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);

        menu.findItem(R.id.refresh).setVisible(false);
        menu.findItem(R.id.help).setVisible(false);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (hasDrawer)
            setAppBarDrawerItem(Drawer.DrawerItem.HELP);
        else
            setAppBarTitle(getResources().getString(R.string.help).toLowerCase());
    }

    @Override
    protected void onCreateAppBarLayout() {

        super.onCreateAppBarLayout();

        // Set home as up action
        setAppBarHomeAsUpIndicator(true);
    }

    private void setLayoutElements(){

        // Fix layout parameters
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                mContentContainer.getLayoutParams();

        // A top margin equal to the app bar height keeps the content from sitting under the bar.
        params.setMargins(0, getResources().getDimensionPixelSize
                (R.dimen.app_bar_height), 0, 0);
        mContentContainer.setLayoutParams(params);

        // Given a root, inflate attaches the layout to mContentContainer and returns that
        // container, so the lookups below search inside it.
        View activityView = mInflater.inflate(R.layout.activity_help_screen,
                mContentContainer);

        callUs = (RelativeLayout) activityView.findViewById(R.id.rl_call_us);
        callUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.fromParts("tel", HelpScreenActivity.this.getString(R.string.help_phone_number_to_call), null));

                startActivity(intent);
            }
        });

        writeUs = (RelativeLayout) activityView.findViewById(R.id.rl_write_us);
        writeUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent emailIntent = new Intent(Intent.ACTION_VIEW);

                // The mailto URI built from the help_email string lets an email app open a draft
                // addressed to it.
                emailIntent.setData(Uri.parse("mailto:" + HelpScreenActivity.this.getString(R.string.help_email)));

                try {
                    startActivity(emailIntent);
                } catch (android.content.ActivityNotFoundException e) {
                    // With no email app installed the tap does nothing.
                }
            }
        });

        // The top text and row titles use the regular font, while the phone, email and
        // service-hour lines use the light one.
        topText = (SmartTextView)activityView.findViewById(R.id.textview_help_top);
        topText.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

        callUsTitle = (SmartTextView)activityView.findViewById(R.id.help_call_item_title);
        callUsTitle.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

        writeUsTitle = (SmartTextView)activityView.findViewById(R.id.help_email_item_title);
        writeUsTitle.setTypeface("fonts/Roboto/Roboto-Regular.ttf");

        phoneNumber = (SmartTextView)activityView.findViewById(R.id.help_call_item_phone);
        phoneNumber.setTypeface("fonts/Roboto/Roboto-Light.ttf");

        email = (SmartTextView)activityView.findViewById(R.id.help_email_item_phone);
        email.setTypeface("fonts/Roboto/Roboto-Light.ttf");

        serviceHours = (SmartTextView)activityView.findViewById(R.id.textview_help_bottom);
        serviceHours.setTypeface("fonts/Roboto/Roboto-Light.ttf");

        serviceTime = (SmartTextView)activityView.findViewById(R.id.textview_help_time);
        serviceTime.setTypeface("fonts/Roboto/Roboto-Light.ttf");
    }

}
