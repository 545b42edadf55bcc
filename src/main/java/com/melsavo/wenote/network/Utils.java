/*
 * Maps each Type constant to a fixed URL string, filled once in a static block and read through
 * getUrl. Type is also Parcelable: it writes its constant name, and TypeCreator reads that name
 * back with valueOf.
 */
package com.melsavo.wenote.network;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.EnumMap;
import java.util.Map;

public class Utils
{
    @NonNull
    private static final Map<Type, String> urls;

    static
    {
        urls = new EnumMap<>(Type.class);

        // The email service root can be overridden through the email.rootUrl system property;
        // otherwise the literal default here is used.
        urls.put(Type.EMAIL_SERVICE, System.getProperty("email.rootUrl", "http://127.0.0.1:8091/"));
        urls.put(Type.TRELLO_BOARD, "https://board.example/b/feature-board");
        urls.put(Type.PRIVACY_POLICY, "https://notes-app.example/privacy-policy.html");
        urls.put(Type.TRANSLATIONS, "https://notes-app.example/translations.html");
        urls.put(Type.FACEBOOK_PAGE, "https://social.example/notes-app");
        urls.put(Type.WENOTE_CLOUD_STORAGE_UPLOAD_FILE_API, "https://cloud-storage.notes-app.example:2083/upload_file");
    }

    @NonNull
    public static String getUrl(@NonNull Type type)
    {
        // Every Type constant has an entry in the static block, so each one yields a string here;
        // a constant added without an entry would get null from the map.
        return urls.get(type);
    }

    public enum Type implements Parcelable
    {
        EMAIL_SERVICE,
        TRELLO_BOARD,
        PRIVACY_POLICY,
        TRANSLATIONS,
        FACEBOOK_PAGE,
        WENOTE_CLOUD_STORAGE_UPLOAD_FILE_API;

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // The name is written rather than the ordinal, so TypeCreator rebuilds the constant
            // with valueOf; renaming a constant breaks reading older parcels.
            dest.writeString(this.name());
        }

        public static final Parcelable.Creator<Type> CREATOR = new TypeCreator();
    }
}
