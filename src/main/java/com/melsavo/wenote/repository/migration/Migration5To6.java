/*
 * Adds two reminder columns to plain_note and fills them for existing rows.
 * reminder_repeat_frequency is NOT NULL with default 0, while reminder_day_of_week_bitwise is
 * nullable. Each row's id and stored repeat code are read into a list first. Every row is then
 * updated with a frequency derived from its code and with the NIL day-of-week value.
 */
package com.melsavo.wenote.repository.migration;

import androidx.core.util.Pair;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.migration.Migration;

import com.melsavo.wenote.model.DayOfWeekBitwise;
import com.melsavo.wenote.model.RepeatCodes;
import com.melsavo.wenote.reminder.Repeat;

import java.util.ArrayList;

public class Migration5To6 extends Migration {
    public Migration5To6() {
        super(5, 6);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL
                ("ALTER TABLE plain_note ADD COLUMN " +
                        "reminder_repeat_frequency INTEGER NOT NULL DEFAULT 0");
        database.execSQL
                ("ALTER TABLE plain_note ADD COLUMN " +
                        "reminder_day_of_week_bitwise INTEGER");

        Cursor cursor = null;

        try {
            cursor = database.query("SELECT id, reminder_repeat FROM plain_note");

            cursor.moveToFirst();

            var idColumnIndex = -1;
            var reminderRepeatColumnIndex = -1;

            // For an empty table the indexes stay -1, which leads to the early return with both
            // new columns already added.
            if (!cursor.isAfterLast()) {
                idColumnIndex = cursor.getColumnIndex("id");
                reminderRepeatColumnIndex = cursor.getColumnIndex("reminder_repeat");
            }

            if (idColumnIndex == -1 || reminderRepeatColumnIndex == -1) {
                return;
            }

            var data = new ArrayList<Pair<Long, Integer>>();

            while (!cursor.isAfterLast()) {
                var id = cursor.getLong(idColumnIndex);
                Repeat repeat;

                // If the lookup throws for a stored code, the row is treated as Repeat.None and
                // gets frequency 0 instead of failing the migration.
                try {
                    repeat = RepeatCodes.repeatFromCode
                            (cursor.getInt(reminderRepeatColumnIndex));
                } catch (Exception ignored) {
                    repeat = Repeat.None;
                }

                int repeatFrequency;

                // The frequency is 0 for None and NotRepeat and 1 for every other Repeat value.
                if (repeat == Repeat.None || repeat == Repeat.NotRepeat) {
                    repeatFrequency = 0;
                } else {
                    repeatFrequency = 1;
                }

                data.add(Pair.create(id, repeatFrequency));

                cursor.moveToNext();
            }

            // Unlike the 3-to-4 migration, every collected row is updated, so each existing note
            // gets the NIL day-of-week bitwise value instead of keeping NULL.
            for (Pair<Long, Integer> pair : data) {
                var contentValues = new ContentValues();
                contentValues.put("reminder_repeat_frequency", pair.second);
                contentValues.put
                        (
                                "reminder_day_of_week_bitwise",
                                DayOfWeekBitwise.NIL_DAY_OF_WEEK_BITWISE.bitwise
                        );
                database.update
                        (
                                "plain_note",
                                SQLiteDatabase.CONFLICT_ABORT,
                                contentValues,
                                "id = ?",
                                new Object[]{pair.first}
                        );
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
