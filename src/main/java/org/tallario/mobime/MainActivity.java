/*
 * Launch activity that installs a process-wide AppConfiguration before the inherited splash
 * start-up runs. The configuration holds the enabled business services, an empty external-service
 * list, the drawer entries, several feature flags and a public token chosen by build type.
 */
package org.tallario.mobime;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.models.common.BusinessService;
import org.tallario.mobime.views.authentication.SplashActivity;
import org.tallario.mobime.views.drawer.Drawer;

/**
 * Splash activity that sets up the app configuration
 *
 */
public class MainActivity extends SplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the configuration is already in place when the
        // superclass's onCreate executes.
        this.setConfig();
        super.onCreate(savedInstanceState);
    }

    private void setConfig() {
        // An existing configuration is kept, so re-creating this activity in the same process does
        // not rebuild or replace it.
        if (AppConfiguration.getInstance() == null) {
            List<BusinessService> listBS = new ArrayList<BusinessService>();
            listBS.add(BusinessService.EV_CHARGING);
            listBS.add(BusinessService.FLEET_MANAGEMENT);
            ArrayList<BusinessService> listEBS = new ArrayList<BusinessService>();
            List<Drawer.DrawerItem> drawerItems = new ArrayList<Drawer.DrawerItem>();
            drawerItems.add(Drawer.DrawerItem.MOVE);
            drawerItems.add(Drawer.DrawerItem.MY_MOVES);
            drawerItems.add(Drawer.DrawerItem.HELP);
            drawerItems.add(Drawer.DrawerItem.SIGN_OUT);

            AppConfiguration.setInstance(new AppConfiguration.Builder("APP_ID_PLACEHOLDER", "Mobile", "APP_SECRET_PLACEHOLDER", "v2.0")
                    .setDrawerItems(drawerItems)
                    .setBusinessServices(listBS)
                    .setExternalServices(listEBS)
                    .setRemoteOperations(true)
                    .setRemoteTransaction(true)
                    .setAllNotificationOptions(true)
                    .setHelpScreen(true)
                    .setPublicToken(getPublicToken())
                    .build());
        }
    }

    private String getPublicToken () {
        String publicToken;
        // Maps build type to token: "release" shares the production token, and "dev" or any
        // unknown type gets an empty token; with the shown BUILD_TYPE of "release" this returns
        // PUBLIC_AUTHENTICATION_TOKEN_production.
        switch (BuildConfig.BUILD_TYPE) {
            case "qc":
                publicToken = BuildConfig.PUBLIC_AUTHENTICATION_TOKEN_qc;
                break;
            case "pre":
                publicToken = BuildConfig.PUBLIC_AUTHENTICATION_TOKEN_pre;
                break;
            case "production": case "release":
                publicToken = BuildConfig.PUBLIC_AUTHENTICATION_TOKEN_production;
                break;
            case "dev": default:
                publicToken = "";
                break;
        }
        return publicToken;
    }
}
