/*
 * Carries a tariff as four strings: the id plus the usage, time and consumed-energy tariffs. It is
 * mapped from the JSON:API type tariff and passed between components as a Parcelable. Values are
 * kept exactly as received, with no parsing or formatting.
 */
package org.tallario.mobime.models.tariffs;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Type;

/**
 * Tariff model describing a tariff.
 */
@Type("tariff")
public class Tariff implements Parcelable {

    /**
     * Filled from the JSON:API resource id. With no setter or getter, it changes only through JSON
     * or a parcel.
     */
    @Id
    private String id;
    private String usageTariff;
    private String timeTariff;
    private String consumedEnergyTariff;

    @SuppressWarnings("unused")  //Only used for Parcelable deserialization
    public Tariff() {
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them. A new field must be
     * added to both places in step, or later fields land in the wrong members.
     */
    protected Tariff(Parcel in) {
        id = in.readString();
        usageTariff = in.readString();
        timeTariff = in.readString();
        consumedEnergyTariff = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(usageTariff);
        dest.writeString(timeTariff);
        dest.writeString(consumedEnergyTariff);
    }

    public static final Creator<Tariff> CREATOR = new Creator<Tariff>() {
        @Override
        public Tariff createFromParcel(Parcel in) {
            return new Tariff(in);
        }

        @Override
        public Tariff[] newArray(int size) {
            return new Tariff[size];
        }
    };

    public String getUsageTariff() {
        return usageTariff;
    }

    public void setUsageTariff(String usageTariff) {
        this.usageTariff = usageTariff;
    }

    public String getTimeTariff() {
        return timeTariff;
    }

    public void setTimeTariff(String timeTariff) {
        this.timeTariff = timeTariff;
    }

    public String getConsumedEnergyTariff() {
        return consumedEnergyTariff;
    }

    public void setConsumedEnergyTariff(String consumedEnergyTariff) {
        this.consumedEnergyTariff = consumedEnergyTariff;
    }
}
