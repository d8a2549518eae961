/*
 * Socket component, chosen when the type property is SOCKET. It holds plug and electrical
 * attributes as raw strings. Flags are parsed when read, and the plug is lowercased to build
 * Android resource names, which are looked up at runtime with fallbacks when missing. It extends
 * the base behaviour with a power highlight, a plug-and-power description, map icons taken from
 * the owning asset, and a SocketWorkFlow.
 */
package org.tallario.mobime.models.assets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.github.jasminb.jsonapi.annotations.Type;
import com.google.android.gms.maps.model.BitmapDescriptor;

import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.interfaces.ComponentDetailFragmentInterface;
import org.tallario.mobime.models.metrics.Metric;
import org.tallario.mobime.models.metrics.Power;
import org.tallario.mobime.views.asset.SocketDetailFragment;
import org.tallario.mobime.workflows.SocketWorkFlow;
import org.tallario.mobime.workflows.Workflow;

@Type("socket")
public class Socket extends Component implements Parcelable {

	/**
	 * Raw plug code. Its lowercased form becomes part of the string and drawable resource names.
	 */
	private String plug;
	private String phase;
	private String charge;
	private String voltage;
	private String amperage;
	private String maximumPower;
	private String cableAttached;
	private String[] mode;
	private String available;

	public Socket () { super(); }

	/**
	 * Reads the base fields first, then these fields in the same order writeToParcel writes them.
	 * On Android, a null mode array is written as null and read back as null.
	 */
	public Socket ( Parcel in ) {
		super( in );
		this.plug = in.readString();
		this.phase = in.readString();
		this.charge = in.readString();
		this.voltage = in.readString();
		this.amperage = in.readString();
		this.maximumPower = in.readString();
		this.cableAttached = in.readString();
		this.mode = in.createStringArray();
		this.available = in.readString();
	}

	@Override
	public int describeContents () { return 0; }

	@Override
	public void writeToParcel ( Parcel dest, int flags ) {
		super.writeToParcel( dest, flags );
		dest.writeString( this.plug );
		dest.writeString( this.phase );
		dest.writeString( this.charge );
		dest.writeString( this.voltage );
		dest.writeString( this.amperage );
		dest.writeString( this.maximumPower );
		dest.writeString( this.cableAttached );
		dest.writeStringArray( this.mode );
		dest.writeString( this.available );
	}

	public static final Creator<Socket> CREATOR = new Creator<Socket>() {
		@Override
		public Socket createFromParcel ( Parcel source ) { return new Socket( source ); }

		@Override
		public Socket[] newArray ( int size ) { return new Socket[size]; }
	};

	public void setPlug ( final String plug ) { this.plug = plug; }

	public void setPhase ( final String phase ) { this.phase = phase; }

	public void setCharge ( final String charge ) { this.charge = charge; }

	public void setVoltage ( final String voltage ) { this.voltage = voltage; }

	public void setAmperage ( final String amperage ) { this.amperage = amperage; }

	public void setMaximumPower ( final String maximumPower ) { this.maximumPower = maximumPower; }

	public void setCableAttached ( final String cableAttached ) { this.cableAttached = cableAttached; }

	public void setMode ( final String[] mode ) { this.mode = mode; }

	public void setAvailable ( final String available ) { this.available = available; }

	@Override
	public BitmapDescriptor getMarkerIcon ( final Context context, boolean isSelected ) { return this.asset == null ? null : this.asset.getMarkerIcon( context, isSelected ); }

	@Override
	public Drawable getListIcon ( final Context context ) {
		final Drawable icon = super.getListIcon( context );
		// Falls back to the generic available-plug drawable when the base lookup returns null.
		return icon == null ? android.support.v4.content.ContextCompat.getDrawable( context, R.drawable.assets_list_plug_available ) : icon;
	}

	public String getPhase () { return this.phase; }

	public String getCharge () { return this.charge; }

	public String getVoltage () { return this.voltage; }

	public String getAmperage () { return this.amperage; }

	public String getMaximumPower () { return this.maximumPower; }

	public boolean isCableAttached () {
		// Boolean.parseBoolean returns true only for "true", in any case. A null or any other text
		// gives false.
		return Boolean.parseBoolean( this.cableAttached );
	}

	public String[] getMode () { return this.mode; }

	public boolean isAvailable () {
		return Boolean.parseBoolean( this.available );
	}

	/**
	 * Returns the plug code lowercased, or null when no plug is set.
	 */
	public String getPlug () { return this.plug != null ? this.plug.toLowerCase() : null; }

	public String getPlugDescription( final Context context ) {
		if( this.plug != null ) {
			// getIdentifier returns 0 when no resource has that name. For example, plug "Type2"
			// looks up asset_detail_plug_type_type2, and an empty string is returned if it does
			// not exist.
			final int resource = context.getResources().getIdentifier( "asset_detail_plug_type_" + getPlug(), "string", context.getPackageName() );
			if( resource != 0 ){
				return context.getString( resource );
			}
		}
		return "";
	}

	public int getDetailIcon( final Context context ){
		// With a null plug the name becomes assets_list_plug_null_available. A name that does not
		// resolve returns the generic drawable.
		final int resource = context.getResources().getIdentifier( "assets_list_plug_" + getPlug() + "_available", "drawable", context.getPackageName() );
		return resource == 0 ? R.drawable.assets_list_plug_available : resource;
	}

	@Override
	public ComponentDetailFragmentInterface getDetailFragment( final Context context ) { return SocketDetailFragment.newInstance( this, this.asset, context ); }

	/**
	 * For example, "22" gives "22kW". A null value gives "".
	 */
	public String getPowerValue() { return this.maximumPower == null ? "" : this.maximumPower + "kW"; }

	@Override
	public String getIconName () { return this.getPlug() != null ? "plug_" + this.getPlug() : ""; }

	@Override
	public String getTypeName ( final Context context ) { return context.getString( R.string.asset_socket ); }

	@Override
	public List<Metric> getHighLights ( final Context context ) {
		final List<Metric> highLights = super.getHighLights( context );

		// The Power metric is built from the raw maximumPower string, even if that string is null.
		highLights.add( new Power( this.maximumPower ) );

		return highLights;
	}

	@Override
	public String getDescription ( final Context context ) {
		final String plugDescription = getPlugDescription( context );
		final String power = getPowerValue();
		// Adds " - " only when both parts are present. "Type 2" with "22kW" gives "Type 2 - 22kW",
		// and with no plug text the result is just "22kW".
		return !TextUtils.isEmpty( plugDescription ) && !TextUtils.isEmpty( power ) ? plugDescription + " - " + power : plugDescription + power;
	}

	@Override
	public Workflow getWorkflow() {
		// Creates a SocketWorkFlow once and caches it in the shared workflow field.
		if ( this.workflow == null ) {
			this.workflow = new SocketWorkFlow( this );
		}
		return this.workflow;
	}
}
