package com.melsavo.wenote.repository;

import a.o.a.b_2;

import androidx.room.b.d_2;
import androidx.room.v;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Creates, drops, opens and checks the schema of WeNoteNamedRoomDatabase_Impl. The version is
 * passed to the superclass unchanged, and the database is kept so c and d can reach its h list and
 * fields.
 */
class WeNoteOpenCallback extends v.a_2 {
    final WeNoteNamedRoomDatabase_Impl database;

    WeNoteOpenCallback(WeNoteNamedRoomDatabase_Impl db, int version) {
        super(version);
        this.database = db;
    }

    @Override
    public void a(b_2 _db) {
        // Tables use IF NOT EXISTS but the indices below do not, so this method must only run on a
        // database that lacks these indices. A second run fails at the first CREATE INDEX. Every
        // column and NOT NULL here must match what g expects, or opening fails there.
        _db.a("CREATE TABLE IF NOT EXISTS `plain_note` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label` TEXT, `title` TEXT, `body` TEXT, `type` INTEGER, `color_index` INTEGER NOT NULL, `custom_color` INTEGER NOT NULL, `locked` INTEGER NOT NULL, `pinned` INTEGER NOT NULL, `checked` INTEGER NOT NULL, `theme` TEXT, `archived` INTEGER NOT NULL, `trashed` INTEGER NOT NULL, `order` INTEGER NOT NULL, `key` TEXT, `searched_string` TEXT, `reminder_type` INTEGER, `reminder_timestamp` INTEGER NOT NULL, `reminder_repeat` INTEGER, `reminder_end_timestamp` INTEGER NOT NULL, `reminder_active_timestamp` INTEGER NOT NULL, `reminder_last_timestamp` INTEGER NOT NULL, `reminder_repeat_frequency` INTEGER NOT NULL, `reminder_day_of_week_bitwise` INTEGER, `created_timestamp` INTEGER NOT NULL, `modified_timestamp` INTEGER NOT NULL, `trashed_timestamp` INTEGER NOT NULL, `synced_timestamp` INTEGER NOT NULL, `uuid` TEXT)");
        _db.a("CREATE  INDEX `index_plain_note_label` ON `plain_note` (`label`)");
        _db.a("CREATE  INDEX `index_plain_note_archived` ON `plain_note` (`archived`)");
        _db.a("CREATE  INDEX `index_plain_note_trashed` ON `plain_note` (`trashed`)");
        _db.a("CREATE  INDEX `index_plain_note_uuid` ON `plain_note` (`uuid`)");
        // ON DELETE CASCADE removes a note's attachments with the note, but only while foreign
        // keys are enforced (see d). plain_note_id is NOT NULL, so every attachment must belong to
        // a note.
        _db.a("CREATE TABLE IF NOT EXISTS `attachment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `name` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `size` INTEGER NOT NULL, `type` INTEGER, `mime_type` TEXT, `plain_note_id` INTEGER NOT NULL, FOREIGN KEY(`plain_note_id`) REFERENCES `plain_note`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // A parent delete looks up child rows by plain_note_id. This index keeps each cascade from
        // scanning the whole attachment table.
        _db.a("CREATE  INDEX `index_attachment_plain_note_id` ON `attachment` (`plain_note_id`)");
        _db.a("CREATE  INDEX `index_attachment_name` ON `attachment` (`name`)");
        // Follows the same rule as attachment: recordings cascade with their plain_note and cannot
        // exist without one.
        _db.a("CREATE TABLE IF NOT EXISTS `recording` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `name` TEXT, `length` INTEGER NOT NULL, `size` INTEGER NOT NULL, `plain_note_id` INTEGER NOT NULL, FOREIGN KEY(`plain_note_id`) REFERENCES `plain_note`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.a("CREATE  INDEX `index_recording_plain_note_id` ON `recording` (`plain_note_id`)");
        _db.a("CREATE  INDEX `index_recording_name` ON `recording` (`name`)");
        _db.a("CREATE TABLE IF NOT EXISTS `tab_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER, `name` TEXT, `color_index` INTEGER NOT NULL, `custom_color` INTEGER NOT NULL, `icon_index` INTEGER NOT NULL, `order` INTEGER NOT NULL, `synced_timestamp` INTEGER NOT NULL, `uuid` TEXT)");
        // uuid is the primary key, so inserting the same uuid twice fails unless the insert states
        // a conflict rule. The same holds for tab_info_trash and imaginary_uuid.
        _db.a("CREATE TABLE IF NOT EXISTS `trash` (`uuid` TEXT NOT NULL, `synced_timestamp` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        _db.a("CREATE TABLE IF NOT EXISTS `tab_info_trash` (`uuid` TEXT NOT NULL, `synced_timestamp` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        // Unlike the AUTOINCREMENT tables, this id has no AUTOINCREMENT, so an id freed by a
        // delete can be handed out again.
        _db.a("CREATE TABLE IF NOT EXISTS `password` (`id` INTEGER NOT NULL, `value` TEXT NOT NULL, `type` INTEGER, `synced_timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.a("CREATE TABLE IF NOT EXISTS `sticky_note_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `app_widget_id` INTEGER NOT NULL, `plain_note_id` INTEGER NOT NULL, `show_title_bar` INTEGER NOT NULL, `show_control_button` INTEGER NOT NULL, `show_attachments` INTEGER NOT NULL, `alpha` INTEGER NOT NULL)");
        // UNIQUE allows at most one row per app_widget_id. plain_note_id has no foreign key here,
        // so deleting the note does not remove this row.
        _db.a("CREATE UNIQUE INDEX `index_sticky_note_config_app_widget_id` ON `sticky_note_config` (`app_widget_id`)");
        _db.a("CREATE TABLE IF NOT EXISTS `note_list_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `app_widget_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT, `alpha` INTEGER NOT NULL, `font_type` INTEGER NOT NULL, `text_size` INTEGER NOT NULL, `layout` INTEGER NOT NULL, `list_view_row` INTEGER NOT NULL, `visible_attachment_count` INTEGER NOT NULL, `sort_info` INTEGER NOT NULL)");
        // As with sticky_note_config, at most one note_list_config row can exist per
        // app_widget_id.
        _db.a("CREATE UNIQUE INDEX `index_note_list_config_app_widget_id` ON `note_list_config` (`app_widget_id`)");
        _db.a("CREATE TABLE IF NOT EXISTS `imaginary_uuid` (`uuid` TEXT NOT NULL, PRIMARY KEY(`uuid`))");
        // room_master_table is not dropped in b, so it survives a drop and recreate, and the next
        // statement replaces its row.
        _db.a("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with id 42, so running this again overwrites the
        // stored hash instead of failing on the primary key. Treat the hash string as an opaque
        // value that changes only together with the schema.
        _db.a("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"60f1e13eee251bbb04389fc4a87e8bcf\")");
    }

    @Override
    public void b(b_2 _db) {
        // Drops every table created in a but leaves room_master_table in place. If foreign keys
        // are enforced on this connection, dropping plain_note first deletes its rows. ON DELETE
        // CASCADE then clears attachment and recording before they are dropped as well.
        _db.a("DROP TABLE IF EXISTS `plain_note`");
        _db.a("DROP TABLE IF EXISTS `attachment`");
        _db.a("DROP TABLE IF EXISTS `recording`");
        _db.a("DROP TABLE IF EXISTS `tab_info`");
        _db.a("DROP TABLE IF EXISTS `trash`");
        _db.a("DROP TABLE IF EXISTS `tab_info_trash`");
        _db.a("DROP TABLE IF EXISTS `password`");
        _db.a("DROP TABLE IF EXISTS `sticky_note_config`");
        _db.a("DROP TABLE IF EXISTS `note_list_config`");
        _db.a("DROP TABLE IF EXISTS `imaginary_uuid`");
    }

    /**
     * Passes _db to a on each item of database.h.
     */
    @Override
    protected void c(b_2 _db) {
        // h may be null, in which case no callbacks run. The size is read once, so an item added
        // to h during the loop is not visited.
        if (database.h != null) {
            for (int _i = 0, _size = database.h.size(); _i < _size; _i++) {
                database.h.get(_i).a(_db);
            }
        }
    }

    /**
     * Stores _db, turns on foreign keys, calls database.a, then passes _db to b on each item of h,
     * in that order.
     */
    @Override
    public void d(b_2 _db) {
        database.a_5 = _db;
        _db.a("PRAGMA foreign_keys = ON");
        database.a(_db);
        if (database.h != null) {
            for (int _i = 0, _size = database.h.size(); _i < _size; _i++) {
                database.h.get(_i).b(_db);
            }
        }
    }

    @Override
    public void e(b_2 _db) {
    }

    @Override
    public void f(b_2 _db) {
        androidx.room.b.b_2.a(_db);
    }

    /**
     * Builds, for each table created in a, the expected columns, foreign keys and indices, and
     * compares them with d_2.a(_db, name). The first table that differs throws
     * IllegalStateException, so later tables are not checked. Any change to a must be mirrored
     * here.
     */
    @Override
    protected void g(b_2 _db) {
        // The capacity of 29 equals the column count. HashMap rounds it to 32 buckets with a
        // resize threshold of 24, so the map resizes once when the 25th column goes in. The size
        // only affects allocation, not the check.
        final HashMap<String, d_2.a_2> _columnsPlainNote = new HashMap<String, d_2.a_2>(29);
        // The last argument is 1 only for the column declared PRIMARY KEY in a and 0 for all
        // others. The boolean is true exactly for the columns declared NOT NULL there.
        _columnsPlainNote.put("id", new d_2.a_2("id", "INTEGER", true, 1));
        _columnsPlainNote.put("label", new d_2.a_2("label", "TEXT", false, 0));
        _columnsPlainNote.put("title", new d_2.a_2("title", "TEXT", false, 0));
        _columnsPlainNote.put("body", new d_2.a_2("body", "TEXT", false, 0));
        _columnsPlainNote.put("type", new d_2.a_2("type", "INTEGER", false, 0));
        _columnsPlainNote.put("color_index", new d_2.a_2("color_index", "INTEGER", true, 0));
        _columnsPlainNote.put("custom_color", new d_2.a_2("custom_color", "INTEGER", true, 0));
        _columnsPlainNote.put("locked", new d_2.a_2("locked", "INTEGER", true, 0));
        _columnsPlainNote.put("pinned", new d_2.a_2("pinned", "INTEGER", true, 0));
        _columnsPlainNote.put("checked", new d_2.a_2("checked", "INTEGER", true, 0));
        _columnsPlainNote.put("theme", new d_2.a_2("theme", "TEXT", false, 0));
        _columnsPlainNote.put("archived", new d_2.a_2("archived", "INTEGER", true, 0));
        _columnsPlainNote.put("trashed", new d_2.a_2("trashed", "INTEGER", true, 0));
        _columnsPlainNote.put("order", new d_2.a_2("order", "INTEGER", true, 0));
        _columnsPlainNote.put("key", new d_2.a_2("key", "TEXT", false, 0));
        _columnsPlainNote.put("searched_string", new d_2.a_2("searched_string", "TEXT", false, 0));
        _columnsPlainNote.put("reminder_type", new d_2.a_2("reminder_type", "INTEGER", false, 0));
        _columnsPlainNote.put("reminder_timestamp", new d_2.a_2("reminder_timestamp", "INTEGER", true, 0));
        _columnsPlainNote.put("reminder_repeat", new d_2.a_2("reminder_repeat", "INTEGER", false, 0));
        _columnsPlainNote.put("reminder_end_timestamp", new d_2.a_2("reminder_end_timestamp", "INTEGER", true, 0));
        _columnsPlainNote.put("reminder_active_timestamp", new d_2.a_2("reminder_active_timestamp", "INTEGER", true, 0));
        _columnsPlainNote.put("reminder_last_timestamp", new d_2.a_2("reminder_last_timestamp", "INTEGER", true, 0));
        _columnsPlainNote.put("reminder_repeat_frequency", new d_2.a_2("reminder_repeat_frequency", "INTEGER", true, 0));
        _columnsPlainNote.put("reminder_day_of_week_bitwise", new d_2.a_2("reminder_day_of_week_bitwise", "INTEGER", false, 0));
        _columnsPlainNote.put("created_timestamp", new d_2.a_2("created_timestamp", "INTEGER", true, 0));
        _columnsPlainNote.put("modified_timestamp", new d_2.a_2("modified_timestamp", "INTEGER", true, 0));
        _columnsPlainNote.put("trashed_timestamp", new d_2.a_2("trashed_timestamp", "INTEGER", true, 0));
        _columnsPlainNote.put("synced_timestamp", new d_2.a_2("synced_timestamp", "INTEGER", true, 0));
        _columnsPlainNote.put("uuid", new d_2.a_2("uuid", "TEXT", false, 0));
        // Other tables reference plain_note, but plain_note declares no foreign key itself, so
        // this set is empty.
        final HashSet<d_2.b_2> _foreignKeysPlainNote = new HashSet<d_2.b_2>(0);
        final HashSet<d_2.d_3> _indicesPlainNote = new HashSet<d_2.d_3>(4);
        _indicesPlainNote.add(new d_2.d_3("index_plain_note_label", false, Arrays.asList("label")));
        _indicesPlainNote.add(new d_2.d_3("index_plain_note_archived", false, Arrays.asList("archived")));
        _indicesPlainNote.add(new d_2.d_3("index_plain_note_trashed", false, Arrays.asList("trashed")));
        _indicesPlainNote.add(new d_2.d_3("index_plain_note_uuid", false, Arrays.asList("uuid")));
        final d_2 _infoPlainNote = new d_2("plain_note", _columnsPlainNote, _foreignKeysPlainNote, _indicesPlainNote);
        final d_2 _existingPlainNote = d_2.a(_db, "plain_note");
        // Both values are included in the message so the mismatch can be compared side by side.
        if (!_infoPlainNote.equals(_existingPlainNote)) {
            throw new IllegalStateException("Migration didn't properly handle plain_note(com.melsavo.wenote.model.PlainNote).\n"
                    + " Expected:\n" + _infoPlainNote + "\n"
                    + " Found:\n" + _existingPlainNote);
        }
        final HashMap<String, d_2.a_2> _columnsAttachment = new HashMap<String, d_2.a_2>(9);
        _columnsAttachment.put("id", new d_2.a_2("id", "INTEGER", true, 1));
        _columnsAttachment.put("path", new d_2.a_2("path", "TEXT", false, 0));
        _columnsAttachment.put("name", new d_2.a_2("name", "TEXT", false, 0));
        _columnsAttachment.put("width", new d_2.a_2("width", "INTEGER", true, 0));
        _columnsAttachment.put("height", new d_2.a_2("height", "INTEGER", true, 0));
        _columnsAttachment.put("size", new d_2.a_2("size", "INTEGER", true, 0));
        _columnsAttachment.put("type", new d_2.a_2("type", "INTEGER", false, 0));
        _columnsAttachment.put("mime_type", new d_2.a_2("mime_type", "TEXT", false, 0));
        _columnsAttachment.put("plain_note_id", new d_2.a_2("plain_note_id", "INTEGER", true, 0));
        final HashSet<d_2.b_2> _foreignKeysAttachment = new HashSet<d_2.b_2>(1);
        // These strings mirror ON DELETE CASCADE and ON UPDATE NO ACTION in a. Changing the clause
        // in one place without the other fails this check.
        _foreignKeysAttachment.add(new d_2.b_2("plain_note", "CASCADE", "NO ACTION", Arrays.asList("plain_note_id"), Arrays.asList("id")));
        final HashSet<d_2.d_3> _indicesAttachment = new HashSet<d_2.d_3>(2);
        _indicesAttachment.add(new d_2.d_3("index_attachment_plain_note_id", false, Arrays.asList("plain_note_id")));
        _indicesAttachment.add(new d_2.d_3("index_attachment_name", false, Arrays.asList("name")));
        final d_2 _infoAttachment = new d_2("attachment", _columnsAttachment, _foreignKeysAttachment, _indicesAttachment);
        final d_2 _existingAttachment = d_2.a(_db, "attachment");
        if (!_infoAttachment.equals(_existingAttachment)) {
            throw new IllegalStateException("Migration didn't properly handle attachment(com.melsavo.wenote.model.Attachment).\n"
                    + " Expected:\n" + _infoAttachment + "\n"
                    + " Found:\n" + _existingAttachment);
        }
        final HashMap<String, d_2.a_2> _columnsRecording = new HashMap<String, d_2.a_2>(6);
        _columnsRecording.put("id", new d_2.a_2("id", "INTEGER", true, 1));
        _columnsRecording.put("path", new d_2.a_2("path", "TEXT", false, 0));
        _columnsRecording.put("name", new d_2.a_2("name", "TEXT", false, 0));
        _columnsRecording.put("length", new d_2.a_2("length", "INTEGER", true, 0));
        _columnsRecording.put("size", new d_2.a_2("size", "INTEGER", true, 0));
        _columnsRecording.put("plain_note_id", new d_2.a_2("plain_note_id", "INTEGER", true, 0));
        final HashSet<d_2.b_2> _foreignKeysRecording = new HashSet<d_2.b_2>(1);
        _foreignKeysRecording.add(new d_2.b_2("plain_note", "CASCADE", "NO ACTION", Arrays.asList("plain_note_id"), Arrays.asList("id")));
        final HashSet<d_2.d_3> _indicesRecording = new HashSet<d_2.d_3>(2);
        _indicesRecording.add(new d_2.d_3("index_recording_plain_note_id", false, Arrays.asList("plain_note_id")));
        _indicesRecording.add(new d_2.d_3("index_recording_name", false, Arrays.asList("name")));
        final d_2 _infoRecording = new d_2("recording", _columnsRecording, _foreignKeysRecording, _indicesRecording);
        final d_2 _existingRecording = d_2.a(_db, "recording");
        if (!_infoRecording.equals(_existingRecording)) {
            throw new IllegalStateException("Migration didn't properly handle recording(com.melsavo.wenote.model.Recording).\n"
                    + " Expected:\n" + _infoRecording + "\n"
                    + " Found:\n" + _existingRecording);
        }
        final HashMap<String, d_2.a_2> _columnsTabInfo = new HashMap<String, d_2.a_2>(9);
        _columnsTabInfo.put("id", new d_2.a_2("id", "INTEGER", true, 1));
        _columnsTabInfo.put("type", new d_2.a_2("type", "INTEGER", false, 0));
        _columnsTabInfo.put("name", new d_2.a_2("name", "TEXT", false, 0));
        _columnsTabInfo.put("color_index", new d_2.a_2("color_index", "INTEGER", true, 0));
        _columnsTabInfo.put("custom_color", new d_2.a_2("custom_color", "INTEGER", true, 0));
        _columnsTabInfo.put("icon_index", new d_2.a_2("icon_index", "INTEGER", true, 0));
        _columnsTabInfo.put("order", new d_2.a_2("order", "INTEGER", true, 0));
        _columnsTabInfo.put("synced_timestamp", new d_2.a_2("synced_timestamp", "INTEGER", true, 0));
        _columnsTabInfo.put("uuid", new d_2.a_2("uuid", "TEXT", false, 0));
        final HashSet<d_2.b_2> _foreignKeysTabInfo = new HashSet<d_2.b_2>(0);
        // tab_info is created in a with no indices or foreign keys, so both sets stay empty.
        final HashSet<d_2.d_3> _indicesTabInfo = new HashSet<d_2.d_3>(0);
        final d_2 _infoTabInfo = new d_2("tab_info", _columnsTabInfo, _foreignKeysTabInfo, _indicesTabInfo);
        final d_2 _existingTabInfo = d_2.a(_db, "tab_info");
        if (!_infoTabInfo.equals(_existingTabInfo)) {
            throw new IllegalStateException("Migration didn't properly handle tab_info(com.melsavo.wenote.model.TabInfo).\n"
                    + " Expected:\n" + _infoTabInfo + "\n"
                    + " Found:\n" + _existingTabInfo);
        }
        final HashMap<String, d_2.a_2> _columnsTrash = new HashMap<String, d_2.a_2>(2);
        _columnsTrash.put("uuid", new d_2.a_2("uuid", "TEXT", true, 1));
        _columnsTrash.put("synced_timestamp", new d_2.a_2("synced_timestamp", "INTEGER", true, 0));
        final HashSet<d_2.b_2> _foreignKeysTrash = new HashSet<d_2.b_2>(0);
        final HashSet<d_2.d_3> _indicesTrash = new HashSet<d_2.d_3>(0);
        final d_2 _infoTrash = new d_2("trash", _columnsTrash, _foreignKeysTrash, _indicesTrash);
        final d_2 _existingTrash = d_2.a(_db, "trash");
        if (!_infoTrash.equals(_existingTrash)) {
            throw new IllegalStateException("Migration didn't properly handle trash(com.melsavo.wenote.model.Trash).\n"
                    + " Expected:\n" + _infoTrash + "\n"
                    + " Found:\n" + _existingTrash);
        }
        final HashMap<String, d_2.a_2> _columnsTabInfoTrash = new HashMap<String, d_2.a_2>(2);
        _columnsTabInfoTrash.put("uuid", new d_2.a_2("uuid", "TEXT", true, 1));
        _columnsTabInfoTrash.put("synced_timestamp", new d_2.a_2("synced_timestamp", "INTEGER", true, 0));
        final HashSet<d_2.b_2> _foreignKeysTabInfoTrash = new HashSet<d_2.b_2>(0);
        final HashSet<d_2.d_3> _indicesTabInfoTrash = new HashSet<d_2.d_3>(0);
        final d_2 _infoTabInfoTrash = new d_2("tab_info_trash", _columnsTabInfoTrash, _foreignKeysTabInfoTrash, _indicesTabInfoTrash);
        final d_2 _existingTabInfoTrash = d_2.a(_db, "tab_info_trash");
        if (!_infoTabInfoTrash.equals(_existingTabInfoTrash)) {
            throw new IllegalStateException("Migration didn't properly handle tab_info_trash(com.melsavo.wenote.model.TabInfoTrash).\n"
                    + " Expected:\n" + _infoTabInfoTrash + "\n"
                    + " Found:\n" + _existingTabInfoTrash);
        }
        final HashMap<String, d_2.a_2> _columnsPassword = new HashMap<String, d_2.a_2>(4);
        _columnsPassword.put("id", new d_2.a_2("id", "INTEGER", true, 1));
        _columnsPassword.put("value", new d_2.a_2("value", "TEXT", true, 0));
        _columnsPassword.put("type", new d_2.a_2("type", "INTEGER", false, 0));
        _columnsPassword.put("synced_timestamp", new d_2.a_2("synced_timestamp", "INTEGER", true, 0));
        final HashSet<d_2.b_2> _foreignKeysPassword = new HashSet<d_2.b_2>(0);
        final HashSet<d_2.d_3> _indicesPassword = new HashSet<d_2.d_3>(0);
        final d_2 _infoPassword = new d_2("password", _columnsPassword, _foreignKeysPassword, _indicesPassword);
        final d_2 _existingPassword = d_2.a(_db, "password");
        if (!_infoPassword.equals(_existingPassword)) {
            throw new IllegalStateException("Migration didn't properly handle password(com.melsavo.wenote.model.Password).\n"
                    + " Expected:\n" + _infoPassword + "\n"
                    + " Found:\n" + _existingPassword);
        }
        final HashMap<String, d_2.a_2> _columnsStickyNoteConfig = new HashMap<String, d_2.a_2>(7);
        _columnsStickyNoteConfig.put("id", new d_2.a_2("id", "INTEGER", true, 1));
        _columnsStickyNoteConfig.put("app_widget_id", new d_2.a_2("app_widget_id", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("plain_note_id", new d_2.a_2("plain_note_id", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("show_title_bar", new d_2.a_2("show_title_bar", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("show_control_button", new d_2.a_2("show_control_button", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("show_attachments", new d_2.a_2("show_attachments", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("alpha", new d_2.a_2("alpha", "INTEGER", true, 0));
        final HashSet<d_2.b_2> _foreignKeysStickyNoteConfig = new HashSet<d_2.b_2>(0);
        final HashSet<d_2.d_3> _indicesStickyNoteConfig = new HashSet<d_2.d_3>(1);
        // true mirrors CREATE UNIQUE INDEX in a. Every index declared without UNIQUE there is
        // false here.
        _indicesStickyNoteConfig.add(new d_2.d_3("index_sticky_note_config_app_widget_id", true, Arrays.asList("app_widget_id")));
        final d_2 _infoStickyNoteConfig = new d_2("sticky_note_config", _columnsStickyNoteConfig, _foreignKeysStickyNoteConfig, _indicesStickyNoteConfig);
        final d_2 _existingStickyNoteConfig = d_2.a(_db, "sticky_note_config");
        if (!_infoStickyNoteConfig.equals(_existingStickyNoteConfig)) {
            throw new IllegalStateException("Migration didn't properly handle sticky_note_config(com.melsavo.wenote.model.StickyNoteConfig).\n"
                    + " Expected:\n" + _infoStickyNoteConfig + "\n"
                    + " Found:\n" + _existingStickyNoteConfig);
        }
        final HashMap<String, d_2.a_2> _columnsNoteListConfig = new HashMap<String, d_2.a_2>(11);
        _columnsNoteListConfig.put("id", new d_2.a_2("id", "INTEGER", true, 1));
        _columnsNoteListConfig.put("app_widget_id", new d_2.a_2("app_widget_id", "INTEGER", true, 0));
        _columnsNoteListConfig.put("type", new d_2.a_2("type", "INTEGER", true, 0));
        _columnsNoteListConfig.put("name", new d_2.a_2("name", "TEXT", false, 0));
        _columnsNoteListConfig.put("alpha", new d_2.a_2("alpha", "INTEGER", true, 0));
        _columnsNoteListConfig.put("font_type", new d_2.a_2("font_type", "INTEGER", true, 0));
        _columnsNoteListConfig.put("text_size", new d_2.a_2("text_size", "INTEGER", true, 0));
        _columnsNoteListConfig.put("layout", new d_2.a_2("layout", "INTEGER", true, 0));
        _columnsNoteListConfig.put("list_view_row", new d_2.a_2("list_view_row", "INTEGER", true, 0));
        _columnsNoteListConfig.put("visible_attachment_count", new d_2.a_2("visible_attachment_count", "INTEGER", true, 0));
        _columnsNoteListConfig.put("sort_info", new d_2.a_2("sort_info", "INTEGER", true, 0));
        final HashSet<d_2.b_2> _foreignKeysNoteListConfig = new HashSet<d_2.b_2>(0);
        final HashSet<d_2.d_3> _indicesNoteListConfig = new HashSet<d_2.d_3>(1);
        _indicesNoteListConfig.add(new d_2.d_3("index_note_list_config_app_widget_id", true, Arrays.asList("app_widget_id")));
        final d_2 _infoNoteListConfig = new d_2("note_list_config", _columnsNoteListConfig, _foreignKeysNoteListConfig, _indicesNoteListConfig);
        final d_2 _existingNoteListConfig = d_2.a(_db, "note_list_config");
        if (!_infoNoteListConfig.equals(_existingNoteListConfig)) {
            throw new IllegalStateException("Migration didn't properly handle note_list_config(com.melsavo.wenote.model.NoteListConfig).\n"
                    + " Expected:\n" + _infoNoteListConfig + "\n"
                    + " Found:\n" + _existingNoteListConfig);
        }
        final HashMap<String, d_2.a_2> _columnsImaginaryUuid = new HashMap<String, d_2.a_2>(1);
        // The single column is also the primary key, so its key position is 1.
        _columnsImaginaryUuid.put("uuid", new d_2.a_2("uuid", "TEXT", true, 1));
        final HashSet<d_2.b_2> _foreignKeysImaginaryUuid = new HashSet<d_2.b_2>(0);
        final HashSet<d_2.d_3> _indicesImaginaryUuid = new HashSet<d_2.d_3>(0);
        final d_2 _infoImaginaryUuid = new d_2("imaginary_uuid", _columnsImaginaryUuid, _foreignKeysImaginaryUuid, _indicesImaginaryUuid);
        final d_2 _existingImaginaryUuid = d_2.a(_db, "imaginary_uuid");
        if (!_infoImaginaryUuid.equals(_existingImaginaryUuid)) {
            throw new IllegalStateException("Migration didn't properly handle imaginary_uuid(com.melsavo.wenote.model.ImaginaryUuid).\n"
                    + " Expected:\n" + _infoImaginaryUuid + "\n"
                    + " Found:\n" + _existingImaginaryUuid);
        }
    }
}
