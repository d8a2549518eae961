/*
 * Models one usage of an asset as a JSON:API usage resource. It holds dates, raw status strings,
 * and relationships to the asset, parent asset, user, a transaction usage, an address and metrics.
 * Display helpers derive a Status from the status and functionalStatus strings, then pick icons,
 * detail text and default metrics from it. Workflow, actions and titles come from the parent
 * asset, so those calls need one supplied by parsing or setParentAsset. The object round-trips
 * through a Parcel in a fixed field order, and the nested Request builds the service call for one
 * usage or a list.
 */
package org.tallario.mobime.models.usages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Relationship;
import com.github.jasminb.jsonapi.annotations.Type;
import com.github.jasminb.jsonapi.Links;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.interfaces.UsageDetailFragmentInterface;
import org.tallario.mobime.models.actions.Action;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.common.Address;
import org.tallario.mobime.models.common.BusinessService;
import org.tallario.mobime.models.common.Location;
import org.tallario.mobime.models.metrics.BookingTimer;
import org.tallario.mobime.models.metrics.Duration;
import org.tallario.mobime.models.metrics.Metric;
import org.tallario.mobime.models.metrics.Route;
import org.tallario.mobime.models.users.User;
import org.tallario.mobime.views.usage.UsageDetailFragment;
import org.tallario.mobime.views.widgets.InterfaceIcon;
import org.tallario.mobime.webservices.SmartServices;
import org.tallario.mobime.workflows.Workflow;

import retrofit2.Call;

@Type("usage")
public class Usage implements Parcelable {

    @Id
    private String id;
    private Location startLocation;
    private Date endDate, startDate, expirationDate, checkinDate;
    private String functionalStatus, type, status;
    /**
     * This field is not read from JSON. It is supplied by setTimestamp and passed to the booking
     * timer and duration metrics.
     */
    @JsonIgnore
    private Date timestamp;
    private Location endLocation;
    @Relationship("asset")
    @JsonIgnore
    private Asset asset;
    @Relationship("parentAsset")
    @JsonIgnore
    private Asset parentAsset;
    @Relationship("user")
    @JsonIgnore
    private User user;
    @Relationship("transaction")
    @JsonIgnore
    private Usage transaction;
    @Relationship("address")
    @JsonIgnore
    private Address address;
    /**
     * Starts as an empty list so the Parcel constructor can append into it with readList.
     * setMetrics may still replace it with null, which getMetrics repairs.
     */
    @Relationship("metric")
    @JsonIgnore
    private List<Metric> metrics = new ArrayList<>();

    @com.github.jasminb.jsonapi.annotations.Links
    public Links links;

    public Usage() {
    }

    /**
     * Reads every field in exactly the order writeToParcel writes it. Changing one side without
     * the other shifts every later field.
     */
    public Usage(Parcel in) {
        id = in.readString();
        timestamp = (Date) in.readSerializable();
        startLocation = in.readParcelable(Location.class.getClassLoader());
        endDate = (Date) in.readSerializable();
        functionalStatus = in.readString();
        type = in.readString();
        endLocation = in.readParcelable(Location.class.getClassLoader());
        startDate = (Date) in.readSerializable();
        status = in.readString();
        expirationDate = (Date) in.readSerializable();
        checkinDate = (Date) in.readSerializable();
        asset = in.readParcelable(Asset.class.getClassLoader());
        parentAsset = in.readParcelable(Asset.class.getClassLoader());
        user = in.readParcelable(User.class.getClassLoader());
        transaction = in.readParcelable(Usage.class.getClassLoader());
        address = in.readParcelable(Address.class.getClassLoader());
        in.readList(metrics, Metric.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null fields are allowed because writeString, writeSerializable and writeParcelable all
     * record null, and the Parcel constructor reads them back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeSerializable(timestamp);
        dest.writeParcelable(startLocation, flags);
        dest.writeSerializable(endDate);
        dest.writeString(functionalStatus);
        dest.writeString(type);
        dest.writeParcelable(endLocation, flags);
        dest.writeSerializable(startDate);
        dest.writeString(status);
        dest.writeSerializable(expirationDate);
        dest.writeSerializable(checkinDate);
        dest.writeParcelable(asset, flags);
        dest.writeParcelable(parentAsset, flags);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(transaction, flags);
        dest.writeParcelable(address, flags);
        dest.writeList(metrics);
    }

    public static final Creator<Usage> CREATOR = new Creator<Usage>() {
        public Usage createFromParcel(Parcel in) {
            return new Usage(in);
        }

        public Usage[] newArray(int size) {
            return new Usage[size];
        }
    };

    public void setId(String id) {
        this.id = id;
    }

    public void setStartLocation(Location startLocation) {
        this.startLocation = startLocation;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setFunctionalStatus(String functionalStatus) {
        this.functionalStatus = functionalStatus;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEndLocation(Location endLocation) {
        this.endLocation = endLocation;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setCheckinDate(Date checkinDate) {
        this.checkinDate = checkinDate;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public void setParentAsset(Asset parentAsset) {
        this.parentAsset = parentAsset;
        // Also points the parent asset's workflow back at this usage. So parentAsset must be
        // non-null and have a workflow when this is called.
        this.parentAsset.getWorkflow().setUsage(this);
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setTransaction(Usage transaction) {
        this.transaction = transaction;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setMetrics(List<Metric> metrics) {
        this.metrics = metrics;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public String getId() {
        return id;
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getFunctionalStatus() {
        return functionalStatus;
    }

    public String getType() {
        return type;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Location getEndLocation() {
        return endLocation;
    }

    public Status getStatus() {
        // The functional status is used only when the main status is ACTIVE. For example, "active"
        // with "DRIVING" gives DRIVING, while "ENDED" gives ENDED whatever the functional status.
        // An ACTIVE usage with a missing or unknown functional status returns null.
        Status status = Status.getByIntgrId(this.status);

        if (status != null && status.equals(Status.ACTIVE))
            status = Status.getByIntgrId(functionalStatus);

        return status;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Date getCheckinDate() {
        return checkinDate;
    }

    public Asset getAsset() {
        return asset;
    }

    public Asset getParentAsset() {
        return parentAsset;
    }

    public User getUser() {
        return user;
    }

    public Usage getTransaction() {
        return transaction;
    }

    public Address getAddress() {
        return address;
    }

    public List<Metric> getMetrics() {

        // Replaces a null list left by setMetrics, so callers can always add to the result.
        if (metrics == null)
            metrics = new ArrayList<>();

        return metrics;
    }

    public Links getLinks() {
        return links;
    }

    public BusinessService getService() {
        return BusinessService.getByUsageIntgrId(type);
    }

    /**
     * Checks only the raw status. A usage whose getStatus is DRIVING or CHARGING therefore still
     * counts as active here.
     */
    public boolean isActive() {
        return Status.ACTIVE.equals(Status.getByIntgrId(this.status));
    }

    /* ************************************************************************************************ */

    public Drawable getIcon(Context context, InterfaceIcon.Component component) {

        // Returns null when the type maps to no business service or the status is unknown.
        // Otherwise the icon combines the service name with the status icon name; CHARGING, for
        // example, uses active.
        BusinessService service = getService();
        Status status = getStatus();

        return service != null && status != null ?
                new InterfaceIcon(component, service.getName())
                        .withFunctionalStatus(status.getIconName())
                        .getDrawable(context) : null;
    }

    /**
     * A movable asset is described by the parent asset's name, or by its own name when there is no
     * parent. A fixed-location asset is described by the full address. The result is null when
     * there is no asset, or when a fixed asset has no address.
     */
    public String getUsageDetail() {

        if (asset == null)
            return null;

        if (!asset.isFixedLocation()) {
            return parentAsset != null ? parentAsset.getName() : asset.getName();
        } else if (address != null) {
            return address.getFullAddress();
        }

        return null;
    }

    /**
     * This method, like getActions, getAssetTypeName and getTitle, dereferences getParentAsset
     * without a null check, so a parent asset is required.
     */
    public Workflow getWorkflow() {
        return getParentAsset().getWorkflow();
    }

    public ArrayList<Action> getActions() {
        return getParentAsset().getWorkflow().getActions();
    }

    public void addMetric(Metric metric) {
        // Goes through getMetrics so a null list is replaced before the add.
        getMetrics().add(metric);
    }

    /**
     * Builds a new list on each call. A booked usage gets only a booking timer built from
     * expirationDate and timestamp. Any other known status gets a duration from startDate to
     * endDate, plus the stored route if one exists. An unknown status yields an empty list.
     */
    public List<Metric> getDefaultMetrics() {

        List<Metric> metrics = new ArrayList<>();
        Status status = getStatus();

        if (status == null)
            return metrics;

        if (Status.BOOKED.equals(status)) {
            metrics.add(new BookingTimer(expirationDate, timestamp));
        } else {
            metrics.add(new Duration(startDate, endDate, timestamp, isActive()));

            Metric route = getMetricByType(Route.METRIC_TYPE);

            // The type string alone does not guarantee a Route instance, so the cast is guarded.
            // setActive changes the route held in this usage's own metrics, not a copy.
            if (route != null && route instanceof Route) {
                ((Route) route).setActive(isActive());
                metrics.add(route);
            }
        }

        return metrics;
    }

    public Metric getMetricByType(String type) {

        // Reads the field directly, so a null list gives null instead of being replaced. The first
        // metric whose type matches exactly is returned.
        if (type == null || metrics == null || metrics.isEmpty())
            return null;

        for (Metric metric : metrics) {
            if (type.equals(metric.getMetricType()))
                return metric;
        }

        return null;
    }

    public String getAssetTypeName(Context context) {
        return getParentAsset().getTypeName(context);
    }

    public String getTitle() {
        return getParentAsset().getListTitle();
    }

    public UsageDetailFragmentInterface getDetailFragment() {
        return UsageDetailFragment.newInstance(this);
    }

    /* ************************************************************************************************ */

    public enum Status {

        /**
         * Each constant pairs the server's status string with a title string, an icon name and a
         * colour. Several constants share an icon name; CHARGING, DRIVING, LOCKED and PARKING all
         * use active. SENT has an empty icon name and colour 0.
         */
        ACTIVE("ACTIVE", R.string.status_active, "active", R.color.usage_status_active),
        ABORTED("ABORTED", R.string.status_aborted, "cancelled", R.color.usage_status_cancelled),
        CANCELLED("CANCELLED", R.string.status_cancelled, "cancelled", R.color.usage_status_cancelled),
        ENDED("ENDED", R.string.status_ended, "ended", R.color.usage_status_ended),
        EXPIRED("EXPIRED", R.string.status_expired, "expired", R.color.usage_status_expired),
        SENT("SENT", R.string.status_sent, "", 0),
        USAGE_STOPPED("USAGE_STOPPED", R.string.status_ended, "ended", R.color.usage_status_ended),
        BOOKED("BOOKED", R.string.functional_status_booked, "booked", R.color.usage_status_booked),
        CHARGING("CHARGING", R.string.functional_status_charging, "active", R.color.usage_status_active),
        DRIVING("DRIVING", R.string.functional_status_driving, "active", R.color.usage_status_active),
        LOCKED("LOCKED", R.string.functional_status_locked, "active", R.color.usage_status_active),
        PARKING("PARKING", R.string.functional_status_parking, "active", R.color.usage_status_active);

        private String intgrId;
        private int titleResource;
        private String iconName;
        private int color;

        Status(String intgrId, int titleResource, String iconName, int color) {
            this.intgrId = intgrId;
            this.titleResource = titleResource;
            this.iconName = iconName;
            this.color = color;
        }

        //Getters

        public String getTitleResource(Context context) {
            // Returns the resolved text rather than the resource id, which is why a Context is
            // needed.
            return context.getResources().getString(this.titleResource);
        }

        public String getIconName() {
            return iconName;
        }

        public int getColor() {
            return color;
        }

        public String getIntgrId() {
            return intgrId;
        }

        public static Status getByIntgrId(String intgrId) {

            // A case-insensitive linear search. A null or unmatched id returns null, because
            // equalsIgnoreCase(null) is false.
            for (Status status : Status.values()) {
                if (status.getIntgrId().equalsIgnoreCase(intgrId)) {
                    return status;
                }
            }

            return null;
        }
    }

    public static class Request<T> extends ServiceRequestEvent<T> {

        /* ************************************************************************************************ */

        public static final String EVENT_NAME = "EVENT_USAGE_REQUEST";

        /**
         * Filter keys naming the type, status and functionalStatus attributes of a usage.
         */
        public static final String FILTER_TYPE = "type";
        public static final String FILTER_STATUS = "status";
        public static final String FILTER_FUNCTIONAL_STATUS = "functionalStatus";

        /**
         * The leading minus follows the JSON:API sort convention for descending order, so the
         * newest start date comes first.
         */
        public static final String SORT_START_DATE = "-startDate";

        /**
         * Relationship names that can be requested for inclusion. All but token match the
         * relationship annotations on Usage.
         */
        public static final String RELATED_METRICS = "metric";
        public static final String RELATED_ASSET = "asset";
        public static final String RELATED_PARENT_ASSET = "parentAsset";
        public static final String RELATED_USER = "user";
        public static final String RELATED_TRANSACTION = "transaction";
        public static final String RELATED_ADDRESS = "address";
        public static final String RELATED_TOKEN = "token";

        /**
         * Empty by default, which makes getRequestCall fetch the collection instead of one usage.
         */
        private String id = "";

        /* ************************************************************************************************ */

        public Request() {
            super(EVENT_NAME, true);
        }

        public Request(String usageId) {
            super(EVENT_NAME, true);
            id = usageId;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public Call getRequestCall() {

            // TextUtils.isEmpty covers both null and "", so setId(null) also falls back to the
            // collection request. Both branches carry the same query.
            if(TextUtils.isEmpty(id))
                return SmartServices.getService().getUsageCollection(getQuery());
            else
                return SmartServices.getService().getUsage(id, getQuery());
        }
    }

    /* ************************************************************************************************ */

    public interface UsageEvent {
        /**
         * Callback that receives usage data; this interface does not fix the payload type.
         */
        void onUsageEvent(Object data);
    }
}
