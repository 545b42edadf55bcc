/*
 * Room insertion adapter that writes a NoteListConfig as one row of note_list_config. Enum-like
 * fields such as type, font type, text size, layout and sort info are stored as integer codes from
 * helper classes, and the name is the only column that may be bound as NULL.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.melsavo.wenote.model.FontTypeCodes;
import com.melsavo.wenote.model.LayoutCodes;
import com.melsavo.wenote.model.NoteListConfig;
import com.melsavo.wenote.model.SortInfoCodes;

class NoteListConfigInsertAdapter extends EntityInsertionAdapter<NoteListConfig> {
    final NoteListConfigDao2 dao;

    NoteListConfigInsertAdapter(NoteListConfigDao2 noteListConfigDao2, RoomDatabase database) {
        super(database);
        dao = noteListConfigDao2;
    }

    @Override
    public void bind(SupportSQLiteStatement statement, NoteListConfig value) {
        // Positions 1 to 11 must follow the column order in createQuery(). Moving one binding
        // without the other shifts every later column.
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getAppWidgetId());
        statement.bindLong(3, com.melsavo.wenote.model.TabInfoTypeCodes.getTypeCode(value.getType()));
        // bindString is never handed a null here; a missing name becomes SQL NULL instead.
        if (value.getName() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, value.getName());
        }
        statement.bindLong(5, value.getAlpha());
        statement.bindLong(6, FontTypeCodes.getCode(value.getFontType()));
        statement.bindLong(7, com.melsavo.wenote.model.TextSizeCodes.getTextSizeCode(value.getTextSize()));
        statement.bindLong(8, LayoutCodes.getCode(value.getLayout()));
        statement.bindLong(9, value.getListViewRow());
        statement.bindLong(10, value.getVisibleAttachmentCount());
        statement.bindLong(11, SortInfoCodes.sortInfoToCode(value.getSortInfo()));
    }

    @Override
    public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL instead of 0, while an id of 7 goes in as 7; OR
        // REPLACE replaces a row that conflicts on a unique column rather than failing.
        return "INSERT OR REPLACE INTO `note_list_config`(`id`,`app_widget_id`,`type`,`name`,`alpha`,`font_type`,`text_size`,`layout`,`list_view_row`,`visible_attachment_count`,`sort_info`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
    }
}
