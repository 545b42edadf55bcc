/*
 * Creates sticky_note_config, which ties an app widget id to a plain note id along with display
 * flags and alpha. Every column is NOT NULL.
 */
package com.melsavo.wenote.repository.migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.migration.Migration;

public class Migration4To5 extends Migration {
    public Migration4To5() {
        super(4, 5);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE " +
                "`sticky_note_config` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`app_widget_id` INTEGER NOT NULL, " +
                "`plain_note_id` INTEGER NOT NULL, " +
                "`show_title_bar` INTEGER NOT NULL, " +
                "`show_control_button` INTEGER NOT NULL, " +
                "`show_attachments` INTEGER NOT NULL, " +
                "`alpha` INTEGER NOT NULL)");
        // The index is unique on app_widget_id, so at most one config exists per widget, and a
        // delete by app_widget_id removes at most one row.
        database.execSQL("CREATE UNIQUE INDEX " +
                "`index_sticky_note_config_app_widget_id` ON " +
                "`sticky_note_config` (`app_widget_id`)");
    }
}
