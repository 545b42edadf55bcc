/*
 * Builds Android share intents: one that recommends the app as plain text, and one that sends a
 * note's subject, text and attachment files. getAttachmentUris turns attachment paths into content
 * URIs through FileProvider. shareAttachments then picks the action and MIME type from how many
 * URIs resolved and which types they have. On old platforms it grants read access to each app that
 * can handle the share, and it opens a chooser from the given fragment.
 */
package com.melsavo.wenote.attachment2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.Attachment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AttachmentUtils {

    /**
     * FileProvider throws IllegalArgumentException for a file it rejects, and such a file is
     * logged and skipped. The result can therefore be shorter than attachments, or empty, and it
     * keeps the input order.
     */
    public static ArrayList<Uri> getAttachmentUris(Context context, List<Attachment> attachments) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Attachment attachment : attachments) {
            Uri contentUri;
            try {
                contentUri =
                        FileProvider.getUriForFile(
                                context,
                                ObjectUtils.getProviderAuthority(),
                                new File(attachment.getPath()));
            } catch (IllegalArgumentException e) {
                Log.e("Utils", "", e);
                ObjectUtils.logEvent("Utils", "getAttachmentsAsUris", "fatal");
                continue;
            }
            uris.add(contentUri);
        }

        return uris;
    }

    public static void shareApp(Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String subject = context.getString(R.string.share_app_title);
        String message =
                context.getString(
                        R.string.share_app_message_template, "https://share.example/app");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser lists the apps that accept a plain text send and uses the share title as its
        // heading.
        context.startActivity(
                Intent.createChooser(
                        sendIntent, context.getString(R.string.preference_share_app_title)));
    }

    public static void shareAttachments(
            Fragment fragment,
            Context context,
            String subject,
            String message,
            List<Attachment> attachments) {
        // Only URIs that resolved count toward the cases below. None sends text only, one sends a
        // single stream, and several send a list.
        ArrayList<Uri> uris = getAttachmentUris(context, attachments);

        Intent shareIntent = new Intent();
        if (uris.isEmpty()) {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
        } else if (uris.size() == 1) {
            shareIntent.setAction(Intent.ACTION_SEND);
            // With one URI and a blank type, the file is left out and only the subject and text
            // are sent.
            String mimeType = ObjectUtils.getMimeType(uris.get(0));
            if (!ObjectUtils.isBlank(mimeType)) {
                shareIntent.setType(mimeType);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else {
                shareIntent.setType("text/plain");
            }
        } else {
            // Blank types are dropped and the set removes duplicates. For example, two JPEG images
            // give one type, while a JPEG plus a PDF give two.
            Set<String> mimeTypes = new HashSet<>();
            for (Uri uri : uris) {
                String mimeType = ObjectUtils.getMimeType(uri);
                if (!ObjectUtils.isBlank(mimeType)) {
                    mimeTypes.add(mimeType);
                }
            }

            // Mixed types fall back to the wildcard type, so apps that accept any file are
            // offered.
            if (mimeTypes.size() > 1) {
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("*/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else if (mimeTypes.size() == 1) {
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType(mimeTypes.iterator().next());
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                // None of the URIs had a type, so the files are dropped and the share goes out as
                // text.
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
            }
        }

        // Subject and text are added in every case, including when files are attached.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        // Older platforms need explicit read permission for every app that may handle the share.
        if (Build.VERSION.SDK_INT <= 19) {
            // Each app that can handle the final intent is granted read access to every URI. This
            // includes URIs that were not attached because their type was blank.
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resInfoList =
                    packageManager.queryIntentActivities(
                            shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                for (Uri uri : uris) {
                    context.grantUriPermission(
                            packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }

        // The chooser starts only if some activity can handle the intent; otherwise the method
        // returns without showing anything. The result comes back to the fragment with request
        // code 12.
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            fragment.startActivityForResult(
                    Intent.createChooser(shareIntent, context.getString(R.string.share_note)),
                    12);
        }
    }
}
