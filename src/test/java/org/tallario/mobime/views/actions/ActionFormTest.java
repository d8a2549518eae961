/*
 * Exercises the action form that Start opens for the fleet car. The form has a checklist the app
 * fills from device state and distance, and a survey whose mandatory answers gate the submit
 * button. On submit, the answers go to the backend with the usage request. Every test reuses the
 * asset tests' open and press, so each signs in, opens the car's screen and confirms Start. The
 * tests then work on survey rows by index: 0 yes/no, 1 remarks, 2 damage, 3 picture, 4 rating, 5
 * issues. stand feeds a GPS fix to the location manager, checklist reads the rows back as
 * id=value, and answers reads the survey fields from the last operation the backend recorded.
 */
package org.tallario.mobime.views.actions;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.tallario.mobime.views.asset.AssetActionsTest.LOCATION;
import static org.tallario.mobime.views.asset.AssetActionsTest.forResult;
import static org.tallario.mobime.views.asset.AssetActionsTest.nextUsageId;
import static org.tallario.mobime.views.asset.AssetActionsTest.open;
import static org.tallario.mobime.views.asset.AssetActionsTest.press;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.R;
import org.tallario.mobime.models.actions.Start;
import org.tallario.mobime.models.form.Checklist;
import org.tallario.mobime.models.form.SurveyFieldBoolean;
import org.tallario.mobime.models.form.SurveyFieldRating;
import org.tallario.mobime.views.asset.AssetActivity;

public class ActionFormTest extends AppTestCase {

    /** The device's media store, which Android asks to scan a camera's output file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Answers every call by returning a file URI for the path it is given, under EXTRA_STREAM.
         * It is registered under the media store authority just before the picture is taken.
         */
        @Override
        public Bundle call(String method, String file, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
            return out;
        }

        /**
         * Only call returns data. The other members return true, null or zero.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Only the latitude varies between tests. The longitude stays at -9.1400, and each fix is
     * stamped with the current time.
     */
    private static void stand(double latitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(-9.1400);
        here.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** Starts the fleet car, whose Start has a CHECKIN checklist and survey. */
    private static ActionFormActivity startFleetCar(AssetActivity asset) {
        // For this car, confirming Start opens the form rather than a usage screen, and next
        // returns that form.
        press(asset, Start.class, BUTTON_POSITIVE);
        return next(asset, ActionFormActivity.class);
    }

    /** The checklist rows as "id=value". */
    private static String checklist(ActionFormActivity form) {
        StringBuilder rows = new StringBuilder();
        // Each checklist row carries its field as the view tag. A field without a value yet prints
        // as its id and an equals sign with nothing after it, as in "max_distance=", and trim
        // drops the last separator.
        for (int i = 0; i < form.mActionFormChecklist.getChildCount(); i++) {
            Checklist.Field field = (Checklist.Field) form.mActionFormChecklist.getChildAt(i).getTag();
            rows.append(field.getId()).append('=').append(field.getValue()).append(' ');
        }
        return rows.toString().trim();
    }

    /** Answers the mandatory fields: "clean" yes, and the rating. */
    private static void answer(ActionFormActivity form, float rating) {
        // Answers only the two mandatory fields: yes on the first row and the rating bar on the
        // fifth. A rating of 0 leaves the rating unanswered, which the last test uses to turn
        // submit off again.
        form.mActionFormSurvey.getChildAt(0).findViewById(R.id.yes_button).performClick();
        ((RatingBar) form.mActionFormSurvey.getChildAt(4).findViewById(R.id.ratingBar)).setRating(rating);
    }

    @Test
    public void startThroughTheCheckinFormSendsTheAnswers() throws Exception {
        stand(38.7230);
        AssetActivity asset = open(AssetActivity.class, "SOURCE", "car-fleet-1");
        ActionFormActivity form = startFleetCar(asset);
        // The form is started for a result under Start's request code.
        assertEquals(Start.REQUEST_CODE, forResult(asset, ActionFormActivity.class.getName()).requestCode);
        // The remarks are typed as "ok " with a trailing space. The sent answer below reads "ok",
        // so the text is trimmed before sending.
        answer(form, 4);
        ((TextView) form.mActionFormSurvey.getChildAt(1).findViewById(R.id.text_field)).setText("ok ");
        ((TextView) form.mActionFormSurvey.getChildAt(2).findViewById(R.id.text_field)).setText("a scratch");

        chooseWalkAndBus(form);
        // backing out of the picker keeps the choices
        form.mActionFormSurvey.getChildAt(5).performClick();
        shadowOf(form).receiveResult(forResult(form, MultipleChoiceActivity.class.getName()).intent, Activity.RESULT_CANCELED, null);

        // Registering a camera activity for the capture action lets the picture row find a camera
        // to start.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        form.mActionFormSurvey.getChildAt(3).findViewById(R.id.survey_field_picture_thumb_container).performClick();
        ShadowActivity.IntentForResult shoot = forResult(form, MediaStore.ACTION_IMAGE_CAPTURE);
        // The form chooses the output file and passes it in EXTRA_OUTPUT. The test writes an 8x8
        // JPEG there as the camera would and then reports RESULT_OK with an empty intent, so the
        // form must read the picture from its own output file.
        Uri photo = shoot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(shoot.intent, Activity.RESULT_OK, new Intent());
        drain(form);

        // Submit turns on only once the checklist and every mandatory answer pass. From latitude
        // 38.7230 the distance row gets its value of 100.
        waitFor(() -> form.mActionFormSubmitButton.isEnabled());
        assertEquals("vehicle_locked=true max_distance=100", checklist(form));
        form.mActionFormSubmitButton.performClick();
        assertEquals("us-op-1", nextUsageId(form));
        // The usage operation names slot-1 as its asset, not the car id the screen was opened
        // with.
        assertEquals("slot-1", backend.lastOperation().at("/data/relationships/asset/data/id").asText());
        // The order follows the survey rows. photo=true means a non-empty image value was sent,
        // and issues appears once per chosen option.
        assertEquals("clean=1 remarks=ok damage=a scratch photo=true rating=4 issues=walk issues=bus ", answers());
    }

    @Test
    public void aClearedRemarkLeavesSubmitOnAndARetrySendsTheSameChoices() throws Exception {
        stand(38.7230);
        ActionFormActivity form = startFleetCar(open(AssetActivity.class, "SOURCE", "car-fleet-1"));
        answer(form, 4);
        TextView remarks = form.mActionFormSurvey.getChildAt(1).findViewById(R.id.text_field);
        // Typing and then clearing the remark must still leave submit on, as the wait below shows,
        // with empty remarks sent.
        remarks.setText("ok");
        remarks.setText("");
        chooseWalkAndBus(form);
        // Lets real time pass, not just queued work, before the button is awaited.
        Thread.sleep(600);
        waitFor(() -> form.mActionFormSubmitButton.isEnabled());

        // After this call the backend refuses the next start, so both taps end in "Start failed".
        // Resetting the toasts between the taps makes the second wait see a new toast.
        backend.startUsage("u2", "car-fleet-1", false);
        form.mActionFormSubmitButton.performClick();
        waitFor(() -> "Start failed".equals(lastToast()));
        ShadowToast.reset();
        form.mActionFormSubmitButton.performClick();
        waitFor(() -> "Start failed".equals(lastToast()));
        // The retry still sends both chosen issues plus empty remarks and damage, so a failed
        // submit leaves the form's answers intact.
        assertEquals("clean=1 remarks= damage= photo=false rating=4 issues=walk issues=bus ", answers());
    }

    @Test
    public void aChecklistRowReboundToAFieldWithoutIdKeepsNothingOfTheFieldBefore() {
        Context app = RuntimeEnvironment.getApplication();
        Checklist.Field locked = new Checklist.Field(), unnamed = new Checklist.Field();
        locked.setId("vehicle_locked");
        locked.setSuccessValue("true");
        // A named field with a success value, followed by a field with no id at all.
        ActionFormChecklistAdapter adapter = new ActionFormChecklistAdapter(app, java.util.List.of(locked, unnamed));
        ActionFormChecklistAdapter.ChecklistItemViewHolder row = adapter.onCreateViewHolder(new android.widget.FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        // Rebinding the same holder to the field without an id must retag the row with that field,
        // clear the label to empty and remove the icon.
        adapter.onBindViewHolder(row, 1);
        assertEquals(unnamed, row.itemView.getTag());
        assertEquals("", row.mLabel.getText().toString());
        assertNull(row.mIcon.getDrawable());
    }

    /** Picks the first and third choices of the "issues" field. */
    private static void chooseWalkAndBus(ActionFormActivity form) {
        // Opens the picker from the sixth survey row, then builds the picker from the very intent
        // the form asked for, so it shows that field's options.
        form.mActionFormSurvey.getChildAt(5).performClick();
        ShadowActivity.IntentForResult choose = forResult(form, MultipleChoiceActivity.class.getName());
        MultipleChoiceActivity choice = Robolectric.buildActivity(MultipleChoiceActivity.class, choose.intent).setup().get();
        RecyclerView rows = (RecyclerView) choice.findViewById(R.id.multiple_choice_recycler_view);
        // Rows 0 and 2 are the first and third options. Apply puts the chosen set into the
        // picker's result intent, which is handed to the form by hand.
        rows.getChildAt(0).findViewById(R.id.multiple_choice_row_container).performClick();
        rows.getChildAt(2).findViewById(R.id.multiple_choice_row_container).performClick();
        choice.findViewById(R.id.apply_changes).performClick();
        shadowOf(form).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
    }

    /** The survey answers of the last operation sent, as "id=value "; a photo shows as whether it was sent. */
    private static String answers() {
        StringBuilder answers = new StringBuilder();
        // The JSON pointer reaches the survey field array of the last recorded request body. A
        // test that sent nothing would make lastOperation null here.
        for (JsonNode field : backend.lastOperation().at("/data/attributes/survey/fields")) {
            answers.append(field.get("id").asText()).append('=')
                    .append(field.get("type").asText().equals("image") ? !field.get("value").asText().isEmpty() : field.get("value").asText()).append(' ');
        }
        return answers.toString();
    }

    @Test
    public void aYesNoFieldWithNoValueShowsAndAnOptionalRatingKeepsItsStars() {
        Context app = RuntimeEnvironment.getApplication();
        SurveyFieldBoolean clean = new SurveyFieldBoolean();
        clean.setValue(null); // as the backend's "value": null reads
        assertNotNull(clean.getContentView(app).findViewById(R.id.yes_button));
        // A new rating field keeps the stars set on its bar: 3 stars read back as "3".
        SurveyFieldRating rating = new SurveyFieldRating();
        ((RatingBar) rating.getContentView(app).findViewById(R.id.ratingBar)).setRating(3);
        assertEquals("3", rating.getValue());
    }

    @Test
    public void deviceStatusDistanceAndMandatoryFieldsGateTheSubmit() throws Exception {
        // From latitude 38.8 the distance row stays empty, so submit stays off even with the
        // mandatory answers given.
        stand(38.8);
        // An empty grant list opens the screen without location, so the form has to ask for it.
        ActionFormActivity form = startFleetCar(open(AssetActivity.class, "SOURCE", "car-fleet-1", new String[0]));
        // The form asks for the position, and it may be had now.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Request code 1 with two grants plays the user accepting both location permissions in the
        // system dialog.
        form.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        drain(form);
        waitFor(() -> checklist(form).equals("vehicle_locked=true max_distance="));
        answer(form, 3);
        assertFalse(form.mActionFormSubmitButton.isEnabled());
        // The disabled colour is read from the background's current state drawable, to compare
        // with the colour once submit turns on.
        int disabled = ((ColorDrawable) form.mActionFormSubmitButton.getBackground().getCurrent()).getColor();

        stand(38.7231);
        // After moving next to the car, refresh reruns the checklist. The wait needs both the
        // distance value and an enabled button.
        shadowOf(form).clickMenuItem(R.id.refresh);
        waitFor(() -> checklist(form).equals("vehicle_locked=true max_distance=100") && form.mActionFormSubmitButton.isEnabled());
        assertNotEquals(disabled, ((ColorDrawable) form.mActionFormSubmitButton.getBackground().getCurrent()).getColor());

        // A rating of 0 unanswers the rating, so submit goes off. A tap then must send no
        // operation and start no screen, which is checked after a real second and an idle.
        answer(form, 0);
        assertFalse(form.mActionFormSubmitButton.isEnabled());
        form.mActionFormSubmitButton.performClick();
        Thread.sleep(1000);
        idleFor(500);
        assertNull(backend.lastOperation());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
