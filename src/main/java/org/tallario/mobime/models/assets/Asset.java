/*
 * Models one mobility asset that arrives as a JSON:API resource and is decoded by Jackson. The
 * "type" property chooses the concrete subclass, and Asset itself is used when the value matches
 * none of the listed names. The asset is Parcelable so it can pass between Android components. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them. Overridable
 * hooks such as isAggregator, getWorkflow, getHighLights and the icon getters let subclasses
 * change how an asset is drawn and handled. The nested Request and FullStatus build the service
 * calls that fetch asset data.
 */
package org.tallario.mobime.models.assets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Relationship;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.models.common.Address;
import org.tallario.mobime.models.common.Authentication;
import org.tallario.mobime.models.common.Contact;
import org.tallario.mobime.models.common.Location;
import org.tallario.mobime.models.common.Payment;
import org.tallario.mobime.models.form.Checklist;
import org.tallario.mobime.models.form.Survey;
import org.tallario.mobime.models.metrics.Metric;
import org.tallario.mobime.models.tariffs.Tariff;
import org.tallario.mobime.views.asset.AssetDetailFragment;
import org.tallario.mobime.views.widgets.InterfaceIcon;
import org.tallario.mobime.webservices.SmartServices;
import org.tallario.mobime.workflows.Workflow;

import retrofit2.Call;

/**
 * The JSON:API converter matches this class to resources of type "asset". Jackson reads the "type"
 * property to choose a subclass, and visible=true also keeps that value in the type field.
 */
@com.github.jasminb.jsonapi.annotations.Type("asset")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type", defaultImpl = Asset.class, visible = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSubTypes({
        // Several discriminator names point to the same class, so both naming schemes decode
        // alike. For example, "BIKEPARK" and "BICYCLE_PARKING_STATION" both produce a BikePark.
        @Type(value = Bike.class, name = "BIKE"),
        @Type(value = BikeParkDock.class, name = "BIKEPARKDOCK"),
        @Type(value = BikePark.class, name = "BIKEPARK"),
        @Type(value = Bus.class, name = "BUS"),
        @Type(value = BusStop.class, name = "BUSSTOP"),
        @Type(value = Car.class, name = "CAR"),
        @Type(value = CarSlot.class, name = "CARASSET"),
        @Type(value = ChargingStation.class, name = "CHARGINGSTATION"),
        @Type(value = Moto.class, name = "MOTO"),
        @Type(value = Park.class, name = "PARK"),
        @Type(value = CarSocket.class, name = "SOCKET"),
        @Type(value = Evse.class, name = "EVSE"),
        @Type(value = BikeParkDock.class, name = "BICYCLE_PARKING_DOCKING"),
        @Type(value = BikePark.class, name = "BICYCLE_PARKING_STATION"),
        @Type(value = Bike.class, name = "ELECTRIC_BICYCLE"),
        @Type(value = Evse.class, name = "EV_SATELLITE_CHARGING_STATION"),
        @Type(value = Evse.class, name = "EV_CENTRAL_CHARGING_STATION")
})
public class Asset implements Parcelable {
    // Starts false and stays false unless the payload, the setter or a parcel sets it.
    protected boolean bookable = false;
    // Defaults to true when the payload omits it.
    protected boolean allowRemoteOperations = true;
    // In the parcel stream this is written between the bookable byte and the allowRemoteOperations
    // byte, so it must be read at that same point.
    private Tariff tariff;

    // Excluded from JSON and never written to the parcel. After unparcelling it is null, and
    // getWorkflow builds it again on first use.
    @JsonIgnore
    protected Workflow workflow;

    // Info
    @Id
    protected String id;
    // Because the type info is visible, this also holds the discriminator value. getIconName
    // lowercases it, so it must be non-null when icons are requested.
    protected String type;
    protected String name;
    protected String manufacturer;
    protected String model;
    protected String operator;
    // Compared case-insensitively with State identifiers through State.getByIntgrId.
    protected String state;
    protected Date updateDate;
    protected String[] services;
    protected Status status;
    protected Location location;
    protected String[] operations;
    protected Bluetooth bluetooth;

    // Related
    @Relationship(Asset.Request.RELATED_ADDRESS)
    @JsonIgnore
    protected Address address;

    @Relationship(Asset.Request.RELATED_AUTHENTICATION)
    @JsonIgnore
    protected Authentication authentication;

    @Relationship(Asset.Request.RELATED_PAYMENT)
    @JsonIgnore
    protected Payment payment;

    @Relationship(Asset.Request.RELATED_CONTACT)
    @JsonIgnore
    protected Contact contact;

    @Relationship(Asset.Request.RELATED_ASSETS)
    @JsonIgnore
    protected List<Asset> assets;

    @Relationship(Asset.Request.RELATED_METRICS)
    @JsonIgnore
    protected List<Metric> metrics;

    // Starts as an empty list so that hasSurveyType can loop without a null check. The setter or
    // the Parcel constructor can still replace it.
    @Relationship(Asset.Request.RELATED_SURVEYS)
    protected List<Survey> surveys = new ArrayList<>();

    // Starts empty for the same reason, because hasChecklistType iterates it directly.
    // writeToParcel also calls size() on it.
    @Relationship(Asset.Request.RELATED_CHECKLISTS)
    protected List<Checklist> checklists = new ArrayList<Checklist>();

    public Asset() {
    }

    // Rebuilds an asset from a parcel written by writeToParcel. Each read must match the write at
    // the same position, so adding a field means adding it to both methods in the same place.
    public Asset(Parcel in) {
        id = in.readString();
        type = in.readString();
        name = in.readString();
        manufacturer = in.readString();
        model = in.readString();
        operator = in.readString();
        state = in.readString();
        // Read back as a Serializable and cast, which restores null when no date was written.
        updateDate = (Date) in.readSerializable();
        services = in.createStringArray();
        status = in.readParcelable(Status.class.getClassLoader());
        location = in.readParcelable(Location.class.getClassLoader());
        operations = in.createStringArray();
        bluetooth = in.readParcelable(Bluetooth.class.getClassLoader());
        // Booleans travel as single bytes, with 1 for true and 0 for false.
        bookable = in.readByte() != 0;
        tariff = in.readParcelable(Tariff.class.getClassLoader());
        allowRemoteOperations = in.readByte() != 0;
        address = in.readParcelable(Address.class.getClassLoader());
        authentication = in.readParcelable(Authentication.class.getClassLoader());
        payment = in.readParcelable(Payment.class.getClassLoader());
        contact = in.readParcelable(Contact.class.getClassLoader());
        // Child assets are rebuilt through Asset.CREATOR. Every child therefore comes back as a
        // plain Asset, not its original subclass, so instanceof checks on children no longer match
        // after unparcelling.
        assets = in.createTypedArrayList(Asset.CREATOR);
        metrics = in.createTypedArrayList(Metric.CREATOR);
        // Checklist count written by writeToParcel, not needed when reading
        in.readInt();
        surveys = in.createTypedArrayList(Survey.CREATOR);
        checklists = in.createTypedArrayList(Checklist.CREATOR);
    }

    // Rebuilds only the base class. Subclasses declare their own CREATOR so that unparcelling
    // keeps their type.
    public static final Creator<Asset> CREATOR = new Creator<Asset>() {
        @Override
        public Asset createFromParcel(Parcel in) {
            return new Asset(in);
        }

        @Override
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(manufacturer);
        dest.writeString(model);
        dest.writeString(operator);
        dest.writeString(state);
        dest.writeSerializable(updateDate);
        dest.writeStringArray(services);
        dest.writeParcelable(status, flags);
        dest.writeParcelable(location, flags);
        dest.writeStringArray(operations);
        dest.writeParcelable(bluetooth, flags);
        dest.writeByte((byte) (bookable ? 1 : 0));
        dest.writeParcelable(tariff, flags);
        dest.writeByte((byte) (allowRemoteOperations ? 1 : 0));
        dest.writeParcelable(address, flags);
        dest.writeParcelable(authentication, flags);
        dest.writeParcelable(payment, flags);
        dest.writeParcelable(contact, flags);
        dest.writeTypedList(assets);
        dest.writeTypedList(metrics);
        // The reader skips this count, but it must still be written here so that the surveys and
        // checklists that follow stay at the positions the reader expects.
        dest.writeInt(checklists.size());
        dest.writeTypedList(surveys);
        dest.writeTypedList(checklists);
    }

    /**
     * Status
     */
    public static class Status implements Parcelable {
        /**
         * Status fields hold the server's raw strings and are not parsed into numbers or enums.
         */
        private String connectivity; // Connectivity status (On/Off)
        private String battery; // Battery
        private String range; // Remaining range
        private String charging; // Battery charging status
        /**
         * Defaults to true. Only the exact string "0" passed to setVehicleEnabled turns it off.
         */
        private boolean vehicleEnabled = true; // Vehicle is enabled to be used ("0" disables)

        public Status() {
        }

        /**
         * Reads the fields in the same order that writeToParcel below writes them.
         */
        public Status(Parcel in) {
            connectivity = in.readString();
            battery = in.readString();
            range = in.readString();
            charging = in.readString();
            vehicleEnabled = in.readByte() != 0;
        }

        public static final Creator<Status> CREATOR = new Creator<Status>() {
            @Override
            public Status createFromParcel(Parcel in) {
                return new Status(in);
            }

            @Override
            public Status[] newArray(int size) {
                return new Status[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(connectivity);
            dest.writeString(battery);
            dest.writeString(range);
            dest.writeString(charging);
            dest.writeByte((byte) (vehicleEnabled ? 1 : 0));
        }

        public String getConnectivity() {
            return connectivity;
        }

        public String getBattery() {
            return battery;
        }

        public String getRange() {
            return range;
        }

        /**
         * Returns the raw charging string, not a boolean, despite the "is" prefix.
         */
        public String isCharging() {
            return charging;
        }

        public boolean isVehicleEnabled() {
            return vehicleEnabled;
        }

        public void setConnectivity(String connectivity) {
            this.connectivity = connectivity;
        }

        public void setBattery(String battery) {
            // A "-" from the server is stored as null, so callers treat the battery as absent. A
            // null argument throws NullPointerException because equals is called on it.
            this.battery = battery.equals("-") ? null : battery;
        }

        public void setRange(String range) {
            // Same rule as setBattery: "-" becomes null, and a null argument throws.
            this.range = range.equals("-") ? null : range;
        }

        public void setCharging(String charging) {
            this.charging = charging;
        }

        public void setVehicleEnabled(String enabled) {
            // Compares with "0".equals so that null is accepted. "0" gives false, while "1", "" or
            // null give true.
            this.vehicleEnabled = !"0".equals(enabled);
        }
    }

    /**
     * Setters
     */

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public void setServices(String[] services) {
        this.services = services;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setOperations(String[] operations) {
        this.operations = operations;
    }

    public void setBluetooth(Bluetooth bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void setBookable(boolean bookable) {
        this.bookable = bookable;
    }

    public void setAllowRemoteOperations(boolean allowRemoteOperations) {
        this.allowRemoteOperations = allowRemoteOperations;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

    public void setMetrics(List<Metric> metrics) {
        this.metrics = metrics;
    }

    public void setChecklists(List<Checklist> checklists) {
        this.checklists = checklists;
    }

    public void setSurveys(List<Survey> surveys) {
        this.surveys = surveys;
    }

    @JsonIgnore
    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    /**
     * Getters
     */
    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        // Returns the name in lower case. It throws NullPointerException when name is null,
        // whereas getListTitle substitutes "_".
        return name.toLowerCase();
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getOperator() {
        return operator;
    }

    public String getState() {
        return state;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public String[] getServices() {
        return services;
    }

    public Status getStatus() {
        return status;
    }

    public Location getLocation() {
        return location;
    }

    public String[] getOperations() {
        return operations;
    }

    public Bluetooth getBluetooth() {
        return bluetooth;
    }

    public boolean isBookable() {
        return bookable;
    }

    // Reports the flag, which defaults to true when the payload leaves it out.
    public boolean allowRemoteOperations() {
        return allowRemoteOperations;
    }
    public Address getAddress() {
        return address;
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    public Payment getPayment() {
        return payment;
    }

    public Contact getContact() {
        return contact;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public List<Metric> getMetrics() {
        return metrics;
    }

    public List<Checklist> getChecklists() {
        return checklists;
    }

    public Tariff getTariff() {
        return tariff;
    }

    public void setTariff(Tariff tariff) {
        this.tariff = tariff;
    }

    public boolean hasChecklistType(final String type) {
        // A linear scan with an exact, case-sensitive match. Each checklist's type must be
        // non-null, because equals is called on it.
        for (Checklist checklist : checklists) {
            if (checklist.getType().equals(type)) return true;
        }

        return false;
    }

    public List<Survey> getSurveys() {
        return surveys;
    }

    public boolean hasSurveyType(final String type) {
        // Same check as hasChecklistType, using an index loop over surveys. Each survey's type
        // must be non-null.
        for (int i = 0; i < surveys.size(); i++) {
            if (surveys.get(i).getType().equals(type)) return true;
        }

        return false;
    }

    public Workflow getWorkflow() {
        // Creates the workflow lazily on first call and caches it, so later calls return the same
        // instance. Subclasses override this to create their own workflow kind.
        if (workflow == null) workflow = new Workflow(this);
        return workflow;
    }

    /**
     * Asset is allowed to be grouped at map clusters
     *
     * @return Is clusterable
     */
    public boolean isClusterable() {
        // All assets may be clustered unless a subclass returns false.
        return true;
    }

    /**
     * Get a list of detail fragments related with asset
     *
     * @param context Fragment context
     * @return Map of titles and Fragments classes
     */
    public LinkedHashMap<String, Object> getDetailFragments(Context context) {
        // LinkedHashMap keeps insertion order, so tabs appear in the order they are put. The key
        // is the localized title, so putting a second fragment under an equal title replaces the
        // first.
        LinkedHashMap<String, Object> fragments = new LinkedHashMap<>();
        AssetDetailFragment fragment = AssetDetailFragment.newInstance(this);
        String title = context.getString(R.string.details);
        fragments.put(title, fragment);

        return fragments;
    }

    /**
     * Asset is an aggregator, could contain other assets (Example: bike park)
     *
     * @return Asset is an aggregator
     */
    public boolean isAggregator() {
        return false;
    }

    /**
     * Asset is at a fixed position, doesn't move (Example: bike park)
     *
     * @return Asset is fixed
     */
    public boolean isFixedLocation() {
        return false;
    }

    /**
     * Has Simple Information - Validator for Simple Detail View
     *
     * @return True - Has Simple Information | False - Doesn't Have
     */
    public boolean hasSimpleInfo() {
        return false;
    }

    /**
     * Get Transactionable Asset
     *
     * @return Transactionable Asset
     */
    public Asset getTransactionableAsset() {
        // The base asset performs transactions on itself.
        return this;
    }

    /**
     * Get metrics included if asks for all at asset detail
     *
     * @return List of metrics required
     */
    public List<Metric> getDefaultMetrics() {
        // Returns a new empty list on each call, so a caller may add to it without affecting later
        // calls.
        return new ArrayList<>();
    }

    /**
     * Get metrics to show at detail header
     *
     * @return List of metrics to higlight
     */
    public List<Metric> getHighLights(Context context) {
        return new ArrayList<>();
    }

    /**
     * Get asset Type Name
     *
     * @param context Asset context
     * @return Type name
     */
    public String getTypeName(Context context) {
        return context.getString(R.string.asset);
    }

    /**
     * Get list title
     *
     * @return List title
     */
    public String getListTitle() {
        // Substitutes "_" when name is null, so list rows always get a non-null title.
        return name != null ? name.toLowerCase() : "_";
    }

    /**
     * Get list subtitle
     *
     * @param context Asset context
     * @return List subtitle
     */
    public String getListSubtitle(Context context) {
        // Collects manufacturer and model in that order and joins them with a single space
        // separator before lowercasing the result.
        final List<String> subtitles = new ArrayList<>();
        subtitles.add(manufacturer);
        subtitles.add(model);
        return Utils.concatenateStrings(subtitles, " ").toLowerCase();
    }

    /**
     * Get icon name for this type of asset
     *
     * @return Icon name
     */
    public String getIconName() {
        // Lowercases the type, so "BUSSTOP" becomes "busstop". It throws NullPointerException when
        // type is null.
        return type.toLowerCase();
    }

    /**
     * Get icon name for this type of asset at map
     *
     * @return Icon name
     */
    public String getIconMarkerName() {
        // Defaults to the list icon name, so overriding getIconName alone also changes the map
        // marker.
        return getIconName();
    }

    /**
     * Get icon marker for map
     *
     * @param context       Asset context
     * @param selected      Asset is selected
     * @param statusVariant Status variant for icon
     * @return Icon marker
     */
    public com.google.android.gms.maps.model.BitmapDescriptor getMarkerIcon(Context context, boolean selected, String statusVariant) {
        // Builds the marker icon from the map-marker component and the marker name, then applies
        // the selection state and the status variant before producing the bitmap.
        return new InterfaceIcon(InterfaceIcon.Component.MAP_MARKER, getIconMarkerName())
                .withSelection(selected)
                .withFunctionalStatus(statusVariant)
                .getBitmapDescriptor(context);
    }

    /**
     * Get icon marker for map (Without functional status)
     *
     * @param context  Asset context
     * @param selected Asset is selected
     * @return Icon marker
     */
    public com.google.android.gms.maps.model.BitmapDescriptor getMarkerIcon(Context context, boolean selected) {
        // Passes a null status variant, which means the marker carries no functional status.
        return getMarkerIcon(context, selected, null);
    }

    /**
     * Get icon drawable for this type of asset (Use on asset list)
     *
     * @param context Asset context
     * @return Icon drawable
     */
    public Drawable getListIcon(Context context) {
        return new InterfaceIcon(InterfaceIcon.Component.ASSETS_LIST, getIconName()).getDrawable(context);
    }

    /**
     * Get icon drawable for this type of asset (Use on asset list)
     * at action preview
     *
     * @param context Asset context
     * @return Icon drawable
     */
    public Drawable getPreviewIcon(Context context, boolean selected) {
        // Unlike getListIcon, this also applies the selection state.
        return new InterfaceIcon(InterfaceIcon.Component.ASSET_PREVIEW, getIconName()).withSelection(selected).getDrawable(context);
    }

    /**
     * Service Request Types
     */
    public static class Request<T> extends ServiceRequestEvent<T> {
        /**
         * Used as the event name for every asset request.
         */
        public static final String EVENT_NAME = "EVENT_ASSET_REQUEST";

        public static final String RELATED_ADDRESS = "address";
        public static final String RELATED_AUTHENTICATION = "authentication";
        public static final String RELATED_PAYMENT = "payment";
        public static final String RELATED_CONTACT = "contact";
        public static final String RELATED_ASSETS = "asset";
        public static final String RELATED_METRICS = "metric";
        public static final String RELATED_SURVEYS = "surveys";
        public static final String RELATED_CHECKLISTS = "checklists";

        public static final String RELATED_SOCKETS = "sockets";

        public static final String FILTER_GROUP = "group";
        public static final String FILTER_STATE = "state";
        public static final String FILTER_STATE_ACTIVE = "3";
        public static final String FILTER_TYPE = "type";
        public static final String FILTER_TYPE_BIKEPARK = "8";
        public static final String FILTER_OPERATOR = "operator";
        public static final String FILTER_SERVICE = "service";

        /**
         * Defaults to the empty string, so a Request built without an id fetches the whole
         * collection.
         */
        private String id = "";

        public Request() {
            // Unlike the id constructor, this one sets no error or parse-error messages.
            super(EVENT_NAME, true);
        }

        public Request(final String id) {
            super(EVENT_NAME, true);
            this.id = id;
            setErrorMessage(R.string.request_asset_error);
            setParseErrorMessage(R.string.request_asset_parse_error);
        }

        public void setId(final String id) {
            this.id = id;
        }

        @Override
        public Call getRequestCall() {
            // TextUtils.isEmpty is true for both null and "". For example, new Request() calls
            // getAssetCollection(query), while new Request("42") calls getAsset("42", query). Both
            // paths pass the same getQuery() result.
            return TextUtils.isEmpty(id) ?
                    SmartServices.getService().getAssetCollection(getQuery()) :
                    SmartServices.getService().getAsset(id, getQuery());
        }
    }

    /**
     * Bluetooth
     */
    public static class Bluetooth implements Parcelable {

        private String name;
        private String macAddress;
        private String publicKey;

        public Bluetooth() {
        }

        /**
         * Reads name, MAC address and public key in the same order that writeToParcel writes them.
         */
        public Bluetooth(Parcel in) {
            name = in.readString();
            macAddress = in.readString();
            publicKey = in.readString();
        }

        public static final Creator<Bluetooth> CREATOR = new Creator<Bluetooth>() {
            @Override
            public Bluetooth createFromParcel(Parcel in) {
                return new Bluetooth(in);
            }

            @Override
            public Bluetooth[] newArray(int size) {
                return new Bluetooth[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(macAddress);
            dest.writeString(publicKey);
        }

        public String getName() {
            return name;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public String getPublicKey() {
            return publicKey;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }
    }

    /**
     * Interfaces
     */
    public interface AssetEvent {
        /**
         * Receives the event as an untyped Object, so the implementer must check its runtime type.
         */
        void onAssetEvent(Object event);
    }

    public interface AssetFullStatusEvent {
        void onAssetFullStatusEvent(Object event);
    }

    /**
     * State
     */
    public enum State {
        /**
         * Only these two states are defined. Any other server value maps to no state at all.
         */
        IDLE("Idle", R.string.asset_state_idle),
        UNKNOWN("Unknown", R.string.asset_state_unknown);

        private String intgrId;
        private int titleResource;

        State(String intgrId, int titleResource) {
            this.intgrId = intgrId;
            this.titleResource = titleResource;
        }

        public String getIntgrId() {
            return this.intgrId;
        }

        /**
         * Looks up the localized title through the given context on every call.
         */
        public String getTitleResource(Context context) {
            return context.getResources().getString(this.titleResource);
        }

        /**
         * Matches ignoring case, so "idle" and "IDLE" both give IDLE. It returns null for any
         * unmatched value, such as "Booked", and for a null argument, because
         * equalsIgnoreCase(null) is false.
         */
        public static State getByIntgrId(String integrationId) {
            for (State state : State.values()) {
                if (state.getIntgrId().equalsIgnoreCase(integrationId)) {
                    return state;
                }
            }
            return null;
        }
    }

    /**
     * Full Status
     */
    public static class FullStatus extends ServiceRequestEvent {

        /**
         * Written under the JSON name "assetId" when this object is serialized.
         */
        @JsonProperty("assetId")
        private String assetId;

        public static final String EVENT_NAME = "EVENT_ASSET_FULL_STATUS";

        /**
         * Protected so that subclasses can reuse the request with a different event name.
         */
        protected FullStatus(String eventName, boolean isPublic) {
            super(eventName, isPublic);
        }

        public FullStatus(String assetId) {
            this(EVENT_NAME, true);
            this.assetId = assetId;
        }

        @Override
        public Call getRequestCall() {
            // Passes this event object itself to getDeviceStatus, which carries the assetId.
            return SmartServices.getService().getDeviceStatus(this);
        }
    }

    /**
     * Connectivity type
     */
    public enum Connectivity {
        /**
         * Each constant carries the text form of the connectivity state, which getState returns.
         */
        CONNECTIVITY_ON("ON"),
        CONNECTIVITY_OFF("OFF");

        String state;

        Connectivity(String state) {
            this.state = state;
        }

        public String getState() {
            return state;
        }
    }
}
