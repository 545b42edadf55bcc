/*
 * Plays a preview of the sound picked in a ringtone list dialog. Each tap records the chosen index
 * on the owning dialog, stops any preview already playing, then looks up and plays the sound for
 * the new selection.
 */
package com.melsavo.wenote.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;

import com.melsavo.wenote.ObjectUtils;

class ReminderSoundClickListener implements DialogInterface.OnClickListener {
    final RingtonePreferenceDialog owner;
    final Context context;

    ReminderSoundClickListener(RingtonePreferenceDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.selectedIndex = which;

        // Stops the earlier preview first so that a new tap does not overlap it.
        if (this.owner.ringtone != null) {
            this.owner.ringtone.stop();
        }

        Uri newRingtoneUri = this.owner.getSelectedUri();

        if (newRingtoneUri == null) {
            return;
        }

        this.owner.ringtone = RingtoneManager.getRingtone(this.context, newRingtoneUri);
        if (this.owner.ringtone != null) {
            this.owner.ringtone.play();
        } else {
            ObjectUtils.logEvent("ReminderSoundListPreferenceDialogFragmentCompat", "onPrepareDialogBuilder", "fatal");
        }
    }
}
