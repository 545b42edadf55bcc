package com.melsavo.wenote.repository.migration;

import a.o.a.b_2;

import androidx.room.a.a_2;

public class Migration11To12 extends a_2 {
    public Migration11To12() {
        super(11, 12);
    }

    @Override
    public void a(b_2 database) {
        // Every column except id and name is NOT NULL, so inserts must supply all of them.
        database.a("CREATE TABLE " +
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
        // Allows at most one config per app_widget_id; inserting a second one with the same widget
        // id fails.
        database.a("CREATE UNIQUE INDEX " +
                "`index_note_list_config_app_widget_id` ON " +
                "`note_list_config` (`app_widget_id`)");
    }
}
