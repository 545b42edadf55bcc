package com.melsavo.wenote.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsavo.wenote.MainActivity;
import com.melsavo.wenote.TestSupport;
import com.melsavo.wenote.network.Utils;
import com.milo.postNotes.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Feedback from the drawer. The app posts the message as JSON to its e-mail service; here that
 * service is a server on 127.0.0.1 that records what it is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FeedbackDialogTest {
    @Rule
    public ExternalResource database = TestSupport.databaseRule();

    private final BlockingQueue<String> posted = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String realUrl;

    @Before
    public void startEmailService() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/send", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                posted.add(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        realUrl = urls().put(Utils.Type.EMAIL_SERVICE, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopEmailService() throws Exception {
        urls().put(Utils.Type.EMAIL_SERVICE, realUrl);
        server.stop(0);
    }

    @Test
    public void sendsTheMessageOnlineAfterConfirmingThatNoReplyIsPossible() throws Exception {
        AlertDialog feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.edit_text)).setText("  The list scrolls slowly ");

        ConnectivityManager connectivity = (ConnectivityManager)
                TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(TestSupport.context().getString(R.string.internet_connection_not_available),
                ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(TestSupport.context().getString(R.string.feedback_confirmation_with_reply_to_me),
                ((TextView) confirmation.findViewById(android.R.id.message)).getText().toString());
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(1);

        JsonObject message = nextPosted();
        assertEquals("Post Notes 1.0", message.get("subject").getAsString());
        assertEquals("The list scrolls slowly", message.get("content").getAsString());
        assertFalse(message.has("to"));
        assertFalse(feedback.isShowing());
    }

    @Test
    public void replyToMeAsksForTheAccountsAndSendsTheAddressWithoutAsking() throws Exception {
        shadowOf(AccountManager.get(TestSupport.context())).addAccount(new Account("reader@example.com", "com.google"));
        AlertDialog feedback = openFeedback();
        CheckBox replyToMe = feedback.findViewById(R.id.reply_to_check_box);
        replyToMe.performClick();

        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(1);
        MainActivity activity = (MainActivity) feedback.getOwnerActivity();
        ShadowActivity.PermissionsRequest request =
                shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(TestSupport.context().getString(R.string.feedback_reply_to_template, "reader@example.com"),
                replyToMe.getText().toString());
        assertTrue(replyToMe.isChecked());
        ((EditText) feedback.findViewById(R.id.edit_text)).setText("Please add folders");
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(1);

        assertEquals("reader@example.com", nextPosted().get("to").getAsString());
        assertFalse(feedback.isShowing());
    }

    /** Starts the app and taps Feedback in its drawer. */
    private static AlertDialog openFeedback() {
        MainActivity activity = TestSupport.launch();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_feedback));
        TestSupport.idle(2);
        DialogFragment fragment = (DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("FEEDBACK_DIALOG_FRAGMENT");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private JsonObject nextPosted() throws InterruptedException {
        String body = posted.poll(5, TimeUnit.SECONDS);
        if (body == null) {
            throw new AssertionError("nothing was posted to the e-mail service");
        }
        assertNull(posted.poll());
        return JsonParser.parseString(body).getAsJsonObject();
    }

    @SuppressWarnings("unchecked")
    private static Map<Utils.Type, String> urls() throws ReflectiveOperationException {
        Field field = Utils.class.getDeclaredField("urls");
        field.setAccessible(true);
        return (Map<Utils.Type, String>) field.get(null);
    }
}
