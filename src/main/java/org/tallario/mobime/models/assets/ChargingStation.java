/*
 * Models a charging station of JSON:API type "chargingstation" that holds a list of Socket objects
 * and can be written to a Parcel. The list is written last, after the scalar fields. ChargeTypes
 * maps the server's charge-type ids to icon suffixes and string resources. The station is an
 * aggregator with a fixed location. It has a non-usable ChargingStationWorkFlow, which is created
 * on first use and then cached. Its detail tabs and plug highlights are built from its tariff and
 * its sockets, and each highlight counts how many sockets of one plug type are idle against how
 * many exist.
 */
package org.tallario.mobime.models.assets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Type;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.models.metrics.Metric;
import org.tallario.mobime.models.metrics.PlugHighLight;
import org.tallario.mobime.views.asset.ChargingStationDetailFragment;
import org.tallario.mobime.views.asset.ChargingStationTariffFragment;
import org.tallario.mobime.workflows.ChargingStationWorkFlow;
import org.tallario.mobime.workflows.Workflow;

/**
 * This class represents a Charging Station in the system.
 */
@Type("chargingstation")
public class ChargingStation extends Asset implements Parcelable {

    /**
     * This is the default icon name and also the prefix for charge-type icon names.
     */
    public static final String CHARGING_STATION = "charging_station";

    public static final String MOBI_E = "MOBI.E";

    private String parkType;
    private String accessType;
    private String selfService;
    private String indoor;
    private String chargeType;
    /**
     * Starts as an empty list. setSockets and the parcel constructor replace it with whatever list
     * they are given.
     */
    private List<Socket> sockets = new ArrayList<>();

    /**
     * Each constant holds the server id, the icon-name suffix and the string resource for one
     * charge type.
     */
    public enum ChargeTypes {
        NORMAL("NORMAL", "normal", R.string.charging_station_charge_normal),
        SEMIFAST("SEMI_FAST", "semifast", R.string.charging_station_charge_semi_fast),
        FAST("FAST", "fast", R.string.charging_station_charge_fast);

        private String intgrId;
        private String iconId;
        private int stringId;

        ChargeTypes(String intgrId, String iconId, int stringId) {
            this.intgrId = intgrId;
            this.iconId = iconId;
            this.stringId = stringId;
        }

        public String getIntgrId() {
            return intgrId;
        }

        public String getIconId() {
            return iconId;
        }

        public int getStringId() {
            return stringId;
        }

        /**
         * The id is matched without regard to letter case. It returns 0 when nothing matches,
         * including when intgrId is null, because equalsIgnoreCase(null) is false.
         */
        public static int getStringByIntgrId(String intgrId) {
            int result = 0;
            for (ChargeTypes chargeType : ChargeTypes.values()) {
                if (chargeType.getIntgrId().equalsIgnoreCase(intgrId)) {
                    result = chargeType.getStringId();
                    break;
                }
            }
            return result;
        }

        /**
         * For example, "SEMI_FAST" gives "charging_station_semifast", and "NORMAL" keeps
         * "charging_station". The exclusion of NORMAL uses exact equals, so lowercase "normal"
         * matches NORMAL and gives "charging_station_normal". An unknown or null id keeps the
         * default name.
         */
        public static String getIconNameByIntgrId(String intgrId) {
            String result = CHARGING_STATION;
            for (ChargeTypes chargeType : ChargeTypes.values()) {
                if (chargeType.getIntgrId().equalsIgnoreCase(intgrId)) {
                    if (!NORMAL.getIntgrId().equals(intgrId)) {
                        result = CHARGING_STATION + '_' + chargeType.getIconId();
                        break;
                    }
                }

            }
            return result;
        }
    }

    public ChargingStation() {
    }

    public ChargingStation(Parcel in) {

        super(in);

        parkType = in.readString();
        accessType = in.readString();
        selfService = in.readString();
        indoor = in.readString();
        chargeType = in.readString();

        // The socket list is read last with Socket.CREATOR, in the same position where
        // writeToParcel writes it with writeTypedList.
        setSockets(in.createTypedArrayList(Socket.CREATOR));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        dest.writeString(parkType);
        dest.writeString(accessType);
        dest.writeString(selfService);
        dest.writeString(indoor);
        dest.writeString(chargeType);

        dest.writeTypedList(getSockets());
    }

    public static final Parcelable.Creator<ChargingStation> CREATOR = new Parcelable.Creator<ChargingStation>() {
        public ChargingStation createFromParcel(Parcel in) {
            return new ChargingStation(in);
        }

        public ChargingStation[] newArray(int size) {
            return new ChargingStation[size];
        }
    };

    public void setParkType(String parkType) {
        this.parkType = parkType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public void setSelfService(String selfService) {
        this.selfService = selfService;
    }

    public void setIndoor(String indoor) {
        this.indoor = indoor;
    }

    public String getParkType() {
        return parkType;
    }

    public String getAccessType() {
        return accessType;
    }

    public boolean isSelfService() {
        return Boolean.parseBoolean(selfService);
    }

    public boolean isIndoor() {
        return Boolean.parseBoolean(indoor);
    }


    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    public String getChargeType() {
        return this.chargeType;
    }

    @Override
    public boolean isAggregator() {
        return true;
    }

    @Override
    public Workflow getWorkflow() {
        if(workflow == null){
            workflow = new ChargingStationWorkFlow(this);
            // The workflow is flagged as not usable once, when it is created, and every later call
            // returns the cached instance.
            workflow.setUsableAsset(false);
        }
        return workflow;
    }

    @Override
    public LinkedHashMap<String, Object> getDetailFragments(Context context) {
        // LinkedHashMap keeps insertion order, so the tariff tab, added only when a tariff exists,
        // comes before the details tab. Both fragments are created either way.
        LinkedHashMap<String, Object> fragmentList = new LinkedHashMap<>();
        ChargingStationTariffFragment chargingStationTariffFragment = ChargingStationTariffFragment.newInstance(this);
        ChargingStationDetailFragment chargingStationDetailFragment = ChargingStationDetailFragment.newInstance(this);
        if (this.getTariff() != null) {
            fragmentList.put(context.getString(R.string.detail_tariff), chargingStationTariffFragment);
        }
        fragmentList.put(context.getString(R.string.details), chargingStationDetailFragment);
        return fragmentList;
    }

    @Override
    public String getTypeName(Context context) {
        return context.getString(R.string.asset_charging_station);
    }

    @Override
    public boolean isFixedLocation() {
        return true;
    }

    @Override
    public String getIconName() {
        return CHARGING_STATION;
    }

    @Override
    public String getIconMarkerName() {

        return "conectME".equals(MOBI_E) && chargeType != null ?
                ChargeTypes.getIconNameByIntgrId(chargeType) : getIconName();
    }

    @Override
    public String getListTitle() {
        // The name is used as given. A "-" stands in when there is no name.
        return this.name != null ? this.name : "-";
    }

    @Override
    public List<Metric> getHighLights(Context context) {

        // Produces one highlight per distinct plug, in the order the plugs first appear, and
        // plugsInHighLights skips plugs already handled. For example, sockets A idle, A busy and B
        // idle give A 1/2 and B 1/1. A highlight with a total of 0 is left out.
        List<Metric> highLights = new ArrayList<>();

        List<String> plugsInHighLights = new ArrayList<>();
        if (getSockets() != null) {
            for (Socket socket : getSockets()) {
                if (!plugsInHighLights.contains(socket.getPlug())) {
                    PlugHighLight plugHighLight = new PlugHighLight(getAvailableSocketsCount(socket.getPlug()),
                            getSocketsCount(socket.getPlug()),
                            socket.getPlug(), context);

                    if (plugHighLight.getTotal() > 0) {
                        highLights.add(plugHighLight);
                    }

                    plugsInHighLights.add(socket.getPlug());
                }
            }
        }
        return highLights;
    }

    public List<Socket> getSockets() {
        return sockets;
    }

    /**
     * Counts the sockets whose plug equals socketPlug exactly, so letter case matters.
     */
    private int getSocketsCount(String socketPlug) {
        int result = 0;
        if (sockets != null) {
            for (Socket socket : sockets) {
                if (socket.getPlug().equals(socketPlug)) {
                    result++;
                }
            }

        }
        return result;
    }

    private int getAvailableSocketsCount(String socketPlug) {
        int result = 0;
        if (sockets != null) {
            for (Socket socket : sockets) {
                if (socket.getPlug().equals(socketPlug)) {
                    // A socket counts as available only when its state id maps to
                    // Component.State.IDLE.
                    if (Component.State.IDLE == Component.State.getByIntgrId(socket.getState())) {
                        result++;
                    }
                }
            }
        }
        return result;
    }

    public void setSockets(List<Socket> sockets) {
        this.sockets = sockets;
    }
}
