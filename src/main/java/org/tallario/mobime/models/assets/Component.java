/*
 * Models a JSON:API "component" resource that belongs to an asset. The "type" property picks the
 * Java class when it is decoded: SOCKET gives a Socket, and any other value falls back to a plain
 * Component. The nested Request builds the Retrofit call that fetches either one component by id
 * or a filtered list. Instances cross Android boundaries as Parcelables. Subclass constructors and
 * writers call these base methods first and then handle their own fields, so read and write order
 * must stay aligned. Icons, the detail fragment, metrics, state and the workflow are all derived
 * on demand from the type, the asset and overridable hooks.
 */
package org.tallario.mobime.models.assets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Relationship;
import com.github.jasminb.jsonapi.annotations.Type;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.interfaces.ComponentDetailFragmentInterface;
import org.tallario.mobime.models.metrics.Metric;
import org.tallario.mobime.views.asset.SocketDetailFragment;
import org.tallario.mobime.views.widgets.InterfaceIcon;
import org.tallario.mobime.webservices.SmartServices;
import org.tallario.mobime.workflows.Workflow;

import retrofit2.Call;

@Type("component")
@JsonIgnoreProperties (ignoreUnknown = true)
@JsonSubTypes ( {
	// The subtype name is matched against the "type" property. Because visible is true, that same
	// value is also stored in the type field. Because of defaultImpl, an unlisted value decodes as
	// a base Component instead of failing.
	@JsonSubTypes.Type (name = "SOCKET", value = Socket.class)
} )
@JsonTypeInfo (use = JsonTypeInfo.Id.NAME, property = "type", include = JsonTypeInfo.As.PROPERTY, visible = true, defaultImpl = Component.class)
public class Component implements Parcelable {

	// Request event whose call depends on whether an id is set. Only the id constructor assigns
	// the error and parse-error message resources.
	public static class Request<T> extends ServiceRequestEvent<T> {

		public static final String FILTER_ASSET = "asset";
		public static final String RELATED_ASSET = "related-asset";
		public static final String EVENT_NAME = "EVENT_COMPONENT_REQUEST";
		/**
		 * Starts empty, so a Request built without an id fetches a list rather than a single
		 * component.
		 */
		private String id = "";

		public Request () { super( EVENT_NAME, true ); }

		public Request ( final String id ) {
			super( EVENT_NAME, true );
			this.id = id;
			setErrorMessage( R.string.request_asset_error );
			setParseErrorMessage( R.string.request_asset_parse_error );
		}

		public void setId ( final String id ) { this.id = id; }

		@Override
		public Call getRequestCall () {
			// TextUtils.isEmpty treats both null and "" as empty, and either one selects
			// getAssetComponents with the query. For example, new Request("42") calls
			// getComponent("42", query) instead.
			return TextUtils.isEmpty( this.id ) ? SmartServices.getService().getAssetComponents( this.getQuery() ) : SmartServices.getService()
			        .getComponent( this.id, this.getQuery() );
		}

	}

	// Filled from the JSON:API resource id.
	@Id
	private String id;
	private String type;
	private String name;
	// Null when the response carries no asset relationship. getDetailFragment and getState check
	// for that case.
	@Relationship("asset")
	protected Asset asset;

	// Not read from JSON and not written to the parcel. It is built lazily by getWorkflow, so a
	// component restored from a parcel gets a fresh one.
	@JsonIgnore
	protected Workflow workflow;

	public Component () {}

	// Reads id, type, name and asset in exactly the order writeToParcel writes them. Subclass
	// parcel constructors call this first and then read their own fields.
	protected Component ( final Parcel in ) {
		this.id = in.readString();
		this.type = in.readString();
		this.name = in.readString();
		this.asset = in.readParcelable( Asset.class.getClassLoader() );
	}

	@Override
	public void writeToParcel ( final Parcel dest, final int flags ) {
		dest.writeString( this.id );
		dest.writeString( this.type );
		dest.writeString( this.name );
		dest.writeParcelable( this.asset, flags );
	}

	@Override
	public int describeContents () { return 0; }

	public String getId () { return this.id; }

	public void setId ( final String id ) { this.id = id; }

	public String getType () { return this.type; }

	public void setType ( final String type ) { this.type = type; }

	public String getName () { return this.name; }

	public void setName ( final String name ) { this.name = name; }

	public Asset getAsset () { return this.asset; }

	public void setAsset ( final Asset asset ) { this.asset = asset; }

	// Requires type to be set, because a null type throws here. For example, a type of "SOCKET"
	// gives the icon name "socket".
	public String getIconName () { return this.type.toLowerCase(); }

	// Defaults to the list icon name. Subclasses can return a different name just for map markers.
	public String getIconMarkerName () {
		return this.getIconName();
	}

	public com.google.android.gms.maps.model.BitmapDescriptor getMarkerIcon ( final Context context, boolean isSelected ) {
		return this.getMarkerIcon( context, isSelected, null );
	}

	// statusVariant is passed to withFunctionalStatus. The two-argument overload passes null.
	public com.google.android.gms.maps.model.BitmapDescriptor getMarkerIcon ( final Context context, boolean isSelected, final String statusVariant ) {
		return new InterfaceIcon( InterfaceIcon.Component.MAP_MARKER, this.getIconMarkerName() ).withSelection( isSelected ).withFunctionalStatus( statusVariant ).getBitmapDescriptor( context );
	}

	public Drawable getListIcon ( final Context context, InterfaceIcon.Availability availability ) {
		final InterfaceIcon myIcon = new InterfaceIcon( InterfaceIcon.Component.ASSETS_LIST, this.getIconName() );
		myIcon.withAvailability( availability );
		return myIcon.getDrawable( context );
	}

	public Drawable getListIcon ( final Context context ) { return new InterfaceIcon( InterfaceIcon.Component.ASSETS_LIST, this.getIconName() ).getDrawable( context ); }

	// Returns null when there is no asset. Socket builds the fragment without this check.
	public ComponentDetailFragmentInterface getDetailFragment ( final Context context ) { return this.asset != null ? SocketDetailFragment.newInstance( this, this.asset, context ) : null; }

	// Base components have no description. Socket builds one from plug and power.
	public String getDescription ( Context context ) { return ""; }

	public String getTypeName ( Context context ) { return context.getString( R.string.asset ); }

	// Returns a new empty list on each call.
	public List<Metric> getDefaultMetrics () {
		return new ArrayList<>();
	}

	// Returns a new mutable list, so a subclass can append its own metrics without affecting other
	// calls.
	public List<Metric> getHighLights ( final Context context ) {
		return new ArrayList<>();
	}

	// Created once and cached in the workflow field. Subclasses override this to create their own
	// workflow type.
	public Workflow getWorkflow () {
		if ( this.workflow == null ) {
			this.workflow = new Workflow( this );
		}
		return this.workflow;
	}

	// Returns an empty string when no asset is linked.
	public String getState () { return this.asset != null ? this.asset.getState() : ""; }

	// Always rebuilds a base Component. Socket declares its own CREATOR to restore its extra
	// fields.
	public static final Parcelable.Creator<Component> CREATOR = new Parcelable.Creator<Component>() {
		@Override
		public Component createFromParcel ( final Parcel source ) { return new Component( source ); }

		@Override
		public Component[] newArray ( final int size ) { return new Component[size]; }
	};

	public interface ComponentEvent {
		public void onComponentEvent ( Object event );
	}

	// Known asset states. Each state carries an integration id, a string resource for its title
	// and a position in lists.
	public enum State {

		IDLE( "Idle", R.string.asset_state_idle, 0 ),
		UNKNOWN( "Unknown", R.string.asset_state_unknown, 1 );

		private String intgrId;
		private int titleResource;
		private int listIndex;

		State ( final String intgrId, final int titleResource, final int listIndex ) {
			this.intgrId = intgrId;
			this.titleResource = titleResource;
			this.listIndex = listIndex;
		}

		public String getIntgrId () { return this.intgrId; }

		public String getTitleResource ( final Context context ) { return context.getResources().getString( this.titleResource ); }

		/**
		 * Scans the values in declaration order and compares without case, so "idle" returns IDLE.
		 * An unmatched or null input returns null.
		 */
		public static State getByIntgrId ( final String intgrId ) {
			for ( final State value : State.values() ) {
				if ( value.getIntgrId().equalsIgnoreCase( intgrId ) ) {
					return value;
				}
			}
			return null;
		}

		public int getListIndex () { return this.listIndex; }

	}

}
