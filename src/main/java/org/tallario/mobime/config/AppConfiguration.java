/*
 * Holds the app's configuration values, filled in through the nested Builder and copied field by
 * field into an instance by build. The Builder's constructor takes four required strings, and its
 * setters override defaults and chain. The object moves between Android components as a
 * Parcelable: writeToParcel writes every field in a fixed sequence, and the Parcel constructor
 * reads them back in that same sequence, so the two must always change together. A static slot
 * shares one configuration across the process through setInstance and getInstance. Drawer items
 * are stored flattened as parallel id and state arrays and are rebuilt into Drawer.DrawerItem
 * objects when asked for.
 */
package org.tallario.mobime.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.models.common.BusinessService;
import org.tallario.mobime.views.drawer.Drawer;

/**
 * Classe que centraliza a configuração da aplicação.
 * É construida através de um Builder.
 */
public class AppConfiguration implements Parcelable {

    /**
     * Android's Parcelable contract looks up this static field to recreate instances;
     * createFromParcel hands the parcel to the Parcel constructor, and newArray only allocates an
     * empty array of the requested size.
     */
    public static final Creator<AppConfiguration> CREATOR = new Creator<AppConfiguration>() {
        @Override
        public AppConfiguration createFromParcel(Parcel in) {
            return new AppConfiguration(in);
        }

        @Override
        public AppConfiguration[] newArray(int size) {
            return new AppConfiguration[size];
        }
    };
    public static final String BUNDLE = "BUNDLE_APPCONFIGURATION";

    /**
     * Process-wide shared configuration; it stays null until setInstance is called, and nothing in
     * this class sets it on its own.
     */
    private static AppConfiguration instance;
    private final String application;
    private final String clientId;
    private final String clientSecret;
    private final String webservicesVersion;
    private final String uberId;
    private final String uberToken;
    private final String uberSecret;
    private final boolean booking;
    private final boolean remoteOperations;
    private final boolean remoteTransaction;
    private final boolean wakeUpMDC;
    /**
     * Parallel to drawerStates: index i of both arrays describes the same drawer item, and each
     * state is the enum ordinal stored by Builder.setDrawerItems.
     */
    private final String[] drawerItemsIds;
    private final int[] drawerStates;
    private final boolean allNotificationOptions;
    private final boolean areaInfo;
    private final boolean mapPreferences;
    private final boolean qrCode;
    private final boolean geofences;
    private final boolean loginRequired;
    private final boolean secondaryLogo;
    private final int splashScreenResource;
    private final int splashLogoResource;
    private final String registerURL;
    private final boolean helpScreen;
    private final String publicToken;
    private final boolean automaticRefresh;
    private final long refreshPeriod;
    /**
     * The initial empty list is always replaced, because both constructors assign this field.
     */
    private List<BusinessService> businessServices = new ArrayList<>();
    private List<BusinessService> externalServices = new ArrayList<>();

    /**
     * Reads fields in exactly the order writeToParcel writes them; a parcel carries no field
     * names, so swapping two reads would silently hand one field's bytes to another. Each boolean
     * is one byte, where any non-zero value means true.
     */
    protected AppConfiguration(Parcel in) {
        application = in.readString();
        clientId = in.readString();
        clientSecret = in.readString();
        webservicesVersion = in.readString();
        uberId = in.readString();
        uberToken = in.readString();
        uberSecret = in.readString();
        // Produces a new list from the parcel; if the written list was null, createTypedArrayList
        // gives null back.
        businessServices = in.createTypedArrayList(BusinessService.CREATOR);
        externalServices = in.createTypedArrayList(BusinessService.CREATOR);
        booking = in.readByte() != 0x00;
        remoteOperations = in.readByte() != 0x00;
        remoteTransaction = in.readByte() != 0x00;
        wakeUpMDC = in.readByte() != 0x00;
        drawerItemsIds = in.createStringArray();
        drawerStates = in.createIntArray();
        allNotificationOptions = in.readByte() != 0x00;
        areaInfo = in.readByte() != 0x00;
        mapPreferences = in.readByte() != 0x00;
        qrCode = in.readByte() != 0x00;
        geofences = in.readByte() != 0x00;
        loginRequired = in.readByte() != 0x00;
        secondaryLogo = in.readByte() != 0x00;
        splashScreenResource = in.readInt();
        splashLogoResource = in.readInt();
        registerURL = in.readString();
        helpScreen = in.readByte() != 0x00;
        publicToken = in.readString();
        automaticRefresh = in.readByte() != 0x00;
        refreshPeriod = in.readLong();
    }

    /**
     * Copies references, not contents: the lists and drawer arrays are the same objects the
     * builder holds, so two configurations built from one builder share them.
     */
    protected AppConfiguration(Builder builder) {
        application = builder.application;
        clientId = builder.clientId;
        clientSecret = builder.clientSecret;
        webservicesVersion = builder.webservicesVersion;
        uberId = builder.uberId;
        uberToken = builder.uberToken;
        uberSecret = builder.uberSecret;
        businessServices = builder.businessServices;
        externalServices = builder.externalServices;
        booking = builder.booking;
        remoteOperations = builder.remoteOperations;
        remoteTransaction = builder.remoteTransaction;
        wakeUpMDC = builder.wakeUpMDC;
        drawerItemsIds = builder.drawerItemsIds;
        drawerStates = builder.drawerStates;
        allNotificationOptions = builder.allNotificationOptions;
        areaInfo = builder.areaInfo;
        mapPreferences = builder.mapPreferences;
        qrCode = builder.qrCode;
        geofences = builder.geofences;
        loginRequired = builder.loginRequired;
        secondaryLogo = builder.secondaryLogo;
        splashScreenResource = builder.splashScreenResource;
        splashLogoResource = builder.splashLogoResource;
        registerURL = builder.registerURL;
        helpScreen = builder.helpScreen;
        publicToken = builder.publicToken;
        automaticRefresh = builder.automaticRefresh;
        refreshPeriod = builder.refreshPeriod;
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(application);
        dest.writeString(clientId);
        dest.writeString(clientSecret);
        dest.writeString(webservicesVersion);
        dest.writeString(uberId);
        dest.writeString(uberToken);
        dest.writeString(uberSecret);
        dest.writeTypedList(businessServices);
        dest.writeTypedList(externalServices);
        // Booleans go out as 0x01 or 0x00, which the reader turns back with a non-zero test.
        dest.writeByte((byte) (booking ? 0x01 : 0x00));
        dest.writeByte((byte) (remoteOperations ? 0x01 : 0x00));
        dest.writeByte((byte) (remoteTransaction ? 0x01 : 0x00));
        dest.writeByte((byte) (wakeUpMDC ? 0x01 : 0x00));
        // The two drawer arrays are written back to back, keeping their pairing for the reader.
        dest.writeStringArray(drawerItemsIds);
        dest.writeIntArray(drawerStates);
        dest.writeByte((byte) (allNotificationOptions ? 0x01 : 0x00));
        dest.writeByte((byte) (areaInfo ? 0x01 : 0x00));
        dest.writeByte((byte) (mapPreferences ? 0x01 : 0x00));
        dest.writeByte((byte) (qrCode ? 0x01 : 0x00));
        dest.writeByte((byte) (geofences ? 0x01 : 0x00));
        dest.writeByte((byte) (loginRequired ? 0x01 : 0x00));
        dest.writeByte((byte) (secondaryLogo ? 0x01 : 0x00));
        dest.writeInt(splashScreenResource);
        dest.writeInt(splashLogoResource);
        dest.writeString(registerURL);
        dest.writeByte((byte) (helpScreen ? 0x01 : 0x00));
        dest.writeString(publicToken);
        dest.writeByte((byte) (automaticRefresh ? 0x01 : 0x00));
        dest.writeLong(refreshPeriod);
    }

    /**
     * Returns null until setInstance has been called.
     */
    public static AppConfiguration getInstance() {
        return instance;
    }

    /**
     * Replaces the shared configuration with no checks; passing null clears it.
     */
    public static void setInstance(AppConfiguration appConfiguration) {
        instance = appConfiguration;
    }

    public String getApplication() {
        return application;
    }

    public List<BusinessService> getBusinessServices() {
        return businessServices;
    }

    public List<BusinessService> getExternalServices() {
        return externalServices;
    }


    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getWebservicesVersion() {
        return webservicesVersion;
    }

    public String getUberId() {
        return uberId;
    }

    public String getUberToken() {
        return uberToken;
    }

    public String getUberSecret() {
        return uberSecret;
    }

    public boolean isBooking() {
        return booking;
    }

    public boolean isRemoteOperations() {
        return remoteOperations;
    }

    public boolean isRemoteTransaction() {
        return remoteTransaction;
    }

    public boolean isWakeUpMDC() {
        return wakeUpMDC;
    }

    /**
     * Rebuilds the drawer list on each call by looking up each stored id and giving the found item
     * the state stored at the same index. Ids that getById does not resolve are skipped, and their
     * states are skipped with them. For example, ids {"a","x","b"} with states {0,1,2}, where "x"
     * is not found, yield two items carrying states 0 and 2. This relies on drawerStates being at
     * least as long as drawerItemsIds, which setDrawerItems ensures by sizing both arrays from one
     * list.
     */
    public List<Drawer.DrawerItem> getDrawerItems() {
        List<Drawer.DrawerItem> list = new ArrayList<>();
        for(int i = 0; i < drawerItemsIds.length; i++) {
            Drawer.DrawerItem item = Drawer.DrawerItem.getById(drawerItemsIds[i]);
            if(item != null) {
                // The state passed here is the ordinal that setDrawerItems recorded.
                item.setState(drawerStates[i]);
                list.add(item);
            }
        }
        return list;
    }

    public boolean isAllNotificationOptions() {
        return allNotificationOptions;
    }

    public boolean isAreaInfo() {
        return areaInfo;
    }

    public boolean isMapPreferences() {
        return mapPreferences;
    }

    public boolean isQrCode() {
        return qrCode;
    }

    public boolean hasGeofences() {
        return geofences;
    }

    public boolean hasSecondaryLogo() {
        return secondaryLogo;
    }

    public String getRegisterURL() {
        return registerURL;
    }

    public boolean hasHelpScreen() {
        return helpScreen;
    }

    public String getPublicToken() {
        return publicToken;
    }

    public boolean hasAutomaticRefresh() {
        return automaticRefresh;
    }

    /**
     * Stays 0 unless Builder.setAutoRefreshEnabled was called; this class gives the value no unit.
     */
    public long getRefreshPeriod() {
        return refreshPeriod;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public int getSplashScreenResource() {
        return splashScreenResource;
    }

    public int getSplashLogoResource() {
        return splashLogoResource;
    }

    /**
     * Builder para criação de uma instância de AppConfiguration
     */
    public static class Builder {
        /**
         * These fields are package-private so the outer constructor can read them directly.
         */
        String application;
        String clientId;
        String clientSecret;
        String webservicesVersion;
        String uberId;
        String uberToken;
        String uberSecret;
        boolean booking = false;
        boolean remoteOperations = false;
        boolean remoteTransaction = false;
        boolean wakeUpMDC = false;
        String[] drawerItemsIds = new String[0];
        int[] drawerStates = new int[0];
        boolean allNotificationOptions = false;
        boolean areaInfo = false;
        boolean mapPreferences = false;
        boolean qrCode = false;
        boolean geofences = false;
        /**
         * loginRequired is the only boolean here that defaults to true, so login stays required
         * unless setLoginRequired(false) is called.
         */
        boolean loginRequired = true;
        boolean secondaryLogo = false;
        /**
         * Splash images default to the login background and login logo drawables when no resource
         * is set.
         */
        int splashScreenResource = R.drawable.login_background;
        int splashLogoResource = R.drawable.login_logo;
        /**
         * registerURL and publicToken default to empty strings, whereas the three uber fields
         * default to null until setUber is called.
         */
        String registerURL = "";
        String publicToken = "";
        boolean helpScreen = false;
        boolean automaticRefresh = false;
        long refreshPeriod = 0;
        private List<BusinessService> businessServices = new ArrayList<>();
        private List<BusinessService> externalServices = new ArrayList<>();

        /**
         * The application name, client credentials and webservice version are the only values with
         * no default and must be given here.
         */
        public Builder(String application, String clientId, String clientSecret, String webservicesVersion) {
            this.application = application;
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.webservicesVersion = webservicesVersion;
        }

        /**
         * Stores the caller's list itself; a null list is kept as null and written to the parcel
         * as null.
         */
        public Builder setBusinessServices(List<BusinessService> businessServices) {
            this.businessServices = businessServices;
            return this;
        }

        public Builder setExternalServices(List<BusinessService> externalServices) {
            this.externalServices = externalServices;
            return this;
        }

        public Builder setBooking(boolean booking) {
            this.booking = booking;
            return this;
        }

        public Builder setRemoteOperations(boolean remoteOperations) {
            this.remoteOperations = remoteOperations;
            return this;
        }

        public Builder setRemoteTransaction(boolean remoteTransaction) {
            this.remoteTransaction = remoteTransaction;
            return this;
        }

        public Builder setWakeUpMDC(boolean wakeUpMDC) {
            this.wakeUpMDC = wakeUpMDC;
            return this;
        }

        /**
         * Flattens each item into its id and its state's ordinal so the configuration can be
         * parcelled as plain arrays. Each call replaces both arrays entirely, so only the last
         * list given is kept, and an empty list leaves two zero-length arrays.
         */
        public Builder setDrawerItems(List<Drawer.DrawerItem> items) {
            drawerItemsIds = new String[items.size()];
            drawerStates = new int[items.size()];
            for(int i = 0; i < items.size(); i++) {
                drawerItemsIds[i] = items.get(i).getId();
                drawerStates[i] = items.get(i).getState().ordinal();
            }
            return this;
        }

        public Builder setAllNotificationOptions(boolean allNotificationOptions) {
            this.allNotificationOptions = allNotificationOptions;
            return this;
        }

        public Builder setAreaInfo(boolean areaInfo) {
            this.areaInfo = areaInfo;
            return this;
        }

        public Builder setMapPreferences(boolean mapPreferences) {
            this.mapPreferences = mapPreferences;
            return this;
        }

        public Builder setQrCode(boolean qrCode) {
            this.qrCode = qrCode;
            return this;
        }

        public Builder setGeofences(boolean geofences) {
            this.geofences = geofences;
            return this;
        }

        public Builder setSecondaryLogo(boolean secondaryLogo) {
            this.secondaryLogo = secondaryLogo;
            return this;
        }

        public Builder setRegisterURL(String registerURL) {
            this.registerURL = registerURL;
            return this;
        }

        public Builder setHelpScreen(boolean helpScreen) {
            this.helpScreen = helpScreen;
            return this;
        }

        public Builder setPublicToken(String publicToken) {
            this.publicToken = publicToken;
            return this;
        }

        public Builder setLoginRequired(boolean loginRequired) {
            this.loginRequired = loginRequired;
            return this;
        }

        /**
         * Sets all three uber values together; leaving any of them out means passing null for it.
         */
        public Builder setUber(String uberId, String uberToken, String uberSecret) {
            this.uberId = uberId;
            this.uberToken = uberToken;
            this.uberSecret = uberSecret;
            return this;
        }

        /**
         * The only way automaticRefresh becomes true; the same call also stores the period, so
         * enabling refresh and setting its period happen together.
         */
        public Builder setAutoRefreshEnabled(long refreshPeriod) {
            this.automaticRefresh = true;
            this.refreshPeriod = refreshPeriod;
            return this;
        }

        public Builder setSplashScreenResource(int splashScreenResource) {
            this.splashScreenResource = splashScreenResource;
            return this;
        }

        public Builder setSplashLogoResource(int splashLogoResource) {
            this.splashLogoResource = splashLogoResource;
            return this;
        }

        /**
         * Each call creates a new configuration that shares this builder's lists and arrays.
         */
        public AppConfiguration build() {
            return new AppConfiguration(this);
        }
    }
}
