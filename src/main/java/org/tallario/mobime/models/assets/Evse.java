/*
 * Evse asset subtype, decoded for the JSON:API type "Evse". It adds charge type, voltage and
 * serial number, which are parcelled after the Asset fields. Its map marker name is fixed rather
 * than taken from its data.
 */
package org.tallario.mobime.models.assets;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Type;

@Type("Evse")
public class Evse extends Asset implements Parcelable {

	private String chargeType;
	private String voltage;
	private String serialNumber;

	public Evse () {}

	/**
	 * Reads these three fields after super(in), in the same order that writeToParcel writes them.
	 */
	public Evse ( Parcel in ) {
		super( in );
		this.chargeType = in.readString();
		this.voltage = in.readString();
		this.serialNumber = in.readString();
	}

	@Override
	public int describeContents () { return 0; }

	@Override
	public void writeToParcel ( Parcel dest, int flags ) {
		super.writeToParcel( dest, flags );
		dest.writeString( this.chargeType );
		dest.writeString( this.voltage );
		dest.writeString( this.serialNumber );

	}

	public static final Parcelable.Creator<Evse> CREATOR = new Parcelable.Creator<Evse>() {
		@Override
		public Evse createFromParcel ( Parcel source ) { return new Evse( source ); }

		@Override
		public Evse[] newArray ( int size ) { return new Evse[size]; }
	};

	/**
	 * Returns the same marker name for every Evse, whatever its field values.
	 */
	public String getIconMarkerName () {
		return "charging_station";
	}

}
