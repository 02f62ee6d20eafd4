/*
 * Drives the account screens through their views as a user would. type fills fields, clicks
 * trigger server calls, and waitUntil pumps the main looper until the asynchronous answer lands.
 * Outcomes are read from what the screen shows (error labels, enabled buttons, a toast bar,
 * dialogs, finished activities) and from the profile that BMAppManager stores. Several tests
 * create their account with BMDradenoManager.signUp, which also signs in, so the screen under test
 * starts with a user signed in.
 */
package com.dradeno.groovo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.TestServers;

/**
 * Sign up, sign in, sign out, the settings pages and the profile edit, as a user does them,
 * against the replacement server. The server keeps its accounts across the tests, so each test
 * uses its own names.
 */
@RunWith(RobolectricTestRunner.class)
public class BMAccountActivitiesTest {
    @BeforeClass
    public static void startServer() throws IOException {
        TestServers.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServers.stop();
    }

    /** Focus the field, then type: the screens check the field that has the focus. */
    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        // The focus is set on the activity's shadow as well as on the view, so the screen finds
        // this field when it asks the activity for its focus.
        shadowOf(activity).setCurrentFocus(field);
        // The text is set last, so whatever reacts to the change sees this field already focused.
        field.setText(text);
    }

    /** The screens call the server on a background task and answer on the main thread. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 s of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Fails the test on timeout instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round first runs pending main-thread work, where the answers arrive, then
            // sleeps 20 ms so the background task can move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void signUpRefusesABadNameThenTakesAGoodOne() throws Exception {
        BMSignUpActivity signUp = Robolectric.buildActivity(BMSignUpActivity.class).setup().get();
        View save = signUp.findViewById(R.id.su_saveBtn);
        type(signUp, R.id.email_ev, "nora@example.com");
        type(signUp, R.id.pw_ev, "secret12");
        // This name contains a space and a '!'; the screen must show the error label and keep save
        // disabled.
        type(signUp, R.id.username_ev, "nora kim!");

        assertEquals(View.VISIBLE, signUp.findViewById(R.id.username_error_tv).getVisibility());
        assertFalse(save.isEnabled());

        // A name with a dot is accepted, and the save button becomes enabled again.
        type(signUp, R.id.username_ev, "nora.kim");
        assertTrue(save.isEnabled());
        save.performClick();
        // The screen finishes only after the server has taken the sign-up, and the stored profile
        // then carries the new name.
        waitUntil(signUp::isFinishing);
        assertEquals("nora.kim", BMAppManager.getInstance().getProfile().name);
    }

    @Test
    public void takenNameShowsTheServersAnswerAndStaysToRetry() throws Exception {
        // The name is taken first, then the user signs out so the screen opens with no one signed
        // in.
        BMDradenoManager.getInstance().signUp("dana", "dana@example.com", "secret12");
        BMAppManager.getInstance().signOut();

        BMSignUpActivity signUp = Robolectric.buildActivity(BMSignUpActivity.class).setup().get();
        type(signUp, R.id.email_ev, "dana2@example.com");
        type(signUp, R.id.pw_ev, "secret12");
        type(signUp, R.id.username_ev, "dana");
        signUp.findViewById(R.id.su_saveBtn).performClick();
        // The toast bar view is absent until the server answers, so its appearance signals that
        // the answer has arrived.
        waitUntil(() -> signUp.findViewById(R.id.toastbar_tv) != null);

        TextView bar = signUp.findViewById(R.id.toastbar_tv);
        assertEquals(signUp.getString(R.string.THIS_USERNAME_ISNT), bar.getText().toString());
        assertFalse(signUp.isFinishing());
        assertTrue(signUp.findViewById(R.id.su_saveBtn).isEnabled());
        // A refused sign-up stores no profile, and the screen stays open with save enabled for
        // another try.
        assertNull(BMAppManager.getInstance().getProfile());
    }

    @Test
    public void signInWithWrongPasswordThenTheRightOne() throws Exception {
        BMSignInActivity signIn = Robolectric.buildActivity(BMSignInActivity.class).setup().get();
        View button = signIn.findViewById(R.id.signinBtn);
        // The username field takes an email here; the password is wrong for that account.
        type(signIn, R.id.username_ev, "jun@example.com");
        type(signIn, R.id.pw_ev, "jun00000");
        assertTrue(button.isEnabled());
        button.performClick();
        // A wrong password is answered with an alert dialog whose tooltip text is the invalid-ID
        // message.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(signIn.getString(R.string.INVALID_ID_OR), ((TextView) error.findViewById(R.id.tooltip_tv)).getText().toString());
        assertFalse(signIn.isFinishing());

        // Dismissing the dialog and retyping only the password is enough for the second attempt to
        // sign in.
        error.dismiss();
        type(signIn, R.id.pw_ev, "jun12345");
        button.performClick();
        waitUntil(signIn::isFinishing);
        assertEquals("jun", BMAppManager.getInstance().getProfile().name);
    }

    @Test
    public void signOutFromSettings() throws Exception {
        BMDradenoManager.getInstance().signUp("omar", "omar@example.com", "secret12");
        BMSettingsActivity settings = Robolectric.buildActivity(BMSettingsActivity.class).setup().get();

        settings.findViewById(R.id.log_out_ly).performClick();
        // Confirms the sign-out dialog through its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the posted work runs, the main-thread clock advances a second, so any step posted
        // with a delay of up to that length also runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(BMAppManager.getInstance().getProfile());
        // The screen hands RESULT_CODE_SIGNOUT back as its result and finishes.
        assertEquals(BMUIUtils.RESULT_CODE_SIGNOUT, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void firebaseIdRowEndsOnTheFailurePathWithoutAPopup() throws Exception {
        // Sets up Firebase's init provider first, since the id row asks Firebase for the instance
        // id.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        BMSettingsActivity settings = Robolectric.buildActivity(BMSettingsActivity.class).setup().get();
        settings.findViewById(R.id.firebace_inapp_id_ly).performClick();
        // Done once the screen's log tag records the failure; the check below shows no dialog was
        // opened for it.
        waitUntil(() -> ShadowLog.getLogsForTag(BMSettingsActivity.TAG).stream().anyMatch(l -> l.msg.contains("getInstanceId failed")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void termsRowOpensTheTermsPage() {
        BMSettingsActivity settings = Robolectric.buildActivity(BMSettingsActivity.class).setup().get();
        settings.findViewById(R.id.terms_of_use_ly).performClick();

        // The click starts the web view screen; its intent is then used to build that screen for
        // real.
        Intent next = shadowOf(settings).getNextStartedActivity();
        BMSettingsWebViewActivity page = Robolectric.buildActivity(BMSettingsWebViewActivity.class, next).setup().get();
        // The page's toolbar title must be the terms string, and its web view must have loaded the
        // terms page.
        assertEquals(page.getString(R.string.TERMS_OF_USE), ((TextView) page.findViewById(R.id.toolbar_title_text)).getText().toString());
        assertEquals("https://service.example/terms_of_use.html",
                shadowOf((WebView) page.findViewById(R.id.privacy_webview)).getLastLoadedUrl());
    }

    @Test
    public void changedBioShowsOnTheProfile() throws Exception {
        BMDradenoManager.getInstance().signUp("bea", "bea@example.com", "secret12");
        BMEditProfileActivity edit = Robolectric.buildActivity(BMEditProfileActivity.class).setup().get();
        // On the edit screen the bio goes in the field with id pw_ev.
        type(edit, R.id.pw_ev, "Drums at dawn");
        // The toolbar's right button saves, and the screen finishes once the server accepts.
        edit.findViewById(R.id.toolbar_right_btn).performClick();
        waitUntil(edit::isFinishing);

        // Opens the profile screen for the stored profile, the way the app passes one in the
        // intent extra.
        Intent own = new Intent(edit, BMProfileActivity.class)
                .putExtra(BMUIUtils.KEY_EXTRA_PROFILE_DATA, BMAppManager.getInstance().getProfile());
        BMProfileActivity profile = Robolectric.buildActivity(BMProfileActivity.class, own).setup().get();
        // The bio shows up asynchronously, so the test waits for the new text instead of reading
        // it once.
        waitUntil(() -> profile.findViewById(R.id.bio_tv) != null
                && "Drums at dawn".equals(((TextView) profile.findViewById(R.id.bio_tv)).getText().toString()));
    }
}
