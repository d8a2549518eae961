/*
 * Holds the ordered list of drawer menu entries and which entry is selected. Each entry is a
 * constant of the nested enum, carrying its title resource, icon name, target activity and a State
 * that decides whether it shows when signed in, signed out or both. DrawerAdapter reads the list
 * to build rows and records the current selection here. An entry with an activity starts it
 * through goToActivity, while one without is passed to the hosting context's OnItemClickListener.
 * State and bundle live on the enum constants, so they are shared by every Drawer that lists the
 * same constant.
 */
package org.tallario.mobime.views.drawer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.views.MeActivity;
import org.tallario.mobime.views.MoveActivity;
import org.tallario.mobime.views.MyMovesActivity;
import org.tallario.mobime.views.StoreWebViewActivity;
import org.tallario.mobime.views.authentication.HelpScreenActivity;
import org.tallario.mobime.views.widgets.InterfaceIcon;

public class Drawer {

    private List<DrawerItem> drawerItems = new ArrayList<>();
    private DrawerItem selectedItem;

    public Drawer(List<DrawerItem> drawerItems) {
        this.drawerItems = drawerItems;
    }

    public List<DrawerItem> getDrawerItems() {
        return drawerItems;
    }

    public void setDrawerItems(List<DrawerItem> drawerItems) {
        this.drawerItems = drawerItems;
    }

    /**
     * An out-of-range position gives null instead of throwing; with three items, both 3 and -1
     * give null.
     */
    DrawerItem getItem(int position) {
        return (position < 0 || position >= this.getCount()) ? null : drawerItems.get(position);
    }

    /**
     * The selection falls back to the first item the first time it is read. On an empty list
     * getItem(0) gives null, so the selection stays null and the fallback is tried again on the
     * next call.
     */
    DrawerItem getSelectedItem() {
        if (selectedItem == null)
            selectedItem = getItem(0);
        return selectedItem;
    }

    /**
     * Unlike getItem, this indexes the list directly, so an out-of-range position throws rather
     * than clearing the selection.
     */
    void setSelectedItem(int position) {
        selectedItem = drawerItems.get(position);
    }

    void setSelectedItem(DrawerItem item) {
        selectedItem = item;
    }

    int getCount() {
        return drawerItems.size();
    }

    /**
     * Enum constants exist once per process, so a state or bundle set on a constant is seen
     * wherever that constant is used and stays until it is set again.
     */
    public enum DrawerItem {
        MOVE("MOVE", "move", R.string.main_menu_move, MoveActivity.class),
        MY_MOVES("MY_MOVES", "my_moves", R.string.main_menu_my_moves, MyMovesActivity.class),
        ME("ME", "me", R.string.main_menu_me, MeActivity.class),
        HELP("HELP", "help", R.string.help, HelpScreenActivity.class),
        STORE("STORE", "store", R.string.main_menu_store, StoreWebViewActivity.class),
        /**
         * SETTINGS, SIGN_IN and SIGN_OUT have no activity, so hasActivity is false and their
         * clicks go to the OnItemClickListener. SIGN_IN also passes isLogin true, which makes
         * DrawerAdapter show its arrow.
         */
        SETTINGS("SETTINGS", "settings", R.string.main_menu_settings, null),
        SIGN_IN("SIGN_IN", "sign_in", R.string.main_menu_sign_in, null, true),
        SIGN_OUT("SIGN_OUT", "sign_out", R.string.main_menu_sign_out, null);

        private String id;
        private String iconName;
        private int titleResource;
        private Class activity;
        private boolean isLogin;
        private Bundle bundle;

        public enum State{ WITH_LOGIN, NO_LOGIN, BOTH }

        /**
         * With the default WITH_LOGIN, an item appears only while signed in until setState changes
         * it.
         */
        private State state = State.WITH_LOGIN;
        private Boolean isSelectable = true;

        DrawerItem(String id, String iconName, int titleResource, Class activity) {
            this.id = id;
            this.iconName = iconName;
            this.titleResource = titleResource;
            this.activity = activity;
            this.isLogin = false;
        }

        DrawerItem(String id, String iconName, int titleResource, Class activity, boolean isLogin) {
            this.id = id;
            this.iconName = iconName;
            this.titleResource = titleResource;
            this.activity = activity;
            this.isLogin = isLogin;
        }

        public String getId() {
            return id;
        }

        public String getTitle(Context context) {
            // toLowerCase with no argument lower-cases using the device's default locale.
            return context.getString(titleResource).toLowerCase();
        }

        /**
         * The bundle is attached as extras on every later goToActivity until it is replaced;
         * passing null stops that.
         */
        public void setBundle(Bundle bundle) { this.bundle = bundle; }

        public Drawable getIcon(Context context) {
            return new InterfaceIcon(InterfaceIcon.Component.MAIN_MENU, iconName).getDrawable(context);
        }

        public DrawerItem setState (State state) {
            this.state = state;
            return this;
        }

        /**
         * The number is taken as a State ordinal: 0 is WITH_LOGIN, 1 is NO_LOGIN and 2 is BOTH.
         * Any other number stores null.
         */
        public DrawerItem setState (int state) {
            this.state = getState(state);
            return this;
        }

        /**
         * The loop gives back the stored value itself, or null when no state is stored.
         */
        public State getState () {
            for (State state : State.values()) {
                if (state == this.state) {
                    return state;
                }
            }
            return null;
        }

        public State getState (int state) {
            for (State s : State.values()) {
                if (s.ordinal() == state) {
                    return s;
                }
            }
            return null;
        }

        public DrawerItem setSelectable (Boolean selectable) {
            this.isSelectable = selectable;
            return this;
        }

        public Class getActivity () {
            return activity;
        }

        public boolean hasActivity() {
            return activity != null;
        }

        public boolean isLogin() { return isLogin; }

        /**
         * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target activity
         * forward instead of stacking a new one. When the current context is a RequestListener,
         * its requests are cancelled before the switch.
         */
        public void goToActivity(Context ctx) {
            Intent intent = new Intent(ctx, activity);

            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            if (ctx instanceof ServiceRequestEvent.RequestListener) {
                ((ServiceRequestEvent.RequestListener) ctx).onCancelRequests();
            }

            if (bundle != null) {
                intent.putExtras(bundle);
            }

            ctx.startActivity(intent);
        }

        /**
         * The id must match exactly, case included; an unknown id or null gives null.
         */
        public static DrawerItem getById(String id){
            for (DrawerItem item : DrawerItem.values()) {
                if (item.getId().equals(id)) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Implemented by the hosting context to handle clicks on items that have no activity.
     */
    public interface OnItemClickListener {
        void onDrawerItemClick(DrawerItem item);
    }
}
