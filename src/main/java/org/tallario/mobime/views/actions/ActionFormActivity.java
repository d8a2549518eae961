/*
 * Shows the checklist and survey that an asset defines for one action type, keeps a submit button
 * enabled only while both are satisfied, and then runs the action. onCreate reads the action and
 * type from the intent, picks the asset and builds both views. onStart leads to onRefresh, which
 * fetches geofences, the asset and its full status as the checklist needs. Results come back
 * through bus callbacks registered only between onResume and onPause, in the chain
 * onGeoFenceEvent, requestAsset, onAssetEvent, requestAssetStatus, onAssetFullStatusEvent. Each
 * step fills checklist values and revalidates, and mFlagSubmitForm, set by the submit click, makes
 * the chain end in submitActionForm.
 */
package org.tallario.mobime.views.actions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.droidparts.annotation.bus.ReceiveEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tallario.mobime.MobimeApp;
import org.tallario.mobime.R;
import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.events.ServiceHttpErrorEvent;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.events.ToastEvent;
import org.tallario.mobime.interfaces.OnActivityResult;
import org.tallario.mobime.interfaces.RefreshableActivity;
import org.tallario.mobime.models.actions.Action;
import org.tallario.mobime.models.actions.BookingCheckin;
import org.tallario.mobime.models.actions.Checkout;
import org.tallario.mobime.models.actions.Start;
import org.tallario.mobime.models.assets.Asset;
import org.tallario.mobime.models.form.Checklist;
import org.tallario.mobime.models.form.Survey;
import org.tallario.mobime.models.form.SurveyField;
import org.tallario.mobime.models.form.SurveyFieldMultiSelect;
import org.tallario.mobime.models.geofences.GeoFence;
import org.tallario.mobime.services.GoogleApiHelper;
import org.tallario.mobime.views.AppBarActivity;
import org.tallario.mobime.views.loader.Loader;
import org.tallario.mobime.views.usage.UsageActivity;
import org.tallario.mobime.views.widgets.SmartTextView;
import org.tallario.mobime.webservices.QueryMap;

@SuppressWarnings("ConstantConditions")
public class ActionFormActivity extends AppBarActivity implements View.OnClickListener,
        ServiceRequestEvent.RequestListener, RefreshableActivity, Action.ActionEvent, Asset.AssetEvent,
        Asset.AssetFullStatusEvent, SurveyField.OnSubmitListener, GeoFence.GeoFenceEvent {

	/**
	 * Used as the tag on the asset and status requests built here.
	 */
	public static final String TAG = ActionFormActivity.class.getSimpleName();
	/**
	 * Keys shared by the launching intent and the saved state; onCreate sets up nothing unless
	 * both ACTION and ACTION_TYPE extras are present.
	 */
	public static final String ACTION_TYPE = "ACTION_TYPE";
	public static final String ACTION = "ACTION";
	public static final String ASSET = "ASSET";

	/**
	 * Wraps the content view; switched on while a request is in flight and off when its callback
	 * arrives.
	 */
	private Loader mLoader;

	/**
	 * Asset whose checklists and surveys are shown; onAssetEvent replaces it with freshly fetched
	 * data.
	 */
	private Asset mAsset;

	@BindView(R.id.action_form_checklist_container)
	public LinearLayout mActionFormChecklistContainer;

	@BindView(R.id.action_form_survey_container)
	public LinearLayout mActionFormSurveyContainer;

	@BindView(R.id.action_form_checklist)
	public RecyclerView mActionFormChecklist;

	@BindView(R.id.action_form_survey)
	public LinearLayout mActionFormSurvey;

	@BindView(R.id.action_form_checklist_title)
	public SmartTextView mActionFormChecklistTitle;

	@BindView(R.id.action_form_survey_title)
	public SmartTextView mActionFormSurveyTitle;

	@BindView(R.id.action_form_checklist_subtitle)
	public SmartTextView mActionFormChecklistSubtitle;

	@BindView(R.id.action_form_submit_button_label)
	public SmartTextView mActionFormSubmitButtonLabel;

	@BindView(R.id.action_form_submit_button)
	public LinearLayout mActionFormSubmitButton;

	private ActionFormChecklistAdapter mActionFormChecklistAdapter;

	private String mActionType;

	private Action mAction;

	/**
	 * Multi-select fields of the shown survey, from setSurvey; replicateFields reads their answers
	 * at submission.
	 */
	private List<SurveyFieldMultiSelect> mMultiSurveys;
	/**
	 * Copy of the survey that replicateFields refills before each submit and that executeAction
	 * receives, kept apart from the on-screen fields.
	 */
	private Survey mSubmitionSurvey;
	/**
	 * Built once and reused; requestAssetStatus skips a call while this one is pending.
	 */
	private Asset.FullStatus mAssetFullStatusRequest;
	/**
	 * Set by the submit click so the asset and status callbacks carry on to submission; cleared
	 * after submitting, after a status result and on refresh.
	 */
	private boolean mFlagSubmitForm = false;

	/**
	 * Mandatory survey fields still without an answer, keyed by field id; submit stays disabled
	 * until this is empty.
	 */
	private Map<String, SurveyField> mMandatorySurveyFields = new HashMap<>();
	/**
	 * Fields of the checklist matching the action type; their values come from the status response
	 * or from the distance and geofence checks.
	 */
	private List<Checklist.Field> currentCheckListFields = new ArrayList<>();
	private Asset.Request mAssetRequest;
	/**
	 * Starts empty and is replaced only by a list event, so onRefreshActions asks for geofences
	 * only while none are known.
	 */
	private List<GeoFence> mGeofences = new ArrayList<>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		setAppBarTitle(getString(R.string.action_form_survey_bar_title));

		final Intent intent = getIntent();
		if (intent != null && intent.hasExtra(ACTION) && intent.hasExtra(ACTION_TYPE)) {
			mAction = intent.getParcelableExtra(ACTION);
			mActionType = intent.getStringExtra(ACTION_TYPE);

			// A usage's parent asset wins over the action's own asset, and the choice is written
			// back so action and form agree; the action stays unconfirmed until submitActionForm.
			mAsset = (mAction.getUsage() != null) ? mAction.getUsage().getParentAsset() : mAction.getAsset();
			mAction.setAsset(mAsset);
			mAction.setConfirmed(false);

			// Both read mAsset and mActionType, which must be set first; with no match the
			// container's visibility is left unchanged.
			setChecklist();
			setSurvey();
		}
	}

	private void setContentView() {
		//wrap layout with loader
		final View rootView = mInflater.inflate(R.layout.activity_actionform, mContentContainer);
		mLoader = new Loader(this, rootView, true);

		// Binding must happen before the fields are used below, or they are still null.
		ButterKnife.bind(this, rootView);

		mActionFormSubmitButtonLabel.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
		mActionFormSubmitButton.setOnClickListener(this);
		mActionFormChecklistContainer.setOnClickListener(this);
		mActionFormSurveyContainer.setOnClickListener(this);

		// Submit starts disabled; validateActionForm is the only place that enables it.
		toggleLayoutEnable(mActionFormSubmitButton, false);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putParcelable(ACTION, mAction);
		savedInstanceState.putString(ACTION_TYPE, mActionType);
		savedInstanceState.putParcelable(ASSET, mAsset);
	}

	@Override
	protected void onStart() {
		super.onStart();
		toggleDrawerState(false);
		// The listener is set before refreshing so a return from the location resolution screen
		// reruns onRefreshActions.
		setLocationResolutionResult();
		onRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so these callbacks run only while the activity
		// is resumed.
		org.droidparts.bus.EventBus.registerReceiver(this, Asset.FullStatus.EVENT_NAME, Action.Request.EVENT_NAME, GeoFence.Request.EVENT_NAME,
				Asset.Request.EVENT_NAME);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mAction = savedInstanceState.getParcelable(ACTION);
		mActionType = savedInstanceState.getString(ACTION_TYPE);
		mAsset = savedInstanceState.getParcelable(ASSET);
	}

	@Override
	protected void onPause() {
		super.onPause();
		org.droidparts.bus.EventBus.unregisterReceiver(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onCancelRequests();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onCancelRequests();
			// Up navigation reports a cancelled result with an empty intent before finishing.
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	///GOOGLE INFO
	@Override
	public void onRefresh() {
		// With GPS on the checklist refresh runs now; otherwise a location is requested and
		// onLocationEvent calls back here when it arrives.
		if (MobimeApp.getGoogleApiHelper().isGpsEnabled()) {
			onRefreshActions();
		} else {
			MobimeApp.getGoogleApiHelper().getAsyncCurrentLocation();
		}
	}

	private boolean shouldRequestGeofences() {
		// True as soon as one field carries the inside-geofence id.
		for (Checklist.Field field : currentCheckListFields) {
			if (Checklist.Field.Type.IS_INSIDE_GEOFENCE.getIntgrId().equals(field.getId())) {
				return true;
			}
		}
		return false;
	}

	private boolean shouldRequestAssetStatus() {
		// Max-distance and geofence fields get their values from validateFieldWithExtraValidation;
		// any other field needs the full status response.
		for (Checklist.Field field : currentCheckListFields) {
			if (!Checklist.Field.Type.MAX_DISTANCE.getIntgrId().equals(field.getId())
					&& !Checklist.Field.Type.IS_INSIDE_GEOFENCE.getIntgrId().equals(field.getId())) {
				return true;
			}
		}
		return false;
	}

	private void requestForChecklistUpdate() {
		// With only those two kinds of fields the form is validated at once and the list redrawn;
		// otherwise validation waits for onAssetFullStatusEvent.
		if (!shouldRequestAssetStatus()) {
			validateActionForm();
			if (mActionFormChecklistAdapter != null) {
				mActionFormChecklistAdapter.setItems(currentCheckListFields);
			}
		} else {
			requestAssetStatus();
		}
	}

	public void requestGeoFences() {
		// Without configured geofences nothing is requested here.
		if (AppConfiguration.getInstance().hasGeofences()) {
			GeoFence.Request request = new GeoFence.Request<>();
			request.setTag(ActionFormActivity.TAG);
			request.setErrorMessage(R.string.request_geofences_error);
			request.setParseErrorMessage(R.string.request_geofences_parse_error);
			request.call();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onGeoFenceEvent(Object event) {
		// A non-list event keeps the earlier geofences, yet the asset is requested in either case.
		if (event instanceof ArrayList<?>) {
			mGeofences = (ArrayList<GeoFence>) event;
		}
		requestAsset();
	}

	// The position asked for in onRefresh comes back under GoogleApiHelper's event name.
	@ReceiveEvents(name = GoogleApiHelper.EVENT_NAME)
	public void onLocationEvent(String eventName, Object data) {
		onRefresh();
	}

	@Override
	public void onCancelRequests() {
		// Runs before each new refresh and when leaving, and hides the loader with the requests.
		ServiceRequestEvent.cancelAllRequests();
		mLoader.dismiss();
	}

	private void toggleLayoutEnable(ViewGroup layout, boolean enabled) {
		// Nested groups are walked recursively, so every descendant of the layout follows the same
		// state, not only direct children.
		layout.setEnabled(enabled);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof ViewGroup) {
				toggleLayoutEnable((ViewGroup) layout.getChildAt(i), enabled);
			} else if (layout.getChildAt(i) instanceof View) {
				layout.getChildAt(i).setEnabled(enabled);
			}
		}
	}

	private void setChecklist() {
		// Only the first checklist whose type equals the action type is used; a later call reuses
		// the adapter and swaps its items.
		for (Checklist checklist : mAsset.getChecklists()) {
			if (checklist.getType().equals(mActionType)) {
				mActionFormChecklistContainer.setVisibility(View.VISIBLE);
				mActionFormChecklistTitle.setTypeface("fonts/Roboto/Roboto-Bold.ttf");
				mActionFormChecklistSubtitle.setTypeface("fonts/Roboto/Roboto-Light.ttf");
				if (mActionFormChecklistAdapter == null) {
					currentCheckListFields = checklist.getFields();
					mActionFormChecklistAdapter = new ActionFormChecklistAdapter(this, currentCheckListFields);
					mActionFormChecklist.setAdapter(mActionFormChecklistAdapter);
					mActionFormChecklist.setLayoutManager(new LinearLayoutManager(this));
				} else {
					currentCheckListFields = checklist.getFields();
					mActionFormChecklistAdapter.setItems(currentCheckListFields);
				}
				break;
			}
		}
	}

	private void setSurvey() {
		for (Survey survey : mAsset.getSurveys()) {
			// Only the first matching survey is shown. Every mandatory field starts as unanswered,
			// whatever value it holds, until onSurveyFieldSubmit removes it.
			if (survey.getType().equals(mActionType)) {
				mActionFormSurveyContainer.setVisibility(View.VISIBLE);
				mActionFormSurveyTitle.setTypeface("fonts/Roboto/Roboto-Bold.ttf");
				mAction.setSurvey(survey);
				mSubmitionSurvey = Survey.copy(mAction.getSurvey());
				mMultiSurveys = getMultiChoiceSurveys(mAction.getSurvey().getFields());
				// Null fields are skipped; every other field reports edits through
				// onSurveyFieldSubmit.
				for (final SurveyField field : survey.getFields()) {
					if (field != null) {
						field.setOnSubmitListener(this);
						if (field.isMandatory()) {
							mMandatorySurveyFields.put(field.getId(), field);
						}
						mActionFormSurvey.addView(field.getContentView(this));
					}
				}
				break;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void requestAssetStatus() {
		// Nothing is requested for an asset with an empty id, and a pending call returns early so
		// the loader is only switched on for a call actually made.
		if (!TextUtils.isEmpty(mAsset.getId())) {
			if (mAssetFullStatusRequest == null) {
				mAssetFullStatusRequest = new Asset.FullStatus(mAsset.getId());
				mAssetFullStatusRequest.setTag(TAG);
				mAssetFullStatusRequest.setErrorMessage(R.string.request_asset_error);
				mAssetFullStatusRequest.setParseErrorMessage(R.string.request_asset_parse_error);
			} else if (mAssetFullStatusRequest.isPending()) {
				return;
			}
			mAssetFullStatusRequest.call();
			mLoader.toggleServiceLoader(true);
		}
	}

	private boolean isCheckListValid() {
		Boolean isValid = true;
		// An empty checklist counts as valid, and returning here also skips the adapter call below
		// when no checklist was set up.
		if (currentCheckListFields.isEmpty()) {
			return true;
		}
		for (Checklist.Field field : currentCheckListFields) {
			if (!Checklist.Field.Type.MAX_DISTANCE.getIntgrId().equals(field.getId())
					&& !Checklist.Field.Type.IS_INSIDE_GEOFENCE.getIntgrId().equals(field.getId())) {
				// A status-backed field passes only when its value equals its success value. The
				// loop never exits early because the extra checks write values the list must show.
				if (!field.getSuccessValue().equals(field.getValue())) {
					isValid = false;
				}
			} else {
				if (!validateFieldWithExtraValidation(field)) {
					isValid = false;
				}
			}
		}
		// Redraws the list so values written during validation appear.
		mActionFormChecklistAdapter.notifyDataSetChanged();
		return isValid;
	}

	private boolean validateFieldWithExtraValidation(Checklist.Field field) {
		boolean isValid = false;
		// An unknown id maps to a null type and fails; known types other than the two handled here
		// pass.
		final Checklist.Field.Type validationType = Checklist.Field.Type.getByIntgrId(field.getId());
		if (validationType != null) {
			switch (validationType) {
				case MAX_DISTANCE:
					// The success value holds the limit as an integer string, so "500" gives
					// withDistanceValidation(500); a non-numeric value throws
					// NumberFormatException.
					mAction.withDistanceValidation(Integer.parseInt(field.getSuccessValue()));
					// A checkout with its own checkout asset is measured against that asset,
					// otherwise the default check runs.
					if (mAction instanceof Checkout && ((Checkout) mAction).getCheckoutAsset() != null) {
						isValid = mAction.checkUserDistance(this, ((Checkout) mAction).getCheckoutAsset());
					} else {
						isValid = mAction.checkUserDistance(this);
					}
					// A pass writes the success value and a failure clears it, so the shown value
					// follows the latest check.
					if (isValid) {
						field.setValue(field.getSuccessValue());
					} else {
						field.setValue("");
					}
					break;
				case IS_INSIDE_GEOFENCE:
					isValid = mAction.checkIfAssetIsInsideGeofence(this, mGeofences);
					if (isValid) {
						field.setValue(field.getSuccessValue());
					} else {
						field.setValue("");
					}
					break;
				default:
					isValid = true;
					break;
			}
		}
		return isValid;
	}

	private boolean validateActionForm() {
		boolean result = true;
		// isCheckListValid always runs first, with its side effects; submit is enabled only if it
		// passes and no mandatory survey field is unanswered.
		if (isCheckListValid() && mMandatorySurveyFields.isEmpty()) {
			mActionFormSubmitButton.setEnabled(true);
			toggleLayoutEnable(mActionFormSubmitButton, true);
		} else {
			mActionFormSubmitButton.setEnabled(false);
			toggleLayoutEnable(mActionFormSubmitButton, false);
			result = false;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		// The two containers share this listener but only the submit button has a case, so their
		// clicks just hide the keyboard.
		switch (v.getId()) {
			case R.id.action_form_submit_button:
				// Set before any request so the callbacks know this round should submit.
				mFlagSubmitForm = true;
				// Geofence checks need fresh asset data, so submission goes through onAssetEvent;
				// with only distance fields the form is checked and sent now; otherwise
				// onAssetFullStatusEvent submits after the status arrives.
				if (shouldRequestGeofences()) {
					requestAsset();
				} else if (!shouldRequestAssetStatus()) {
					if (validateActionForm()) {
						submitActionForm();
					}
				} else {
					requestAssetStatus();
				}
				break;
		}
	}

	/**
	 * Each non-empty multi-select value is split on "; " into one entry per choice. For example
	 * "A; B; C" adds two clones, and three entries then get the same id and type with values "A",
	 * "B" and "C". Entries are filled in list order. The multi-select entries are copies, so the
	 * on-screen fields keep their answers for a later submit.
	 */
	private void replicateFields() {
		List<String[]> tempStrings = new ArrayList<>();
		List<String> tempType = new ArrayList<>();
		List<String> tempId = new ArrayList<>();
		List<SurveyField> tempFields = new ArrayList<>();

		for (SurveyField field : mAction.getSurvey().getFields()) {
			// Fields that are not multi-select are shared with the action's survey, not copied.
			tempFields.add(field instanceof SurveyFieldMultiSelect ? (SurveyField) ((SurveyFieldMultiSelect) field).cloneField() : field);
		}

		if (mMultiSurveys != null) {
			for (SurveyFieldMultiSelect field : mMultiSurveys) {
				if (!field.getValue().equals("")) {
					tempStrings.add(field.getValue().split(MultipleChoiceActivity.CHOICES_SEPARATOR));
					tempType.add(field.getType());
					tempId.add(field.getId());
				}
			}
		}

		if (!tempStrings.isEmpty()) {
			for (int i = 0; i < tempStrings.size(); i++) {
				// Each answer adds one clone fewer than its number of choices, since its own entry
				// already gives one slot; extra clones come from the survey's first multi-select
				// field and are overwritten below.
				for (int j = 0; j < tempStrings.get(i).length - 1; j++) {
					SurveyFieldMultiSelect copy = (SurveyFieldMultiSelect) getMultiChoiceSurveys
							(mAction.getSurvey().getFields()).get(0).cloneField();
					tempFields.add(copy);
				}
			}
		} else {
			// When no multi-select field has an answer, every multi-select entry is dropped from
			// the submission.
			for (SurveyFieldMultiSelect field : getMultiChoiceSurveys(tempFields)) {
				tempFields.remove(field);
			}
		}

		// The submission survey is refilled from scratch on each call, so repeated submits do not
		// pile up copies.
		mSubmitionSurvey.getFields().clear();
		mSubmitionSurvey.getFields().addAll(tempFields);
		List<SurveyFieldMultiSelect> submitMultiSurvey = getMultiChoiceSurveys(mSubmitionSurvey.getFields());
		int count = 0;
		// A running index walks the multi-select entries in order, so answers "A; B" and "C" fill
		// three slots: two with the first field's id, one with the second's.
		for (int i = 0; i < tempStrings.size(); i++) {
			for (int j = 0; j < tempStrings.get(i).length; j++) {
				submitMultiSurvey.get(count).setId(tempId.get(i));
				submitMultiSurvey.get(count).setType(tempType.get(i));
				submitMultiSurvey.get(count).setValue(tempStrings.get(i)[j]);
				count++;
			}
		}
	}

	public List<SurveyFieldMultiSelect> getMultiChoiceSurveys(List<SurveyField> surveys) {
		// Keeps list order in a new list, so later changes to the argument list do not alter the
		// result.
		final List<SurveyFieldMultiSelect> result = new ArrayList<>();
		for (SurveyField field : surveys) {
			if (field instanceof SurveyFieldMultiSelect) {
				result.add((SurveyFieldMultiSelect) field);
			}
		}
		return result;
	}


	@Override
	public void onSurveyFieldSubmit(SurveyField field) {
		// An answered field leaves the pending set and a cleared mandatory one returns to it;
		// optional fields never enter it.
		if (field.hasValue()) {
			mMandatorySurveyFields.remove(field.getId());
		} else if (field.isMandatory()) {
			mMandatorySurveyFields.put(field.getId(), field);
		}
		validateActionForm();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAssetFullStatusEvent(Object event) {
		if (event != null && !currentCheckListFields.isEmpty()) {
			// Values are matched to checklist fields by field id; an id missing from the map keeps
			// its old value.
			final HashMap<String, String> eventMap = ((HashMap<String, String>) event);
			for (Checklist.Field field : currentCheckListFields) {
				final String tempValue = eventMap.get(field.getId());
				if (tempValue != null) {
					field.setValue(tempValue);
				}
			}

			// Submission follows only when validation passes and a submit click started this
			// round; otherwise the loader is just hidden.
			if (validateActionForm() && mFlagSubmitForm) {
				submitActionForm();
			} else {
				mLoader.toggleServiceLoader(false);
			}
		} else {
			// A null event or empty checklist clears every value, so status-backed fields fail
			// until a later response.
			for (Checklist.Field i : currentCheckListFields) {
				i.setValue("");
			}
			mLoader.toggleServiceLoader(false);
		}
		// Validates again on every path, then clears the flag so a later status result alone does
		// not submit.
		validateActionForm();
		mFlagSubmitForm = false;
		if (mActionFormChecklistAdapter != null) {
			mActionFormChecklistAdapter.setItems(currentCheckListFields);
		}
	}

	/**
	 * Submits the current action together with the filled survey.
	 */
	public void submitActionForm() {
		// Without a survey on the action, mSubmitionSurvey is passed on unchanged.
		if (mAction.getSurvey() != null) {
			replicateFields();
		}
		// Other pending requests are cancelled before the action runs, and the loader stays on
		// until onActionEvent.
		ServiceRequestEvent.cancelAllRequests();
		mLoader.toggleServiceLoader(true);

		// A checkout with its own checkout asset runs against that asset; otherwise the form's
		// asset is used.
		final Asset actionAsset = mAction instanceof Checkout && ((Checkout) mAction).getCheckoutAsset() != null
				? ((Checkout) mAction).getCheckoutAsset() : mAsset;

		mAction.setAsset(actionAsset);
		mAction.setConfirmed(true);
		mAction.setActionFormSubmitted(true);
		mAction.executeAction(this, mSubmitionSurvey);
		mFlagSubmitForm = false;
	}

	@Override
	public void onActionEvent(Object event) {
		// The loader is hidden for every event, whatever its kind.
		mLoader.toggleServiceLoader(false);
		if (event instanceof Action) {
			final Action action = (Action) event;
			final String actionTitle = getString(action.getTitleResource());
			if (action.isSuccess()) {
				ToastEvent.show(getString(action.getSuccessMessage(), actionTitle));
				String usageId = null;
				final Intent intent = new Intent(this, UsageActivity.class);
				// Booking check-in and start take the new usage id from the result, checkout from
				// the form's usage; any other action opens UsageActivity with a null id.
				if (action instanceof BookingCheckin || action instanceof Start) {
					usageId = action.getUsageId();
				} else if (action instanceof Checkout) {
					usageId = mAction.getUsage().getId();
				}
				intent.putExtra(UsageActivity.EXTRA_NEW_USAGE, true);
				intent.putExtra(UsageActivity.EXTRA_USAGE_ID, usageId);
				// NEW_TASK with CLEAR_TASK replaces the whole task, so back navigation cannot
				// return to this form.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} else if (!action.isCanceled()) {
				ToastEvent.show(getString(action.getErrorMessage(), actionTitle));
			}
		} else if (event instanceof ServiceHttpErrorEvent) {
			// An HTTP error puts the form's asset back on the action, undoing a checkout asset set
			// at submission, and reruns the refresh.
			mAction.setAsset(mAsset);
			onRefresh();
		}
	}

	private void requestAsset() {
		// Built once with its includes and state filter; later calls cancel a pending call and
		// retarget the request to the current asset id.
		if (mAssetRequest == null) {
			mAssetRequest = new Asset.Request<>(mAsset.getId());
			mAssetRequest.setTag(TAG);
			QueryMap queryMap = new QueryMap.Builder()
					.addInclude("metric")
					.addInclude("asset")
					.addInclude("checklists")
					.addInclude("surveys")
					.addFilter("state", "[-1,3,4,7]")
					.build();
			mAssetRequest.setQueryMap(queryMap);
		} else {
			if (mAssetRequest.isPending()) {
				mAssetRequest.cancel();
			}
			mAssetRequest.setId(mAsset.getId());
		}
		mLoader.toggleServiceLoader(true);
		mAssetRequest.call();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAssetEvent(Object event) {
		mLoader.toggleServiceLoader(false);
		// The fresh asset replaces both the form's and the action's.
		mAsset = (Asset) event;
		mAction.setAsset(mAsset);
		// Validation runs every time for the display; submission happens only in a submit round,
		// at once when no status values are needed, else after the status request.
		boolean result = validateActionForm();
		if (!shouldRequestAssetStatus() && mFlagSubmitForm) {
			if (result) {
				submitActionForm();
			}
		} else if (mFlagSubmitForm) {
			requestAssetStatus();
		}
	}

	private void setLocationResolutionResult() {
		setOnActivityResultListener(new OnActivityResult.OnActivityResultListener() {
			@Override
			public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
				// Only the location resolution request code triggers the checklist refresh.
				if (requestCode == GoogleApiHelper.RESOLUTION_CODE) {
					onRefreshActions();
				}
			}
		});
	}

	private void onRefreshActions() {
		// A refresh starts a round that does not submit, and does nothing when the asset has no
		// checklist for this action type.
		mFlagSubmitForm = false;
		if (mAsset.hasChecklistType(mActionType)) {
			onCancelRequests();
			requestForChecklistUpdate();
			// With no known geofences they are fetched first and their event then requests the
			// asset; known ones go straight to requestAsset.
			if (shouldRequestGeofences()) {
				if (mGeofences != null && mGeofences.isEmpty()) {
					requestGeoFences();
				} else {
					requestAsset();
				}
			}
		}
	}

}
