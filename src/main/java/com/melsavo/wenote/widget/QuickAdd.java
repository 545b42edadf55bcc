/*
 * Enumerates the five quick-add actions, each carrying an icon, an icon selector drawable and a
 * label string resource, and makes the constants Parcelable so they can travel in Bundles and
 * intents.
 */
package com.melsavo.wenote.widget;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.milo.postNotes.R;

public enum QuickAdd implements Parcelable
{
    NewNote(
            R.drawable.baseline_note_add_white_24,
            R.drawable.add_note_icon_selector,
            R.string.new_note),

    NewChecklist(
            R.drawable.baseline_format_list_bulleted_white_24,
            R.drawable.add_checklist_icon_selector,
            R.string.new_checklist),

    TakePhoto(
            R.drawable.ic_camera_white_24dp,
            R.drawable.camera_icon_selector,
            R.string.take_photo),


    Drawing(
            R.drawable.baseline_brush_white_24,
            R.drawable.drawing_icon_selector,
            R.string.drawing),

    Recording(
            R.drawable.baseline_mic_white_24,
            R.drawable.recording_icon_selector,
            R.string.recording);

    public static final Creator<QuickAdd> CREATOR = new QuickAddCreator();

    /**
     * Resource ids fixed per constant: the icon and the selector are drawables, and the label is a
     * string.
     */
    public final int iconResourceId;
    public final int iconSelectorResourceId;
    public final int stringResourceId;

    QuickAdd(
            @DrawableRes int iconResourceId,
            @DrawableRes int iconSelectorResourceId,
            @StringRes int stringResourceId)
    {
        this.iconResourceId = iconResourceId;
        this.iconSelectorResourceId = iconSelectorResourceId;
        this.stringResourceId = stringResourceId;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only name() is written; the resource ids belong to the constant and need not travel.
        dest.writeString(name());
    }
}
