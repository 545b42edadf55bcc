/*
 * Creates the note_list_config table, which holds widget list settings keyed by an autoincrement
 * id. Every column except name is NOT NULL.
 */
package com.melsavo.wenote.repository.migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.migration.Migration;

public class Migration11To12 extends Migration {
    public Migration11To12() {
        super(11, 12);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE " +
                "`note_list_config` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`app_widget_id` INTEGER NOT NULL, " +
                "`type` INTEGER NOT NULL, " +
                "`name` TEXT, " +
                "`alpha` INTEGER NOT NULL, " +
                "`font_type` INTEGER NOT NULL, " +
                "`text_size` INTEGER NOT NULL, " +
                "`layout` INTEGER NOT NULL, " +
                "`list_view_row` INTEGER NOT NULL, " +
                "`visible_attachment_count` INTEGER NOT NULL, " +
                "`sort_info` INTEGER NOT NULL)");
        // The unique index on app_widget_id allows at most one config row per widget, so inserting
        // a second row for the same widget id violates it.
        database.execSQL("CREATE UNIQUE INDEX " +
                "`index_note_list_config_app_widget_id` ON " +
                "`note_list_config` (`app_widget_id`)");
    }
}
