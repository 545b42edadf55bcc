/*
 * Static helpers for the feedback flow: connectivity checks, finding an account email, spotting an
 * email address in text, MD5 hex hashing, and sending. sendFeedback builds an EmailMessage, whose
 * hash comes from computeMd5. It then queues a SendEmailRunnable on one background thread, which
 * posts the message as JSON to the email service.
 */
package com.melsavo.wenote.feedback;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.network.Utils;
import com.melsavo.wenote.ObjectUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class FeedbackUtils {

    /**
     * Runs on the executor thread; the outcome is only logged and never reported back to the
     * caller.
     */
    private static class SendEmailRunnable implements Runnable {
        public SendEmailRunnable(EmailMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            // A default Gson writes every non-static field whatever its @Expose setting and omits
            // null ones, so a message without a to address has no to key.
            String url = Utils.getUrl(Utils.Type.EMAIL_SERVICE) + "send";
            Gson gson = new GsonBuilder().create();

            OutputStream outputStream = null;
            HttpURLConnection httpURLConnection = null;
            BufferedReader reader = null;

            try {
                String serializedMessage = gson.toJson(this.message);

                httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                // The 5000 ms limit applies to establishing the connection.
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setRequestMethod("POST");
                outputStream = httpURLConnection.getOutputStream();
                outputStream.write(serializedMessage.getBytes("UTF-8"));
                outputStream.flush();

                // getResponseCode sends the request if needed and reads the status line.
                int responseCode = httpURLConnection.getResponseCode();
                httpURLConnection.getResponseMessage();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Drain the response body.
                    reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    while (reader.readLine() != null) {
                    }
                }
            } catch (Exception exception) {
                // Failures while building, sending or reading are logged and dropped; a non-200
                // status raises nothing and is simply not drained.
                Log.e("Utils", "", exception);
                ObjectUtils.logEvent("Utils", "SendEmailRunnableFatal", exception.getMessage());
            } finally {
                // Runs on success and on failure; reader is still null unless the status was 200.
                ObjectUtils.closeQuietly(reader);
                ObjectUtils.closeQuietly(outputStream);
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }

        private final EmailMessage message;
    }

    /**
     * The first name matching the email pattern among Google accounts wins, then the first
     * matching name among all accounts, otherwise null.
     */
    public static String getAccountEmail() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Context context = WeNoteApplication.getInstance();
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                return account.name;
            }
        }

        accounts = accountManager.getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                return account.name;
            }
        }

        return null;
    }

    public static void sendFeedback(
            String from,
            String to,
            String subject,
            String content) {
        EmailMessage emailMessage = new EmailMessage(from, to, subject, content);
        executor.execute(new SendEmailRunnable(emailMessage));
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as online, and a missing ConnectivityManager
        // counts as offline.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static boolean hasEmailAddress(String workingSetText) {
        if (ObjectUtils.isBlank(workingSetText)) {
            return false;
        }

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        String[] pieces = emailPattern.split(workingSetText);
        if (pieces.length == 0) {
            return true;
        }

        if (pieces.length == 1) {
            return !workingSetText.equals(pieces[0]);
        }

        // Two or more pieces mean at least one match lay between them.
        return true;
    }

    public static String computeMd5(String data) {
        try {
            // Create Java object of type MessageDigest and set algorithm.
            MessageDigest md = MessageDigest.getInstance("MD5");

            // Pass the md object byte array from the argument string.
            byte[] messageDigest = md.digest(data.getBytes(Charset.forName("UTF8")));

            // Convert message digest into hex format
            final int hexOffset = 0x100;
            final int charIndexFrom = 1;
            final int charIndexTo = 3;
            StringBuilder hashText = new StringBuilder();
            for(byte element : messageDigest) {
                // & binds before |, so the byte becomes unsigned and then gains bit 8, which
                // always gives three hex digits. The last two are kept: 0x0A gives "10a" then
                // "0a", -1 gives "1ff" then "ff". The result is 32 characters in all.
                int hexInt = element & 0xFF | hexOffset;
                hashText.append(Integer.toHexString(hexInt).substring(charIndexFrom, charIndexTo));
            }

            return hashText.toString();

        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            Log.e("Utils", "", noSuchAlgorithmException);
        }
        // Reached only when MD5 is unavailable, in which case EmailMessage stores a null hash.
        return null;
    }

    public static boolean isOnline() {
        Context context = WeNoteApplication.getInstance();
        return isNetworkConnected(context);
    }

    /**
     * One worker thread, so queued messages are sent one at a time in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
