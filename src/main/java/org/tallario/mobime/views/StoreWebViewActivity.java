/*
 * Web view screen that marks the store drawer item on start and overrides drawer-state setup as a
 * no-op.
 */
package org.tallario.mobime.views;

import org.tallario.mobime.views.drawer.Drawer;

public class StoreWebViewActivity extends WebViewActivity {

    @Override
    protected void onStart() {
        super.onStart();
        setAppBarDrawerItem(Drawer.DrawerItem.STORE);
    }

    @Override
    protected void setToggleDrawerState(){}

}
