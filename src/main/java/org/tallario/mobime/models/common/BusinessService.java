/*
 * Catalogues the mobility services the app can show, each enum constant carrying a numeric id, two
 * integration ids used for lookups, an icon name, a title string resource and an optional operator
 * string. Enum constants are singletons, so the mutable available and selected flags are shared by
 * every part of the process that holds a constant. Parcelling writes only the integration id and
 * those two flags, then restores the flags onto the same constant. A tap goes through onClick: by
 * default it toggles selection and adds or removes the service from a ServiceFilter host, while
 * several constants override it to open a web page, another app or a ride request.
 */
package org.tallario.mobime.models.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.uber.sdk.android.core.UberSdk;
import com.uber.sdk.android.rides.RideRequestButton;
import com.uber.sdk.rides.client.SessionConfiguration;

import org.tallario.mobime.R;
import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.events.ToastEvent;
import org.tallario.mobime.interfaces.ServiceFilter;
import org.tallario.mobime.views.WebViewActivity;
import org.tallario.mobime.views.widgets.InterfaceIcon;

public enum BusinessService implements Parcelable
{
	/**
	 * Constants.MOBI_CASCAIS holds a different literal, so this comparison is false and the
	 * operator becomes the empty string rather than null.
	 */
	BIKE_PARKING(1, "BIKEPARKING", "BIKE_PARKING", "bike_parking", R.string.services_bike_parking, "conectME".equals(Constants.MOBI_CASCAIS) ? "cascaisProxima" : ""),
	BIKE_SHARING(2, "BIKESHARING", "BIKE_SHARING", "bike_sharing", R.string.services_bike_sharing, "conectME".equals(Constants.MOBI_CASCAIS) ? "cascaisProxima" : ""),
	CAR_SHARING(3, "CARSHARING", "CAR_SHARING", "car_sharing", R.string.services_car_sharing),
	EV_CHARGING(4, "EVCHARGING", "EV_CHARGING", "ev_charging", R.string.services_ev_charging),
	/**
	 * Shares the icon name of CAR_SHARING, so both show the same icon, but its usage id differs
	 * from its integration id, so the two lookups need different keys.
	 */
	FLEET_MANAGEMENT(5, "FLEETMANAGEMENT", "FLEET_ACTIVITY", "car_sharing", R.string.services_fleet_activity),
	PARKING(6, "PARKING", "PARKING", "parking", R.string.services_parking, "conectME".equals(Constants.MOBI_CASCAIS) ? "cascaisProxima" : ""),
	/**
	 * SCOTTURB_OPERATOR is a compile-time constant, so it is inlined here even though the enum's
	 * other static fields are not yet set when constants are built; the operator ends up as two
	 * values joined by a comma.
	 */
	PUBLIC_TRANSPORTATION(7, "PUBLICTRANSPORTATION", "PUBLIC_TRANSPORTATION", "bus", R.string.services_public_tranportation, "cascaisProxima," + BusinessService.SCOTTURB_OPERATOR),
	BUS(8, "BUS", "BUS", "bus", R.string.services_bus),
	POINTS_OF_INTEREST(9, "POINTSOFINTEREST", "POINTS_OF_INTEREST", "points_of_interest", R.string.services_points_of_interest),
	SIGHTSEEING_BUS(10, "SIGHTSEEING", "SIGHTSEEING_BUS", "sightseeing_bus", R.string.services_sightseeing_bus),
	SURF_BUS(11, "SURFBUS", "SURF_BUS", "surf_bus", R.string.services_surf_bus),
	UBER(12, "UBER", "UBER", "uber", R.string.services_uber)
			{
				@Override
				public void onClick(Context context, View view)
				{
					// The SDK is set up lazily on the first tap, using credentials from
					// AppConfiguration.
					if(!UberSdk.isInitialized())
					{
						UberSdk.initialize(new SessionConfiguration.Builder()
								.setClientId(AppConfiguration.getInstance().getUberId())
								.setServerToken(AppConfiguration.getInstance().getUberToken())
								.setClientSecret(AppConfiguration.getInstance().getUberSecret())
								.setEnvironment(SessionConfiguration.Environment.PRODUCTION)
								.build());
					}

					// Checked again so that an initialisation that did not take effect shows an
					// error toast instead of creating the button.
					if(UberSdk.isInitialized())
					{
						// The button is never laid out; callOnClick just runs the click listener
						// the button has.
						final RideRequestButton button = new RideRequestButton(context);
						button.callOnClick();
					}
					else
					{
						ToastEvent.show(R.string.services_uber_error);
					}
				}
			},
/**
 * These overrides replace the default selection toggle, so tapping them never changes mSelected or
 * the filters.
 */
VIA_VERDE(13, "VIAVERDE", "VIA_VERDE", "via_verde", R.string.services_via_verde)
		{
			@Override
			public void onClick(Context context, View view)
			{
				openApplicationByPackage(context, "pt.maksu.vvm");
			}
		},
	/**
	 * Opens a fixed page inside WebViewActivity through openWebViewByUrl instead of an external
	 * browser.
	 */
	AMBULANCIA(14, "AMBULANCIA", "AMBULANCIA", "ambulancia", R.string.services_ambulancia)
			{
				@Override
				public void onClick(Context context, View view)
				{
					openWebViewByUrl(context, "https://www.mobicascais.com/rede-mobi/cat/cat_29");
				}
			},
	CP(15, "CP", "CP", "cp", R.string.services_cp)
			{
				@Override
				public void onClick(Context context, View view)
				{
					openWebViewByUrl(context, "https://www.cp.pt/passageiros/pt/consultar-horarios");
				}
			},
	CARRIS(16, "CARRIS", "CARRIS", "carris", R.string.services_carris)
			{
				@Override
				public void onClick(Context context, View view)
				{
					openWebViewByUrl(context, "http://www.carris.pt/pt/carreiras/");
				}
			},
	METRO(17, "METRO", "METRO", "metro", R.string.services_metro)
			{
				@Override
				public void onClick(Context context, View view)
				{
					openWebViewByUrl(context, "http://www.metrolisboa.pt/");
				}
			},
	TAXISCASCAIS(18, "TAXISCASCAIS", "TAXISCASCAIS", "taxiscascais", R.string.services_taxiscascais)
			{
				@Override
				public void onClick(Context context, View view)
				{
					openApplicationByPackage(context, "com.autocab.taxibooker.taxiscascais.cascais");
				}
			};

	/**
	 * Holds the literal compared in the constants' operator arguments; the private constructor
	 * stops instances.
	 */
	private static class Constants
	{
		public static final String MOBI_CASCAIS = "MobiCascais";
		private Constants()
		{
			//empty
		}
	}
	/**
	 * Status strings passed to InterfaceIcon so the icon reflects whether the service is selected.
	 */
	public static final String SCOTTURB_OPERATOR = "CASCAIS_SCOTTURB";
	public static final String OFF = "off";
    public static final String ON = "on";
	public static final Creator<BusinessService> CREATOR = new Creator<BusinessService>()
	{
		@Override
		public BusinessService createFromParcel(Parcel in)
		{
			// Reads in the same order writeToParcel writes: integration id, then available, then
			// selected. It returns the shared constant and overwrites its flags.
			final BusinessService businessService = BusinessService.getByIntgrId(in.readString());
			businessService.setAvailable(in.readByte() != 0);
			businessService.setSelected(in.readByte() != 0);
			return businessService;
		}

		@Override
		public BusinessService[] newArray(int size)
		{
			return new BusinessService[size];
		}
	};
	/**
	 * Defaults to true; when false, getTitle shows the coming-soon text and the default onClick
	 * does nothing.
	 */
	public boolean available = true;
	private String mOperator;
	private int mTitleResource;
	private int mId;
	private String mUsageIntgrId;
	private String mName;
	private String mIntgrId;
	/**
	 * Starts true, so every service begins selected and its icon uses the ON status.
	 */
	private boolean mSelected = true;

	/**
	 * Leaves mOperator null, unlike the constants that pass an operator (possibly empty).
	 */
	BusinessService(int id, String intgrId, String usageIntgrId, String name, int titleResource)
	{
		this.mId = id;
		this.mIntgrId = intgrId;
		this.mUsageIntgrId = usageIntgrId;
		this.mName = name;
		this.mTitleResource = titleResource;
	}

    BusinessService(int id, String intgrId, String usageIntgrId, String name, int titleResource, String operator)
	{
		this.mId = id;
		this.mIntgrId = intgrId;
        this.mUsageIntgrId = usageIntgrId;
		this.mName = name;
		this.mTitleResource = titleResource;
		this.mOperator = operator;
	}

	/**
	 * The URL travels in the extras under WebViewActivity.TAG, which that activity reads back.
	 */
	protected void openWebViewByUrl(Context context, String url)
	{
		final Intent intent = new Intent(context, WebViewActivity.class);
		final Bundle b = new Bundle();
		b.putString(WebViewActivity.TAG, url);
		intent.putExtras(b);
		context.startActivity(intent);
	}

	protected void openApplicationByPackage(Context context, String packageName)
	{
		// Returns an intent only when the package is installed with a launchable activity.
		final Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null)
		{
			context.startActivity(intent);
		}
		else
		{
			try
			{
				// Not installed: open the package's page in a store app; if nothing handles the
				// market scheme, the catch falls back to the same page over https.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
			}
			catch (final ActivityNotFoundException anfe)
			{
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
			}
		}
	}

	/**
	 * Linear scan in declaration order, ignoring case, so "bikesharing" returns BIKE_SHARING;
	 * returns null when nothing matches.
	 */
	public static BusinessService getByIntgrId(String intgrId)
	{
		for (BusinessService businessService : BusinessService.values())
		{
			if (businessService.getIntgrId().equalsIgnoreCase(intgrId))
				return businessService;
		}

		return null;
	}

	/**
	 * Same scan against the usage ids, so "FLEET_ACTIVITY" returns FLEET_MANAGEMENT while
	 * "FLEETMANAGEMENT" does not.
	 */
	public static BusinessService getByUsageIntgrId(String intgrId)
	{
		for (BusinessService businessService : BusinessService.values())
		{
			if (businessService.getUsageIntgrId().equalsIgnoreCase(intgrId))
				return businessService;
		}

		return null;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.mIntgrId);
		dest.writeByte((byte) (available ? 1 : 0));
		dest.writeByte((byte) (mSelected ? 1 : 0));
	}

	public int getId()
	{
		return mId;
	}

	public void setId(int id)
	{
		this.mId = id;
	}

	public String getIntgrId()
	{
		return mIntgrId;
	}

	/**
	 * Changes the key that getByIntgrId and parcelling match on, for every holder of this
	 * constant.
	 */
	public void setIntgrId(String intgrId)
	{
		this.mIntgrId = intgrId;
	}

	public String getUsageIntgrId()
	{
		return mUsageIntgrId;
	}

	public void setUsageIntgrId(String usageIntgrId)
	{
		this.mUsageIntgrId = usageIntgrId;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		this.mName = name;
	}

	public int getTitleResource()
	{
		return mTitleResource;
	}

	public void setTitleResource(int titleResource)
	{
		this.mTitleResource = titleResource;
	}

	public boolean isAvailable()
	{
		return available;
	}

	public void setAvailable(boolean available)
	{
		this.available = available;
	}

	public boolean isSelected()
	{
		return mSelected;
	}

	public void setSelected(boolean selected)
	{
		this.mSelected = selected;
	}

	public String getOperator()
	{
		return mOperator;
	}

	public void setOperator(String operator)
	{
		this.mOperator = operator;
	}

	/**
	 * Unavailable services show the shared coming-soon string in place of their own title.
	 */
	public String getTitle(Context context)
	{
		final int resId = isAvailable() ? getTitleResource() : R.string.services_status_coming_soon;
		return context.getResources().getString(resId);
	}

	public Drawable getDrawable(Context context)
	{
		// The icon is looked up by mName and switched between ON and OFF from the selection flag.
		return new InterfaceIcon(InterfaceIcon.Component.SERVICES, mName).withInterfaceStatus(mSelected ? ON : OFF).getDrawable(context);
	}
	/**
	 * Same icon without a status, so it does not change with selection.
	 */
	public Drawable getExternalDrawable(Context context)
	{
		return new InterfaceIcon(InterfaceIcon.Component.SERVICES, mName).getDrawable(context);
	}

    /**
     * Default tap handling: an unavailable service ignores the tap; otherwise selection flips and,
     * if the context implements ServiceFilter, the service is added when now selected or removed
     * when now deselected.
     */
    public void onClick(Context context, View view)
    {
        if (isAvailable())
        {
            setSelected(!isSelected());
            if(context instanceof ServiceFilter)
			{
				if(isSelected())
					((ServiceFilter) context).addFilter(this);
				else
					((ServiceFilter) context).removeFilter(this);
			}
        }
    }
}
