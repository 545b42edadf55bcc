package com.melsavo.wenote.repository.migration;

import a.o.a.b_2;

import androidx.room.a.a_2;

public class Migration4To5 extends a_2 {
    public Migration4To5() {
        super(4, 5);
    }

    @Override
    public void a(b_2 database) {
        // app_widget_id and plain_note_id are plain integers with no foreign key, so deleting a
        // note leaves its config row in place.
        database.a("CREATE TABLE " +
                "`sticky_note_config` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`app_widget_id` INTEGER NOT NULL, " +
                "`plain_note_id` INTEGER NOT NULL, " +
                "`show_title_bar` INTEGER NOT NULL, " +
                "`show_control_button` INTEGER NOT NULL, " +
                "`show_attachments` INTEGER NOT NULL, " +
                "`alpha` INTEGER NOT NULL)");
        // Allows at most one config per widget; a duplicate app_widget_id makes the insert fail.
        database.a("CREATE UNIQUE INDEX " +
                "`index_sticky_note_config_app_widget_id` ON " +
                "`sticky_note_config` (`app_widget_id`)");
    }
}
