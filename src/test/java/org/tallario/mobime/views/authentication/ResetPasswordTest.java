/*
 * Runs the password reset flow against the test backend: asking for a code by e-mail, entering it
 * with a new password, following a reset link through the splash screen, and the error toasts on
 * the way. The private helpers chain the screens. openReset goes from login to the reset screen,
 * requestCode submits the e-mail and leaves through the confirmation dialog back to login, and
 * alreadyHaveCode switches the reset screen to its code form. Dialogs are found by title, since
 * more than one screen may be showing one.
 */
package org.tallario.mobime.views.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.tallario.mobime.AppTestCase;
import org.tallario.mobime.MainActivity;
import org.tallario.mobime.R;
import org.tallario.mobime.views.MoveActivity;

public class ResetPasswordTest extends AppTestCase {

    private static void toast(String text) {
        // The condition only holds once the latest toast carries exactly this text, so a different
        // toast shown after it keeps the wait going.
        waitFor(() -> text.equals(lastToast()));
    }

    /** The showing dialog with this title, or null. Screens left behind keep their receivers here and may show one too. */
    private static AlertDialog dialog(String title) {
        // ShadowDialog keeps dialogs that were dismissed in this list, which is why isShowing is
        // checked as well as the title.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && title.equals(((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static void closeDialog(String title, int button) {
        // The lookup runs twice: first until a dialog with this title is showing, then again to
        // press the given button on it.
        waitFor(() -> dialog(title) != null);
        dialog(title).getButton(button).performClick();
    }

    private static Activity openReset(Activity login) {
        login.findViewById(R.id.login_recovery_password_smarttextview).performClick();
        return next(login, ResetPasswordActivity.class);
    }

    /** Asks for a code by e-mail from the login screen; returns the login screen the dialog leads to. */
    private static Activity requestCode(Activity login) {
        Activity reset = openReset(login);
        type(reset, R.id.edittext_email, "demo@example.com");
        reset.findViewById(R.id.button_reset_password_request_submit).performClick();
        // The neutral button of the confirmation is the step that leads back to the login screen,
        // which next then checks.
        closeDialog("Email sent", DialogInterface.BUTTON_NEUTRAL);
        return next(reset, LoginActivity.class);
    }

    private static Activity alreadyHaveCode(Activity login) {
        Activity reset = openReset(login);
        reset.findViewById(R.id.smarttext_already_have_code).performClick();
        // The code field appearing in the reset screen's views marks the switch to the code form.
        waitFor(() -> reset.findViewById(R.id.edittext_validation_code) != null);
        return reset;
    }

    private static void submitPasswords(Activity reset, String password, String repeat) {
        type(reset, R.id.edittext_password, password);
        type(reset, R.id.edittext_new_password_repeat, repeat);
        // The same submit button id serves both the e-mail request and the code form.
        reset.findViewById(R.id.button_reset_password_request_submit).performClick();
    }

    @Test
    public void requestedEmailMailsACodeAndLeadsToLogin() {
        requestCode(login());
        // The backend keeps the last code it mailed per address; a mailed code is expected to be 6
        // characters long.
        assertEquals(6, backend.lastResetCode("demo@example.com").length());
    }

    @Test
    public void codeAndNewPasswordAllowSignIn() {
        // requestCode returns the login screen, from which the reset screen is opened a second
        // time and switched to the code form.
        Activity login = requestCode(login());
        Activity reset = alreadyHaveCode(login);
        type(reset, R.id.edittext_validation_code, backend.lastResetCode("demo@example.com"));
        submitPasswords(reset, "secret9", "secret9");
        closeDialog("Password changed", DialogInterface.BUTTON_POSITIVE);
        login = next(reset, LoginActivity.class);
        type(login, R.id.login_username_smartedittext, "demo");
        type(login, R.id.login_password_smartedittext, "secret9");
        login.findViewById(R.id.login_submit_button).performClick();
        // Reaching the map screen with the new password shows the reset changed the password the
        // backend accepts.
        next(login, MoveActivity.class);
    }

    @Test
    public void resetLinkOpensTheFormWithItsCode() {
        requestCode(login());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobime.tallario.org/reset/" + backend.lastResetCode("demo@example.com")));
        // The manifest must route this https link to MainActivity, the splash screen, which then
        // forwards to the reset screen.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, link).create().get();
        Activity reset = next(splash, ResetPasswordActivity.class);
        // The code already came with the link, so its field's container is gone and only the two
        // passwords are submitted.
        assertEquals(View.GONE, reset.findViewById(R.id.ll_validation_code_container).getVisibility());
        submitPasswords(reset, "secret9", "secret9");
        closeDialog("Password changed", DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void badEmailsAreRejected() {
        Activity reset = openReset(login());
        // The first submit goes out with the e-mail field left empty.
        reset.findViewById(R.id.button_reset_password_request_submit).performClick();
        toast("Invalid email");
        type(reset, R.id.edittext_email, "nobody@example.com");
        reset.findViewById(R.id.button_reset_password_request_submit).performClick();
        toast("Could not send the email");
        // An unknown address gets no stored code and no confirmation dialog.
        assertNull(backend.lastResetCode("nobody@example.com"));
        assertNull(dialog("Email sent"));
    }

    @Test
    public void codeFormChecksCodeAndPasswordsAndTakesACorrectedCode() {
        Activity reset = alreadyHaveCode(requestCode(login()));
        // The checks run in order: no code, then a code with mismatched passwords, then a code the
        // backend refuses with matching passwords. Each is refused with its own toast. The issued
        // code is then accepted on the same form, so an earlier refusal does not block a corrected
        // code.
        submitPasswords(reset, "secret9", "secret9");
        toast("Enter the reset code");
        // The test relies on this code being refused by the backend, which the "Could not set the
        // password" toast confirms.
        type(reset, R.id.edittext_validation_code, "123456");
        submitPasswords(reset, "secret9", "secret8");
        toast("The passwords don't match");
        submitPasswords(reset, "secret9", "secret9");
        toast("Could not set the password");
        assertNull(dialog("Password changed"));
        type(reset, R.id.edittext_validation_code, backend.lastResetCode("demo@example.com"));
        submitPasswords(reset, "secret9", "secret9");
        closeDialog("Password changed", DialogInterface.BUTTON_POSITIVE);
    }
}
