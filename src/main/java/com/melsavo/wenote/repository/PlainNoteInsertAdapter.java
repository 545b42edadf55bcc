/*
 * A Room insertion adapter for PlainNote: createQuery supplies an INSERT OR REPLACE statement, and
 * bind fills its placeholders from one note's getters. Coded fields, the day-of-week set and flags
 * are turned into integers here, the reverse of how the note queries decode them, so the two sides
 * must change together.
 */
package com.melsavo.wenote.repository;

import com.melsavo.wenote.model.DayOfWeekBitwiseConverter;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.PlainNoteTypes;
import com.melsavo.wenote.model.ReminderTypeCodes;
import com.melsavo.wenote.model.RepeatCodes;

/**
 * Writes a PlainNote as one row of plain_note. The 29 positions used below follow the column list
 * in the INSERT text in createQuery(), so adding or moving a column means changing both places.
 */
class PlainNoteInsertAdapter extends androidx.room.EntityInsertionAdapter<PlainNote>
{
    final PlainNoteDao _this;

    PlainNoteInsertAdapter(PlainNoteDao _this, androidx.room.RoomDatabase database)
    {
        super(database);
        this._this = _this;
    }

    @Override
    public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, PlainNote value)
    {
        // Position 1 feeds nullif(?, 0), so an id of 0 is written as NULL while any other id is
        // written as given. Under OR REPLACE, a row that conflicts on a unique column is deleted
        // before the new row is inserted.
        statement.bindLong(1, value.getId());

        // A null string is bound with bindNull rather than passed to bindString, so it is stored
        // as SQL NULL. The same pattern covers theme, key, searched_string and uuid.
        if (value.getLabel() == null)
        {
            statement.bindNull(2);
        }
        else
        {
            statement.bindString(2, value.getLabel());
        }

        if (value.getTitle() == null)
        {
            statement.bindNull(3);
        }
        else
        {
            statement.bindString(3, value.getTitle());
        }

        if (value.getBody() == null)
        {
            statement.bindNull(4);
        }
        else
        {
            statement.bindString(4, value.getBody());
        }

        // The type is written as its PlainNoteTypes integer code; the queries map it back with
        // getTypeByCode.
        statement.bindLong(5, PlainNoteTypes.getCode(value.getType()));
        statement.bindLong(6, value.getColorIndex());
        statement.bindLong(7, value.getCustomColor());

        // Each flag becomes 1 or 0, and i is reused for positions 8, 9, 10, 12 and 13.
        int i = value.isLocked() ? 1 : 0;
        statement.bindLong(8, (long) i);

        i = value.isPinned() ? 1 : 0;
        statement.bindLong(9, (long) i);

        i = value.isChecked() ? 1 : 0;
        statement.bindLong(10, (long) i);

        if (value.getTheme() == null)
        {
            statement.bindNull(11);
        }
        else
        {
            statement.bindString(11, value.getTheme());
        }

        i = value.isArchived() ? 1 : 0;
        statement.bindLong(12, (long) i);

        i = value.isTrashed() ? 1 : 0;
        statement.bindLong(13, (long) i);

        // Position 14 is the order column, which is back-quoted in the SQL text because ORDER is
        // an SQL keyword.
        statement.bindLong(14, value.getOrder());

        if (value.getKey() == null)
        {
            statement.bindNull(15);
        }
        else
        {
            statement.bindString(15, value.getKey());
        }

        if (value.getSearchedString() == null)
        {
            statement.bindNull(16);
        }
        else
        {
            statement.bindString(16, value.getSearchedString());
        }

        // The reminder type and repeat are written as integer codes at positions 17 and 19, with
        // timestamps around them.
        statement.bindLong(17, ReminderTypeCodes.reminderTypeToCode(value.getReminderType()));
        statement.bindLong(18, value.getReminderTimestamp());
        statement.bindLong(19, RepeatCodes.repeatToCode(value.getReminderRepeat()));
        statement.bindLong(20, value.getReminderEndTimestamp());
        statement.bindLong(21, value.getReminderActiveTimestamp());
        statement.bindLong(22, value.getReminderLastTimestamp());
        statement.bindLong(23, value.getReminderRepeatFrequency());
        // The day-of-week set is flattened to the integer bitmask that the queries read back.
        statement.bindLong(24, DayOfWeekBitwiseConverter.getBitwiseValue(value.getReminderDayOfWeekBitwise()));
        statement.bindLong(25, value.getCreatedTimestamp());
        statement.bindLong(26, value.getModifiedTimestamp());
        statement.bindLong(27, value.getTrashedTimestamp());
        statement.bindLong(28, value.getSyncedTimestamp());

        if (value.getUuid() == null)
        {
            statement.bindNull(29);
        }
        else
        {
            statement.bindString(29, value.getUuid());
        }
    }

    @Override
    public String createQuery()
    {
        // There are 29 placeholders, one per listed column, and only the first is wrapped in
        // nullif.
        return "INSERT OR REPLACE INTO `plain_note`(`id`,`label`,`title`,`body`,`type`,`color_index`,`custom_color`,`locked`,`pinned`,`checked`,`theme`,`archived`,`trashed`,`order`,`key`,`searched_string`,`reminder_type`,`reminder_timestamp`,`reminder_repeat`,`reminder_end_timestamp`,`reminder_active_timestamp`,`reminder_last_timestamp`,`reminder_repeat_frequency`,`reminder_day_of_week_bitwise`,`created_timestamp`,`modified_timestamp`,`trashed_timestamp`,`synced_timestamp`,`uuid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
