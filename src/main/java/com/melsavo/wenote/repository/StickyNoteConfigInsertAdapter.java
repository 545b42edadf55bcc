/*
 * Room insertion adapter that writes one sticky note config into sticky_note_config. bind copies
 * seven fields into the placeholders of createQuery(), in order.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.melsavo.wenote.model.StickyNoteConfig;

class StickyNoteConfigInsertAdapter extends EntityInsertionAdapter<StickyNoteConfig> {
    final StickyNoteConfigDaoImpl dao;

    StickyNoteConfigInsertAdapter(StickyNoteConfigDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public void bind(SupportSQLiteStatement statement, StickyNoteConfig config) {
        // Indexes 1–7 follow the column order in createQuery(). Reordering either side puts values
        // into the wrong columns.
        statement.bindLong(1, config.getId());
        statement.bindLong(2, config.getAppWidgetId());
        statement.bindLong(3, config.getPlainNoteId());
        // Booleans are stored as integers: true is bound as 1 and false as 0.
        statement.bindLong(4, (long)(config.isShowTitleBar() ? 1 : 0));
        statement.bindLong(5, (long)(config.isShowControlButton() ? 1 : 0));
        statement.bindLong(6, (long)(config.isShowAttachments() ? 1 : 0));
        statement.bindLong(7, config.getAlpha());
    }

    @Override
    public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so such a config is inserted without a given
        // id; any non-zero id is used as given. OR REPLACE makes SQLite delete a conflicting row
        // on a unique constraint before inserting. For example, id 5 replaces the existing row 5.
        return "INSERT OR REPLACE INTO `sticky_note_config`(`id`,`app_widget_id`,`plain_note_id`,`show_title_bar`,`show_control_button`,`show_attachments`,`alpha`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
    }
}
