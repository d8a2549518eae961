package org.tallario.mobime.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

import org.tallario.mobime.Foreground;
import org.tallario.mobime.MobimeApp;
import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.config.AppPreferences;
import org.tallario.mobime.events.DialogEvent;
import org.tallario.mobime.events.Event;
import org.tallario.mobime.events.PermissionRequestEvent;
import org.tallario.mobime.events.PreferenceEvent;
import org.tallario.mobime.events.ResolutionEvent;
import org.tallario.mobime.events.ServiceErrorEvent;
import org.tallario.mobime.events.ServiceExceptionEvent;
import org.tallario.mobime.events.ServiceHttpErrorEvent;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.events.ToastEvent;
import org.tallario.mobime.events.ToggleKeyboardEvent;
import org.tallario.mobime.interfaces.OnActivityResult;
import org.tallario.mobime.interfaces.OnPermissionResult;
import org.tallario.mobime.models.actions.Action;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.assets.Component;
import org.tallario.mobime.models.common.Address;
import org.tallario.mobime.models.common.Authentication;
import org.tallario.mobime.models.geofences.GeoFence;
import org.tallario.mobime.models.usages.Usage;
import org.tallario.mobime.models.users.Account;
import org.tallario.mobime.models.users.Authorization;
import org.tallario.mobime.models.users.User;
import org.tallario.mobime.services.BluetoothLeServiceManager;
import org.tallario.mobime.services.FetchAddressIntentService;
import org.tallario.mobime.services.GoogleApiHelper;
import org.tallario.mobime.views.authentication.LoginActivity;
import org.tallario.mobime.views.authentication.OptionalLoginFragment;
import org.droidparts.annotation.bus.ReceiveEvents;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * This activity is the base for the activities in the project.
 * It does event binding (See DroidParts Event Bus for further details), handles
 * the common application events and also implements shared internal app actions
 * as the logout action.
 */
public class BaseActivity extends AppCompatActivity
		implements Foreground.Listener, OnActivityResult, OnPermissionResult, org.droidparts.bus.EventReceiver {

	public static final String TAG = BaseActivity.class.getSimpleName();

	protected LayoutInflater mInflater;
	protected FragmentManager mFragmentManager;
	protected FrameLayout mLayoutContainer, mContentContainer;
	// View ids for placing the different fragments containers
	protected int mLayoutContainerId, mContentContainerId;
	protected Toast toast;
	protected GoogleApiClient mGoogleApiClient;
	protected boolean doubleBackToExitPressedOnce;

	private ArrayList<OnActivityResultListener> onActivityResultListeners = new ArrayList<>();
	private ArrayList<OnPermissionResultListener> onPermissionResultListeners = new ArrayList<>();
	private AlertDialog eventAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate, because the window is configured from it
		// there.
		setTheme(R.style.AppThemeNoActionBar);

		super.onCreate(savedInstanceState);

		// After the process is recreated the static singletons are empty, so they are restored
		// from the bundle before anything reads them. The keys must match onSaveInstanceState.
		if (savedInstanceState != null) {
			AppConfiguration.setInstance((AppConfiguration) savedInstanceState.getParcelable(AppConfiguration.BUNDLE));
			Account.setInstance((Account) savedInstanceState.getParcelable(Account.BUNDLE));
		}

		setDefaultFont();
		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFragmentManager = this.getSupportFragmentManager();
		mGoogleApiClient = MobimeApp.getGoogleApiHelper().getGoogleApiClient();
		Foreground.init(getApplication());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save application configuration (app info and available services)
		outState.putParcelable(AppConfiguration.BUNDLE, AppConfiguration.getInstance());
		// Save current account and its active organization
		outState.putParcelable(Account.BUNDLE, Account.getInstance());
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// The containers are looked up only after the layout is attached. If a layout lacks these
		// ids, the FrameLayout fields are null while the id fields are still set.
		setLayoutContainer();
		setContentContainer();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);

		setLayoutContainer();
		setContentContainer();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The Foreground listener is added here and removed in onStop, so it is registered once
		// per visible period.
		Foreground.get(this).addListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts receiving application@Event events for which the receiver is one of the event's receivers
		org.droidparts.bus.EventBus.registerAnnotatedReceiver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops receiving application@Event events for which the receiver is one of the event's receivers
		org.droidparts.bus.EventBus.unregisterAnnotatedReceiver(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		Foreground.get(this).removeListener(this);
	}

	@Override
	public void onBecameForeground() {

		if (MobimeApp.getGoogleApiHelper().isGpsEnabled()) {
			// Connect to Play Service
			MobimeApp.getGoogleApiHelper().connect();
		}
	}

	@Override
	public void onBecameBackground() {
		// Disconnect to Play Service
		MobimeApp.getGoogleApiHelper().disconnect();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Every listener gets every permission result, whatever the request code, before the
		// request codes handled here.
		if (onPermissionResultListeners.size() > 0)
			for (OnPermissionResultListener listener : onPermissionResultListeners)
				listener.onPermissionResult(requestCode, permissions, grantResults);

		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			switch (requestCode) {
				// Only grantResults[0] is checked, so for a multi-permission request a grant of
				// the first permission alone triggers the reconnect. An empty result array (a
				// cancelled request) skips this entirely. The request code must match the id used
				// when posting the PermissionRequestEvent.
				case GoogleApiHelper.REQUEST_PERMISSION_CODE:
					MobimeApp.getGoogleApiHelper().connect();
					break;
			}
	}

	@Override
	public void setOnPermissionResultListener(OnPermissionResultListener listener) {
		onPermissionResultListeners.add(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (onActivityResultListeners.size() > 0)
			for (OnActivityResultListener listener : onActivityResultListeners)
		 		listener.onActivityResult(requestCode, resultCode, data);

		switch(requestCode){
			// The request code must match the id passed to the ResolutionEvent. The named call below
			// runs for every result, but Play Services only reconnects on RESULT_OK.
			case GoogleApiHelper.RESOLUTION_CODE:
				org.droidparts.bus.EventBus.clearStickyEvents(new String[]{"EVENT_RESOLUTION"});
				if (resultCode==RESULT_OK){
					MobimeApp.getGoogleApiHelper().connect();
				}
				break;
		}
	}

	@Override
	public void setOnActivityResultListener(OnActivityResultListener listener) {
		onActivityResultListeners.add(listener);
	}

	private void setLayoutContainer() {
		mLayoutContainer = (FrameLayout) findViewById(R.id.layout_container);
		mLayoutContainerId = R.id.layout_container;
	}

	private void setContentContainer() {
		mContentContainer = (FrameLayout) findViewById(R.id.content_container);
		mContentContainerId = R.id.content_container;
	}

	@SuppressWarnings("deprecation")
	protected void addFragmentToContainer(int containerId, Fragment fragment, String tag) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(containerId, fragment, tag);
		fragmentTransaction.commit();
	}

	private void setDefaultFont() {
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/Roboto/Roboto-Medium.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build()
		);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	private void showToast(String message, int duration) {
		// The previous toast is cancelled so that toasts replace each other instead of queueing.
		if (toast != null)
			toast.cancel();

		toast = Toast.makeText(this, message, duration);
		toast.show();
	}

	protected void logout() {
		// Reset current logged account
		Account.setInstance(null);
		// Remove saved authorization refresh token from internal storage
		AppPreferences.delete(this, Authorization.SHARED_PREFERENCE_AUTH);
		// The session state is cleared before the next activity starts, so that activity never
		// sees the old account.
		org.droidparts.bus.EventBus.clearStickyEvents();
		// Disconnect to Play Service
		MobimeApp.getGoogleApiHelper().disconnect();
		// Go to LoginActivity, or MoveActivity when login is not required
		Intent intent = new Intent(this,
				AppConfiguration.getInstance().isLoginRequired() ? LoginActivity.class : MoveActivity.class);
		// CLEAR_TASK with NEW_TASK removes every activity in the task, so Back can't return to
		// screens of the logged-out account. AppConfiguration.getInstance() must be non-null here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setAction(Authentication.ACTION_LOGOUT); // with logout action
		startActivity(intent);
		// Stop device Bluetooth service if built-in Bluetooth is available
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			BluetoothLeServiceManager.getInstance(this).finish();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Only the task's root activity needs a second Back press within 2000 ms to exit. Other
		// activities close on the first press.
		if (this.isTaskRoot() && !doubleBackToExitPressedOnce) {
			this.doubleBackToExitPressedOnce = true;
			ToastEvent.show(R.string.press_again_exit);
			// The Handler uses the UI thread's looper, so the flag is reset on the same thread
			// that reads it.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		} else {
			// If the called activity supports cancel requests then cancel them before closing it
			if (this instanceof ServiceRequestEvent.RequestListener)
				((ServiceRequestEvent.RequestListener) this).onCancelRequests();

			super.onBackPressed();
		}
	}

	/*******************************************************************************************************************
	 * EVENTS
	 ******************************************************************************************************************/
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Service events
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Handles a service HTTP error event, logging out when unauthorized, and otherwise re-posts
	 * the event under the name of its ServiceRequestEvent if requested by the event
	 *
	 * @param eventName name of the received event
	 * @param data the received ServiceHttpErrorEvent
	 */
	@ReceiveEvents(name = "EVENT_SERVICE_ERROR")
	public void onServiceError(String eventName, Object data) {
		org.droidparts.bus.EventBus.clearStickyEvents(new String[]{eventName});
		ServiceHttpErrorEvent serviceHttpErrorEvent = (ServiceHttpErrorEvent) data;

		// An unauthorized response ends the session without a toast and without re-posting the
		// event.
		if ("UNAUTHORIZED".equals(serviceHttpErrorEvent.getStatus())) {
			logout();
		} else {
			if (serviceHttpErrorEvent.hasErrorMessage())
				serviceHttpErrorEvent.toastErrorMessage();
			// A non-global event is re-posted under its request's event name, so the requesting
			// screen receives it. Such an event must carry a ServiceRequestEvent.
			if (!serviceHttpErrorEvent.isGlobal())
				serviceHttpErrorEvent.postAs(serviceHttpErrorEvent.getServiceRequestEvent().getName());
		}
	}

	/**
	 * Handles a service exception event and re-posts the event under the name of its
	 * ServiceRequestEvent if requested by the event
	 *
	 * @param eventName name of the received event
	 * @param data the received ServiceExceptionEvent
	 */
	@ReceiveEvents(name = "EVENT_SERVICE_EXCEPTION")
	public void onExceptionEvent(String eventName, Object data) {
		org.droidparts.bus.EventBus.clearStickyEvents(new String[]{eventName});
		ServiceExceptionEvent serviceExceptionEvent = (ServiceExceptionEvent) data;

		if (serviceExceptionEvent.hasErrorMessage())
			serviceExceptionEvent.toastErrorMessage();
		if (!serviceExceptionEvent.isGlobal())
			serviceExceptionEvent.postAs(serviceExceptionEvent.getServiceRequestEvent().getName());
	}

	/**
	 * Handles a ToastEvent and shows it
	 *
	 * @param eventName name of the received event
	 * @param data the received ToastEvent
	 */
	@ReceiveEvents(name = "EVENT_TOAST")
	public void onToastEvent(String eventName, Object data) {
		org.droidparts.bus.EventBus.clearStickyEvents(new String[]{eventName});

		ToastEvent toastEvent = (ToastEvent) data;

		// A message id of -1 means no string resource was given, and the plain text message is
		// used instead.
		if (toastEvent.getMessageId() != -1)
			showToast(getResources().getString(toastEvent.getMessageId()), toastEvent.getDuration());
		else
			showToast(toastEvent.getMessage(), toastEvent.getDuration());
	}

	/**
	 * Handles a toggle keyboard event, which shows or hides the keyboard
	 * of the currently focused view.
	 *
	 * @param eventName name of the received event
	 * @param data the received ToggleKeyboardEvent
	 */
	@ReceiveEvents(name = "EVENT_TOGGLE_KEYBOARD")
	public void onToggleKeyboardEvent(String eventName, Object data) {
		org.droidparts.bus.EventBus.clearStickyEvents(new String[]{eventName});

		ToggleKeyboardEvent toggleKeyboardEvent = (ToggleKeyboardEvent) data;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// With no focused view the keyboard is left as it is.
		if (view != null)
			if (toggleKeyboardEvent.isEnable())
				imm.showSoftInput(view, 0);
			else
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Handles a PreferenceEvent and adds the keyed value to shared preferences.
	 *
	 * @param eventName name of the received event
	 * @param data the received PreferenceEvent
	 */
	@ReceiveEvents(name = "EVENT_SAVE_PREFERENCE")
	public void onSavePreferenceEvent(String eventName, Object data) {
		org.droidparts.bus.EventBus.clearStickyEvents(new String[]{eventName});

		PreferenceEvent preferenceEvent = (PreferenceEvent) data;
		AppPreferences.add(this, preferenceEvent.getPrefName(), preferenceEvent.getPrefValue());
	}

	/**
	 * Handles a PermissionRequestEvent and launches the corresponding request for permissions.
	 *
	 * @param eventName name of the received event
	 * @param data the received PermissionRequestEvent
	 */
	@ReceiveEvents(name = PermissionRequestEvent.EVENT_NAME)
	public void onPermissionRequestEvent(String eventName, Object data) {
		org.droidparts.bus.EventBus.clearStickyEvents(new String[]{eventName});
		PermissionRequestEvent permissionRequestEvent = (PermissionRequestEvent) data;
		android.support.v4.app.ActivityCompat.requestPermissions(this,
				permissionRequestEvent.getPermissions(),
				permissionRequestEvent.getRequestId());
	}

	@ReceiveEvents(name = "address")
	public void onAddressEvent(String eventName, Object data) {
		org.droidparts.bus.EventBus.clearStickyEvents(new String[]{eventName});
		String address = "-";
		FetchAddressIntentService.Response addressResponse = (FetchAddressIntentService.Response) data;

		// Only a SUCCESS result builds the address: thoroughfare then locality, joined with ", " and
		// lowercased. Any other result gives "-".
		if (addressResponse.result == FetchAddressIntentService.SUCCESS) {
			List<String> addrElements = new ArrayList<>();
			addrElements.add(addressResponse.address.getThoroughfare());
			addrElements.add(addressResponse.address.getLocality());
			address = Utils.concatenateStrings(addrElements, ", ").toLowerCase();
		}

		// Perform corresponding procedure with the address
		if (this instanceof Address.AddressEvent)
			((Address.AddressEvent) this).onAddressEvent(address, addressResponse.source);
	}

	/**
	 * Handles a DialogEvent and shows a dialog according to the given parameters.
	 *
	 * @param eventName name of the received event
	 * @param data the received DialogEvent
	 */
	@ReceiveEvents(name = "EVENT_DIALOG")
	public void onDialogEvent(String eventName, Object data) {
		org.droidparts.bus.EventBus.clearStickyEvents(new String[]{eventName});

		// The dialog is built from the first DialogEvent only. Later events re-show that same
		// dialog if it is hidden, and their title, message and listeners are ignored.
		if (eventAlertDialog == null) {
			DialogEvent dialogEvent = (DialogEvent) data;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			if (dialogEvent.getTitle() != 0)
				builder.setTitle(dialogEvent.getTitle());
			builder.setMessage(dialogEvent.getMessage());
			builder.setPositiveButton(dialogEvent.getPositiveText(), dialogEvent.getPositiveOnClickListener());
			builder.setNegativeButton(dialogEvent.getNegativeText(), dialogEvent.getNegativeOnClickListener());

			eventAlertDialog = builder.create();
			eventAlertDialog.show();
		} else if (!eventAlertDialog.isShowing())
			eventAlertDialog.show();

	}

	/**
	 * Handles a ResolutionEvent and launches the PendingIntent corresponding to the issued action.
	 *
	 * @param eventName name of the received event
	 * @param data the received ResolutionEvent
	 */
	@ReceiveEvents(name = "EVENT_RESOLUTION")
	public void onResolutionEvent(String eventName, Object data) {
		org.droidparts.bus.EventBus.clearStickyEvents(new String[]{eventName});
		ResolutionEvent resolutionEvent = (ResolutionEvent) data;
		try {
			resolutionEvent.getStatus().startResolutionForResult(this, resolutionEvent.getRequestId());
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This event receives all the application@Event events.
	 * It re-post the received data as a specific type event, releveling the received data
	 * to a more specialized data class (according to the emitted signal).
	 *
	 * @param eventName name of the received event
	 * @param data the received event's structure, which might be any class
	 */
	@Override
	public void onEvent(String eventName, Object data) {
		org.droidparts.bus.EventBus.clearStickyEvents(new String[]{eventName});

		try {

			// Unknown event names are ignored. A name is delivered only if this activity
			// implements the matching interface.
			switch (eventName) {

				case "EVENT_ASSET_REQUEST":

					if (this instanceof Asset.AssetEvent)
						((Asset.AssetEvent) this).onAssetEvent(data);
					break;

				case "EVENT_USAGE_REQUEST":

					if (this instanceof Usage.UsageEvent)
						((Usage.UsageEvent) this).onUsageEvent(data);
					break;

				case "EVENT_OPERATION_REQUEST":

					if (this instanceof Action.ActionEvent)
						((Action.ActionEvent) this).onActionEvent(data);
					break;

				case "EVENT_GEOFENCE":

					if (this instanceof GeoFence.GeoFenceEvent)
						((GeoFence.GeoFenceEvent) this).onGeoFenceEvent(data);
					break;

				case "EVENT_ASSET_FULL_STATUS":

					if (this instanceof Asset.AssetFullStatusEvent)
						((Asset.AssetFullStatusEvent) this).onAssetFullStatusEvent(data);
					break;

				case "EVENT_COMPONENT_REQUEST":

					if (this instanceof Component.ComponentEvent)
						((Component.ComponentEvent) this).onComponentEvent(data);
					break;
			}

		} catch (Exception e) {

			// Exceptions thrown by a handler are caught here. If the data is an Event carrying a
			// parse error message, that message is toasted.
			if (data instanceof Event) {

				Event event = (Event) data;

				if (event.hasParseErrorMessage())
					ToastEvent.show(event.getParseErrorMessage());
			}

			com.crashlytics.android.Crashlytics.log(e.toString());
			e.printStackTrace();
		}

	}

	private void showNoInternetDialog(final ServiceExceptionEvent serviceExceptionEvent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.no_internet_title);
		// With a non-cancelable dialog the user must choose either retry or close.
		builder.setCancelable(false); // Do not allow the user to cancel the dialog

		builder.setMessage(R.string.no_internet_message);

		builder.setPositiveButton(R.string.no_internet_retry, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				serviceExceptionEvent.retryServiceRequest();
			}
		});
		builder.setNegativeButton(R.string.no_internet_close, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Close finishes the activity and then ends the whole process.
				finish();
				System.exit(0);
			}
		});

		builder.create().show();
	}
	/*******************************************************************************************************************
	 * AUTHORIZATION & LOGIN
	 ******************************************************************************************************************/

	/**
	 * This method logs in a User in the application setting it as current Account user
	 * and then opens the MoveActivity.
	 *
	 * @param user to set as current Account User
	 */
	@SuppressWarnings("unchecked")
	protected void login(User user) {
		// Account.getInstance() must be non-null, because the user is set on the existing account.
		Account.getInstance().setUser(user); // set current user account
		startActivity(new Intent(this, MoveActivity.class));
		finish();
	}

	/**
	 * Authenticates the account with the provided authorization. The authorization
	 * stores the tokens required for performing further authorized requests.
	 *
	 * @param authorization tokens for further authorized requests
	 */
	@SuppressWarnings("unchecked")
	private void authenticate(Authorization authorization) {
		try {
			// The account must be authorized before the user request below, so that the request is
			// sent as an authorized call.
			Account.authenticate(authorization); // authorizes account
			// Persist authorization refresh token on internal storage
			AppPreferences.add(this, Authorization.SHARED_PREFERENCE_AUTH, authorization.getRefreshToken());
			// Load User core information
			String userId = authorization.getUserId();
			User.Request userRequest = new User.Request(userId);
			// Set TAG of the request in order to manage onCancelRequests
			userRequest.setTag(TAG);
			userRequest.call();
		} catch (Exception e) {
			handleException(e);
			com.crashlytics.android.Crashlytics.log(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Handles a ServiceErrorEvent
	 *
	 * @param event the ServiceErrorEvent to handle
	 */
	private void handleServiceError(ServiceErrorEvent event) {
		try {
			if (event instanceof ServiceHttpErrorEvent)
				handleServiceHttpErrorEvent((ServiceHttpErrorEvent) event);
			else if (event instanceof ServiceExceptionEvent)
				handleServiceExceptionEvent((ServiceExceptionEvent) event);
			else
				throw new Exception(getString(R.string.error_unknown));

		} catch (Exception e) {
			handleException(e);
		}
	}

	/**
	 * Handles a ServiceExceptionEvent
	 *
	 * @param event the ServiceExceptionEvent to handle
	 */
	private void handleServiceExceptionEvent(ServiceExceptionEvent event) throws Exception {

		String status = event.getStatus();

		// A null status throws a NullPointerException here. handleServiceError catches it and
		// handleException reports it with the generic exception_unknown message.
		if (status.equals("NO_INTERNET_CONNECTION"))
			showNoInternetDialog(event);
		else
			throw new Exception(getString(R.string.exception_unknown));

	}

	/**
	 * Handles a ServiceHttpErrorEvent
	 *
	 * @param event the ServiceHttpErrorEvent to handle
	 */
	private void handleServiceHttpErrorEvent(ServiceHttpErrorEvent event) throws Exception {
		String status = event.getStatus();

		// This method always throws. The status only chooses the message, and a null or other
		// status gives service_error.
		if (status != null && status.equals("UNAUTHORIZED"))
			throw new Exception(getString(R.string.invalid_login));
		else
			throw new Exception(getString(R.string.service_error));
	}

	/**
	 * Handles an Exception showing a toast message with the exception to the user on the
	 * OptionalLoginFragment.
	 *
	 * @param e the exception to handle
	 */
	protected void handleException(Exception e) {
		OptionalLoginFragment optionalLoginFragment = (OptionalLoginFragment)
				getSupportFragmentManager().findFragmentByTag(OptionalLoginFragment.TAG);

		// Errors are shown only while OptionalLoginFragment is visible; otherwise they pass
		// silently. A null message falls back to exception_unknown.
		if (optionalLoginFragment != null && optionalLoginFragment.isVisible()) {
			String message = e.getMessage();

			if (message != null)
				ToastEvent.show(message);
			else
				ToastEvent.show(R.string.exception_unknown);

			/* Enable back the login action control */
			optionalLoginFragment.toggleEnableLogin(true);
		}
	}

	/**
	 * Handles a AuthorizationEvent posted after a successful login request or an authorization
	 * refresh request.
	 *
	 * @param eventName name of the received event
	 * @param data the received AuthorizationEvent
	 */
	@SuppressWarnings("rawtypes")
	@ReceiveEvents(name = {Authorization.Request.EVENT_NAME, Authorization.RefreshRequest.EVENT_NAME})
	public void onAuthorizationEvent(String eventName, Object data) {
		org.droidparts.bus.EventBus.clearStickyEvents(new String[]{eventName});
		if (data instanceof Authorization)
			authenticate((Authorization) data);
		else if (data instanceof ServiceErrorEvent)
			handleServiceError((ServiceErrorEvent) data);
		else
			handleException(new IllegalArgumentException());
	}

	/**
	 * Handles a UserEvent, intended to be handled as a callback of login request.
	 *
	 * @param eventName name of the received event
	 * @param data the received UserEvent
	 */
	@ReceiveEvents(name = User.Request.EVENT_NAME)
	public void onLoginEvent(String eventName, Object data) {
		org.droidparts.bus.EventBus.clearStickyEvents(new String[]{eventName});

		if (data instanceof User) {
			OptionalLoginFragment optionalLoginFragment = (OptionalLoginFragment)
					getSupportFragmentManager().findFragmentByTag(OptionalLoginFragment.TAG);

			/* If options are displayed, updates login status, refreshes screen and hides options */
			if (optionalLoginFragment != null && optionalLoginFragment.isVisible()) {
				Account.getInstance().setUser((User) data);
				mFragmentManager.popBackStack();
				// Re-enables the login control only after the user is set, so the login can't be
				// triggered again before the account is updated.
				optionalLoginFragment.toggleEnableLogin(true);

				if (this instanceof MoveActivity)
					((MoveActivity) this).onRefresh();
			}
			/* Otherwise logs in user */
			else
				login((User) data);

		} else
			handleServiceError((ServiceErrorEvent) data);
	}

}
