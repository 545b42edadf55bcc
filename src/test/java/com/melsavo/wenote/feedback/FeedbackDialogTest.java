/*
 * Drives the feedback dialog from the drawer of a launched MainActivity and checks what reaches
 * the mail server. One MailServer is started before the class and stopped after it. It writes into
 * a class-wide temporary folder, and the app gets its address through a system property. Each test
 * empties that folder first, so nextMessage can demand exactly one file. openFeedback returns the
 * showing dialog, the test fills it in and clicks, and nextMessage polls the folder until the
 * message appears, then returns its text.
 */
package com.melsavo.wenote.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.milo.postNotes.R;

import localmail.MailServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Feedback from the drawer. The app posts the message as JSON to its e-mail service; here that
 * service is the local mail server, which keeps each message as a file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FeedbackDialogTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    @ClassRule
    public static final TemporaryFolder mailbox = new TemporaryFolder();

    /**
     * Shared by every test; set in startMailServer and stopped in stopMailServer.
     */
    private static MailServer server;

    /** The app reads the e-mail service's address once, so one server serves the whole class. */
    @BeforeClass
    public static void startMailServer() throws Exception {
        server = MailServer.start(0, mailbox.getRoot());
        System.setProperty("email.rootUrl", server.getRootUrl());
    }

    @AfterClass
    public static void stopMailServer() {
        // Cleared before stopping so nothing run later in the same JVM reads the address of a
        // stopped server.
        System.clearProperty("email.rootUrl");
        server.stop();
    }

    @Before
    public void emptyMailbox() {
        // nextMessage asserts there is exactly one file, so messages left by an earlier test would
        // fail the next one.
        for (File message : mailbox.getRoot().listFiles()) {
            message.delete();
        }
    }

    @Test
    public void sendsTheMessageOnlineAfterConfirmingThatNoReplyIsPossible() throws Exception {
        AlertDialog feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.edit_text)).setText("  The list scrolls slowly ");

        ConnectivityManager connectivity = (ConnectivityManager)
                TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the app should refuse to send: it shows the no-connection toast
        // and leaves the dialog open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(TestSupport.context().getString(R.string.internet_connection_not_available),
                ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());

        // Restores the network saved above, so the second click gets past the connection check to
        // the confirmation.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(TestSupport.context().getString(R.string.feedback_confirmation_with_reply_to_me),
                ((TextView) confirmation.findViewById(android.R.id.message)).getText().toString());
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(1);

        String message = nextMessage();
        // The body was typed as "  The list scrolls slowly " and arrives trimmed, and the To line
        // is empty because reply-to-me was never checked.
        assertTrue(message, message.contains("To: \nSubject: Post Notes 1.0\n\nThe list scrolls slowly\n"));
        assertFalse(feedback.isShowing());
    }

    @Test
    public void replyToMeAsksForTheAccountsAndSendsTheAddressWithoutAsking() throws Exception {
        // Added before opening the dialog so the account list has an entry once the permission is
        // granted.
        shadowOf(AccountManager.get(TestSupport.context())).addAccount(new Account("reader@example.com", "com.google"));
        AlertDialog feedback = openFeedback();
        CheckBox replyToMe = feedback.findViewById(R.id.reply_to_check_box);
        replyToMe.performClick();

        // Checking the box first shows a rationale dialog; its positive button leads on to the
        // permission request.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(1);
        MainActivity activity = (MainActivity) feedback.getOwnerActivity();
        ShadowActivity.PermissionsRequest request =
                shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);
        // Robolectric only records permission requests, so the test grants GET_ACCOUNTS and hands
        // the result back to the activity itself.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // After the grant the box label carries the account address and the box stays checked,
        // with no further question.
        assertEquals(TestSupport.context().getString(R.string.feedback_reply_to_template, "reader@example.com"),
                replyToMe.getText().toString());
        assertTrue(replyToMe.isChecked());
        ((EditText) feedback.findViewById(R.id.edit_text)).setText("Please add folders");
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(1);

        // The checked box puts the account address on the To line.
        assertTrue(nextMessage().contains("To: reader@example.com\n"));
        assertFalse(feedback.isShowing());
    }

    /** Starts the app and taps Feedback in its drawer. */
    private static AlertDialog openFeedback() {
        MainActivity activity = TestSupport.launch();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_feedback));
        TestSupport.idle(2);
        // Looked up by the tag the app shows it under; its dialog must already be showing.
        DialogFragment fragment = (DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("FEEDBACK_DIALOG_FRAGMENT");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The one message the mail server has kept, waiting for it. */
    private static String nextMessage() throws IOException {
        // The send finishes after the click returns, so the folder is polled until a file appears
        // rather than read at once.
        TestSupport.waitUntil("a message in the mailbox", () -> mailbox.getRoot().listFiles().length > 0);
        File[] messages = mailbox.getRoot().listFiles();
        assertEquals(1, messages.length);
        return new String(Files.readAllBytes(messages[0].toPath()), StandardCharsets.UTF_8);
    }
}
