/*
 * Motorbike asset subtype, decoded for the JSON:API type "moto". It adds a single engine string,
 * which is parcelled after the Asset fields.
 */
package org.tallario.mobime.models.assets;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Type;

@Type("moto")
public class Moto extends Asset implements Parcelable {

	private String engine;

	public Moto () {}

	/**
	 * Reads engine after the Asset fields, matching the order used by writeToParcel.
	 */
	public Moto ( Parcel in ) {
		super( in );
		this.engine = in.readString();
	}

	@Override
	public int describeContents () { return 0; }

	@Override
	public void writeToParcel ( Parcel dest, int flags ) {
		super.writeToParcel( dest, flags );
		dest.writeString( this.engine );
	}

	public void setEngine ( final String engine ) { this.engine = engine; }

	public String getEngine () { return this.engine; }

	public static final Parcelable.Creator<Moto> CREATOR = new Parcelable.Creator<Moto>() {
		@Override
		public Moto createFromParcel ( Parcel source ) { return new Moto( source ); }

		@Override
		public Moto[] newArray ( int size ) { return new Moto[size]; }
	};

}
