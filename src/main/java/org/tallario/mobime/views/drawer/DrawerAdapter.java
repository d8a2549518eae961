/*
 * Builds the drawer's rows directly inside a LinearLayout in the DrawerLayout, with one inflated
 * row for each Drawer item whose State matches the sign-in status. Sign-in is read from the
 * Account singleton in the constructor and again in refreshMenuOptions, which clears the rows and
 * rebuilds them. Each row's tag holds its DrawerItem, and refreshSelection compares that tag with
 * the Drawer's selection to colour the selection bar. A click on a row other than the selected
 * item starts the row's activity or notifies the host context, and every click closes the drawer.
 */
package org.tallario.mobime.views.drawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.models.users.Account;
import org.tallario.mobime.views.widgets.SmartTextView;

public class DrawerAdapter {
    private final static String TAG = DrawerAdapter.class.getSimpleName();

    private final static int DRAWER_ITEM_LAYOUT = R.layout.drawer_item;
    private final int DRAWER_ITEM_SELECTED_COLOR;
    private final int DRAWER_ITEM_DESELECTED_COLOR;

    private Context context;
    private Drawer drawer;
    private DrawerLayout drawerLayout;
    private ViewGroup parent;

    public DrawerAdapter (Context context, Drawer drawer, DrawerLayout drawerLayout) {
        this.context = context;
        this.drawer = drawer;
        this.drawerLayout = drawerLayout;
        // The cast requires drawer_list_items to be a LinearLayout; rows are appended to it in
        // list order.
        this.parent = (LinearLayout) drawerLayout.findViewById(R.id.drawer_list_items);
        this.DRAWER_ITEM_SELECTED_COLOR = Utils.getColor(context, R.color.drawer_list_item_selected);
        // Deselected rows show no selection bar.
        this.DRAWER_ITEM_DESELECTED_COLOR = Color.TRANSPARENT;

        // The user counts as signed in only when an Account instance exists and it has a user.
        boolean signedIn = Account.getInstance() != null && Account.getInstance().getUser() != null;
        setViews(signedIn);
    }

    public void setSelectedItem (Drawer.DrawerItem item) {
        drawer.setSelectedItem(item);
        refreshSelection();
    }

    /**
     * Only setSelectedItem calls this, so rows built by the constructor or by refreshMenuOptions
     * show no highlight until a selection is set.
     */
    private void refreshSelection () {
        for (int i=0; i<parent.getChildCount(); i++) {
            TextView selection = (TextView) parent.getChildAt(i).findViewById(R.id.drawer_item_selection);

            // getSelectedItem can fall back to the first list item even when that item was
            // filtered out and has no row; then no row is highlighted.
            if (parent.getChildAt(i).getTag().equals(drawer.getSelectedItem())) {
                setItemSelectionColor(selection, true);
            } else {
                setItemSelectionColor(selection, false);
            }
        }
    }

    /**
     * Example: when signed out, WITH_LOGIN items are skipped and NO_LOGIN and BOTH items each get
     * a row; when signed in, NO_LOGIN items are skipped instead.
     */
    private void setViews(boolean signedIn) {
        for (int position=0; position < drawer.getCount(); position++) {

            Drawer.DrawerItem item = drawer.getDrawerItems().get(position);
            switch (item.getState()) {
                case WITH_LOGIN:
                    if (signedIn) {
                        createDrawerView(position);
                    }
                    break;
                case NO_LOGIN:
                    if (!signedIn) {
                        createDrawerView(position);
                    }
                    break;
                case BOTH:
                    createDrawerView(position);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * position indexes the full item list, not the visible rows, because filtered items leave
     * gaps; it is final so the click listener can capture it.
     */
    private void createDrawerView(final int position) {
        View item = getView(position, parent);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the selected item does nothing but close the drawer. The click itself
                // does not move the selection; callers do that through setSelectedItem.
                if (drawer.getSelectedItem() != drawer.getDrawerItems().get(position)) {
                    Drawer.DrawerItem item = drawer.getItem(position);

                    if (item.hasActivity()) {
                        item.goToActivity(context);
                    } else if (context instanceof Drawer.OnItemClickListener) {
                        ((Drawer.OnItemClickListener) context).onDrawerItemClick(item);
                    }
                }
                drawerLayout.closeDrawer(Gravity.START);
            }
        });
        parent.addView(item);
    }

    private View getView(int position, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(DRAWER_ITEM_LAYOUT, parent, false);

        final TextView selection = (TextView) view.findViewById(R.id.drawer_item_selection);
        ImageView icon = (ImageView) view.findViewById(R.id.drawer_item_icon);
        SmartTextView title = (SmartTextView) view.findViewById(R.id.drawer_item_title);
        ImageView arrow = (ImageView) view.findViewById(R.id.drawer_item_arrow);

        Drawer.DrawerItem item = drawer.getItem(position);

        // The id and tag both come from the list position; refreshSelection finds a row's item
        // through the tag.
        view.setId(position);
        view.setTag(item);

        // A new row starts with no highlight.
        setItemSelectionColor(selection, false);
        setItemIcon(item.getIcon(context), icon);
        setTitle(item.getTitle(context), title);
        // The arrow shows for items that open an activity or carry the login flag. INVISIBLE keeps
        // the arrow's space, so the rows stay aligned.
        setArrow(item.hasActivity() || item.isLogin(), arrow);

        return view;
    }

    private void setItemSelectionColor(TextView selection, boolean selected) {
        if (selected) {
            selection.setBackgroundColor(DRAWER_ITEM_SELECTED_COLOR);
        } else {
            selection.setBackgroundColor(DRAWER_ITEM_DESELECTED_COLOR);
        }
    }

    /**
     * A null drawable leaves the icon the layout already defines.
     */
    private void setItemIcon(Drawable iconDrawable, ImageView icon) {
        if (iconDrawable != null) {
            icon.setImageDrawable(iconDrawable);
        }
    }

    private void setTitle(String titleText, SmartTextView title) {
        title.setText(titleText);
        title.setTypeface("fonts/Roboto/Roboto-Light.ttf");
    }

    private void setArrow(boolean isActivity, ImageView arrow) {
        arrow.setVisibility(isActivity ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Removing every row first keeps the rebuild from adding duplicates; call this after the
     * sign-in status changes.
     */
    public void refreshMenuOptions() {
        parent.removeAllViews();

        boolean signedIn = Account.getInstance() != null && Account.getInstance().getUser() != null;
        this.setViews(signedIn);
    }

}
