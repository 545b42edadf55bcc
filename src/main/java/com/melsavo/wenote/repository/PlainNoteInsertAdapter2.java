/*
 * Binds every field of a PlainNote into an INSERT OR REPLACE on plain_note so Room's
 * EntityInsertionAdapter can write rows. createQuery supplies the SQL, and bind fills its 29
 * placeholders in column order. Null strings are bound as SQL NULL and booleans as 1 or 0. The
 * type, reminder type, repeat and day-of-week fields are stored as numeric codes from their
 * converters.
 */
package com.melsavo.wenote.repository;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.DayOfWeekBitwiseConverter;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.PlainNoteTypes;
import com.melsavo.wenote.model.RepeatCodes;
import com.melsavo.wenote.model.ReminderTypeCodes;

class PlainNoteInsertAdapter2 extends EntityInsertionAdapter<PlainNote> {
    final PlainNoteDaoImpl dao;

    PlainNoteInsertAdapter2(PlainNoteDaoImpl daoImpl, RoomDatabase room) {
        super(room);
        this.dao = daoImpl;
    }

    /**
     * Placeholder numbers must follow the column list in createQuery exactly. Adding a column in
     * the middle means renumbering every later bind.
     */
    @Override
    public void bind(SupportSQLiteStatement statement, PlainNote value) {
        // j starts at 1 and drops to 0 only for an unchecked note, so position 10 gets the same
        // 1/0 encoding as locked and pinned.
        long j = 1;
        statement.bindLong(1, value.getId());
        if (value.getLabel() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, value.getLabel());
        }
        if (value.getTitle() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, value.getTitle());
        }
        if (value.getBody() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, value.getBody());
        }
        // The type is stored as its integer code from PlainNoteTypes, not by name. The reminder
        // type, repeat and day-of-week fields below are converted the same way.
        statement.bindLong(5, PlainNoteTypes.getCode(value.getType()));
        statement.bindLong(6, value.getColorIndex());
        statement.bindLong(7, value.getCustomColor());
        statement.bindLong(8, value.isLocked() ? 1 : 0);
        statement.bindLong(9, value.isPinned() ? 1 : 0);
        if (!value.isChecked()) {
            j = 0;
        }
        statement.bindLong(10, j);
        if (value.getTheme() == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, value.getTheme());
        }
        statement.bindLong(12, value.isArchived() ? 1 : 0);
        statement.bindLong(13, value.isTrashed() ? 1 : 0);
        statement.bindLong(14, value.getOrder());
        if (value.getKey() == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, value.getKey());
        }
        if (value.getSearchedString() == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, value.getSearchedString());
        }
        statement.bindLong(17, ReminderTypeCodes.reminderTypeToCode(value.getReminderType()));
        statement.bindLong(18, value.getReminderTimestamp());
        statement.bindLong(19, RepeatCodes.repeatToCode(value.getReminderRepeat()));
        statement.bindLong(20, value.getReminderEndTimestamp());
        statement.bindLong(21, value.getReminderActiveTimestamp());
        statement.bindLong(22, value.getReminderLastTimestamp());
        statement.bindLong(23, value.getReminderRepeatFrequency());
        statement.bindLong(24, DayOfWeekBitwiseConverter.getBitwiseValue(value.getReminderDayOfWeekBitwise()));
        statement.bindLong(25, value.getCreatedTimestamp());
        statement.bindLong(26, value.getModifiedTimestamp());
        statement.bindLong(27, value.getTrashedTimestamp());
        statement.bindLong(28, value.getSyncedTimestamp());
        if (value.getUuid() == null) {
            statement.bindNull(29);
        } else {
            statement.bindString(29, value.getUuid());
        }
    }

    @Override
    public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, and SQLite then assigns a new row id. Any other
        // id replaces the row with that id. For example, id 0 inserts a fresh row, while id 7
        // overwrites row 7 if it exists.
        return "INSERT OR REPLACE INTO `plain_note`(`id`,`label`,`title`,`body`,`type`,`color_index`,`custom_color`,`locked`,`pinned`,`checked`,`theme`,`archived`,`trashed`,`order`,`key`,`searched_string`,`reminder_type`,`reminder_timestamp`,`reminder_repeat`,`reminder_end_timestamp`,`reminder_active_timestamp`,`reminder_last_timestamp`,`reminder_repeat_frequency`,`reminder_day_of_week_bitwise`,`created_timestamp`,`modified_timestamp`,`trashed_timestamp`,`synced_timestamp`,`uuid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
