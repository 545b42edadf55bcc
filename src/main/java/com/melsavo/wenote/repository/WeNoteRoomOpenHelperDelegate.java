package com.melsavo.wenote.repository;

import a.o.a.b_2;

import androidx.room.b.d_2;
import androidx.room.v;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Keeps the CREATE statements in a and the expected tables built in g in step. A table whose
 * description differs from the one g builds makes g throw IllegalStateException.
 */
class WeNoteRoomOpenHelperDelegate extends v.a_2
{
    WeNoteRoomOpenHelperDelegate(WeNoteRoomDatabase_Impl database, int version)
    {
        super(version);
        this.database = database;
    }

    // Creates all tables and indices, then records the schema identity hash.
    @Override
    public void a(b_2 db)
    {
        // `order` is a reserved SQL word, so the backquotes are required or the statement fails to
        // parse. AUTOINCREMENT stops SQLite from reusing the id of a deleted note.
        db.a("CREATE TABLE IF NOT EXISTS `plain_note` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label` TEXT, `title` TEXT, `body` TEXT, `type` INTEGER, `color_index` INTEGER NOT NULL, `custom_color` INTEGER NOT NULL, `locked` INTEGER NOT NULL, `pinned` INTEGER NOT NULL, `checked` INTEGER NOT NULL, `theme` TEXT, `archived` INTEGER NOT NULL, `trashed` INTEGER NOT NULL, `order` INTEGER NOT NULL, `key` TEXT, `searched_string` TEXT, `reminder_type` INTEGER, `reminder_timestamp` INTEGER NOT NULL, `reminder_repeat` INTEGER, `reminder_end_timestamp` INTEGER NOT NULL, `reminder_active_timestamp` INTEGER NOT NULL, `reminder_last_timestamp` INTEGER NOT NULL, `reminder_repeat_frequency` INTEGER NOT NULL, `reminder_day_of_week_bitwise` INTEGER, `created_timestamp` INTEGER NOT NULL, `modified_timestamp` INTEGER NOT NULL, `trashed_timestamp` INTEGER NOT NULL, `synced_timestamp` INTEGER NOT NULL, `uuid` TEXT)");
        db.a("CREATE  INDEX `index_plain_note_label` ON `plain_note` (`label`)");
        db.a("CREATE  INDEX `index_plain_note_archived` ON `plain_note` (`archived`)");
        db.a("CREATE  INDEX `index_plain_note_trashed` ON `plain_note` (`trashed`)");
        db.a("CREATE  INDEX `index_plain_note_uuid` ON `plain_note` (`uuid`)");
        db.a("CREATE TABLE IF NOT EXISTS `attachment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `name` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `size` INTEGER NOT NULL, `type` INTEGER, `mime_type` TEXT, `plain_note_id` INTEGER NOT NULL, FOREIGN KEY(`plain_note_id`) REFERENCES `plain_note`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexing the child column keeps a cascade delete from scanning the whole attachment
        // table for each deleted note.
        db.a("CREATE  INDEX `index_attachment_plain_note_id` ON `attachment` (`plain_note_id`)");
        db.a("CREATE  INDEX `index_attachment_name` ON `attachment` (`name`)");
        // Same cascade rule as attachment: recordings go with their note only while foreign keys
        // are enabled.
        db.a("CREATE TABLE IF NOT EXISTS `recording` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `name` TEXT, `length` INTEGER NOT NULL, `size` INTEGER NOT NULL, `plain_note_id` INTEGER NOT NULL, FOREIGN KEY(`plain_note_id`) REFERENCES `plain_note`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.a("CREATE  INDEX `index_recording_plain_note_id` ON `recording` (`plain_note_id`)");
        db.a("CREATE  INDEX `index_recording_name` ON `recording` (`name`)");
        db.a("CREATE TABLE IF NOT EXISTS `tab_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER, `name` TEXT, `color_index` INTEGER NOT NULL, `custom_color` INTEGER NOT NULL, `icon_index` INTEGER NOT NULL, `order` INTEGER NOT NULL, `synced_timestamp` INTEGER NOT NULL, `uuid` TEXT)");
        // One row per uuid; a second plain insert of the same uuid fails on the primary key.
        db.a("CREATE TABLE IF NOT EXISTS `trash` (`uuid` TEXT NOT NULL, `synced_timestamp` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        db.a("CREATE TABLE IF NOT EXISTS `tab_info_trash` (`uuid` TEXT NOT NULL, `synced_timestamp` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        // id has no AUTOINCREMENT, so the inserting code must supply it, and value may not be
        // NULL.
        db.a("CREATE TABLE IF NOT EXISTS `password` (`id` INTEGER NOT NULL, `value` TEXT NOT NULL, `type` INTEGER, `synced_timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // plain_note_id has no FOREIGN KEY here, so deleting a note leaves its sticky_note_config
        // rows in place.
        db.a("CREATE TABLE IF NOT EXISTS `sticky_note_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `app_widget_id` INTEGER NOT NULL, `plain_note_id` INTEGER NOT NULL, `show_title_bar` INTEGER NOT NULL, `show_control_button` INTEGER NOT NULL, `show_attachments` INTEGER NOT NULL, `alpha` INTEGER NOT NULL)");
        // UNIQUE allows at most one config row per app_widget_id; a second row with the same id
        // violates the index.
        db.a("CREATE UNIQUE INDEX `index_sticky_note_config_app_widget_id` ON `sticky_note_config` (`app_widget_id`)");
        db.a("CREATE TABLE IF NOT EXISTS `note_list_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `app_widget_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT, `alpha` INTEGER NOT NULL, `font_type` INTEGER NOT NULL, `text_size` INTEGER NOT NULL, `layout` INTEGER NOT NULL, `list_view_row` INTEGER NOT NULL, `visible_attachment_count` INTEGER NOT NULL, `sort_info` INTEGER NOT NULL)");
        db.a("CREATE UNIQUE INDEX `index_note_list_config_app_widget_id` ON `note_list_config` (`app_widget_id`)");
        // This table holds nothing but its uuid key, so a uuid can be stored at most once.
        db.a("CREATE TABLE IF NOT EXISTS `imaginary_uuid` (`uuid` TEXT NOT NULL, PRIMARY KEY(`uuid`))");
        db.a("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single row here, however often this runs.
        db.a("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"60f1e13eee251bbb04389fc4a87e8bcf\")");
    }

    // Drops all tables.
    @Override
    public void b(b_2 db)
    {
        // IF EXISTS lets this run on a database where only some of these tables were created,
        // without raising an error.
        db.a("DROP TABLE IF EXISTS `plain_note`");
        db.a("DROP TABLE IF EXISTS `attachment`");
        db.a("DROP TABLE IF EXISTS `recording`");
        db.a("DROP TABLE IF EXISTS `tab_info`");
        db.a("DROP TABLE IF EXISTS `trash`");
        db.a("DROP TABLE IF EXISTS `tab_info_trash`");
        db.a("DROP TABLE IF EXISTS `password`");
        db.a("DROP TABLE IF EXISTS `sticky_note_config`");
        db.a("DROP TABLE IF EXISTS `note_list_config`");
        db.a("DROP TABLE IF EXISTS `imaginary_uuid`");
    }

    // Notifies the registered callbacks that the database was created.
    @Override
    protected void c(b_2 db)
    {
        // The callback list may be null when none were registered; then nothing is notified.
        if (database.h != null)
        {
            // The size is read once, so callbacks added during the loop are not visited on this
            // pass.
            for (int i_ = 0, size_ = database.h.size(); i_ < size_; i_++)
            {
                database.h.get(i_).a(db);
            }
        }
    }

    // Stores the opened database, enables foreign keys and notifies the registered callbacks.
    @Override
    public void d(b_2 db)
    {
        // Assigned first, so the calls that follow can already reach the database through this
        // field.
        database.a_5 = db;
        // SQLite keeps foreign_keys off by default and per connection, so this must run on every
        // open. Without it the cascades on attachment and recording do nothing.
        db.a("PRAGMA foreign_keys = ON");
        database.a(db);
        if (database.h != null)
        {
            // Size read once, as in c.
            for (int i_ = 0, size_ = database.h.size(); i_ < size_; i_++)
            {
                database.h.get(i_).b(db);
            }
        }
    }

    @Override
    public void e(b_2 db)
    {

    }

    @Override
    public void f(b_2 db)
    {
        androidx.room.b.b_2.a(db);
    }

    // Checks that every table in the database matches the expected schema.
    @Override
    protected void g(b_2 db)
    {
        // 29 is the column count of plain_note. The capacity only sizes the map, so a wrong value
        // costs a resize, not a wrong result.
        final HashMap<String, d_2.a_2> _columnsPlainNote = new HashMap<>(29);
        // The boolean follows the NOT NULL marks in the CREATE statement. The last number is 1
        // only for the primary-key column and 0 for all the others.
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
        // Empty because plain_note declares no FOREIGN KEY. Adding one to the CREATE statement
        // needs a matching entry here.
        final HashSet<d_2.b_2> _foreignKeysPlainNote = new HashSet<>(0);
        // The four entries must match the four CREATE INDEX statements for plain_note by name,
        // uniqueness and column list.
        final HashSet<d_2.d_3> _indicesPlainNote = new HashSet<>(4);
        _indicesPlainNote.add(new d_2.d_3("index_plain_note_label", false, Arrays.asList("label")));
        _indicesPlainNote.add(new d_2.d_3("index_plain_note_archived", false, Arrays.asList("archived")));
        _indicesPlainNote.add(new d_2.d_3("index_plain_note_trashed", false, Arrays.asList("trashed")));
        _indicesPlainNote.add(new d_2.d_3("index_plain_note_uuid", false, Arrays.asList("uuid")));
        final d_2 _infoPlainNote = new d_2("plain_note", _columnsPlainNote, _foreignKeysPlainNote, _indicesPlainNote);
        final d_2 _existingPlainNote = d_2.a(db, "plain_note");
        // Any difference in columns, nullability, foreign keys or indices fails this check, and
        // the message prints both descriptions.
        if (!_infoPlainNote.equals(_existingPlainNote))
        {
            throw new IllegalStateException("Migration didn't properly handle plain_note(com.melsavo.wenote.model.PlainNote).\n"
                    + " Expected:\n" + _infoPlainNote + "\n"
                    + " Found:\n" + _existingPlainNote);
        }
        final HashMap<String, d_2.a_2> _columnsAttachment = new HashMap<>(9);
        _columnsAttachment.put("id", new d_2.a_2("id", "INTEGER", true, 1));
        _columnsAttachment.put("path", new d_2.a_2("path", "TEXT", false, 0));
        _columnsAttachment.put("name", new d_2.a_2("name", "TEXT", false, 0));
        _columnsAttachment.put("width", new d_2.a_2("width", "INTEGER", true, 0));
        _columnsAttachment.put("height", new d_2.a_2("height", "INTEGER", true, 0));
        _columnsAttachment.put("size", new d_2.a_2("size", "INTEGER", true, 0));
        _columnsAttachment.put("type", new d_2.a_2("type", "INTEGER", false, 0));
        _columnsAttachment.put("mime_type", new d_2.a_2("mime_type", "TEXT", false, 0));
        _columnsAttachment.put("plain_note_id", new d_2.a_2("plain_note_id", "INTEGER", true, 0));
        final HashSet<d_2.b_2> _foreignKeysAttachment = new HashSet<>(1);
        // The action strings run delete-first here, CASCADE then NO ACTION. That is the reverse of
        // the ON UPDATE ... ON DELETE order in the CREATE statement.
        _foreignKeysAttachment.add(new d_2.b_2("plain_note", "CASCADE", "NO ACTION", Arrays.asList("plain_note_id"), Arrays.asList("id")));
        final HashSet<d_2.d_3> _indicesAttachment = new HashSet<>(2);
        _indicesAttachment.add(new d_2.d_3("index_attachment_plain_note_id", false, Arrays.asList("plain_note_id")));
        _indicesAttachment.add(new d_2.d_3("index_attachment_name", false, Arrays.asList("name")));
        final d_2 _infoAttachment = new d_2("attachment", _columnsAttachment, _foreignKeysAttachment, _indicesAttachment);
        final d_2 _existingAttachment = d_2.a(db, "attachment");
        if (!_infoAttachment.equals(_existingAttachment))
        {
            throw new IllegalStateException("Migration didn't properly handle attachment(com.melsavo.wenote.model.Attachment).\n"
                    + " Expected:\n" + _infoAttachment + "\n"
                    + " Found:\n" + _existingAttachment);
        }
        final HashMap<String, d_2.a_2> _columnsRecording = new HashMap<>(6);
        _columnsRecording.put("id", new d_2.a_2("id", "INTEGER", true, 1));
        _columnsRecording.put("path", new d_2.a_2("path", "TEXT", false, 0));
        _columnsRecording.put("name", new d_2.a_2("name", "TEXT", false, 0));
        _columnsRecording.put("length", new d_2.a_2("length", "INTEGER", true, 0));
        _columnsRecording.put("size", new d_2.a_2("size", "INTEGER", true, 0));
        _columnsRecording.put("plain_note_id", new d_2.a_2("plain_note_id", "INTEGER", true, 0));
        final HashSet<d_2.b_2> _foreignKeysRecording = new HashSet<>(1);
        // Same delete-first order as for attachment; swapping the strings breaks the equality
        // check.
        _foreignKeysRecording.add(new d_2.b_2("plain_note", "CASCADE", "NO ACTION", Arrays.asList("plain_note_id"), Arrays.asList("id")));
        final HashSet<d_2.d_3> _indicesRecording = new HashSet<>(2);
        _indicesRecording.add(new d_2.d_3("index_recording_plain_note_id", false, Arrays.asList("plain_note_id")));
        _indicesRecording.add(new d_2.d_3("index_recording_name", false, Arrays.asList("name")));
        final d_2 _infoRecording = new d_2("recording", _columnsRecording, _foreignKeysRecording, _indicesRecording);
        final d_2 _existingRecording = d_2.a(db, "recording");
        if (!_infoRecording.equals(_existingRecording))
        {
            throw new IllegalStateException("Migration didn't properly handle recording(com.melsavo.wenote.model.Recording).\n"
                    + " Expected:\n" + _infoRecording + "\n"
                    + " Found:\n" + _existingRecording);
        }
        final HashMap<String, d_2.a_2> _columnsTabInfo = new HashMap<>(9);
        _columnsTabInfo.put("id", new d_2.a_2("id", "INTEGER", true, 1));
        _columnsTabInfo.put("type", new d_2.a_2("type", "INTEGER", false, 0));
        _columnsTabInfo.put("name", new d_2.a_2("name", "TEXT", false, 0));
        _columnsTabInfo.put("color_index", new d_2.a_2("color_index", "INTEGER", true, 0));
        _columnsTabInfo.put("custom_color", new d_2.a_2("custom_color", "INTEGER", true, 0));
        _columnsTabInfo.put("icon_index", new d_2.a_2("icon_index", "INTEGER", true, 0));
        _columnsTabInfo.put("order", new d_2.a_2("order", "INTEGER", true, 0));
        _columnsTabInfo.put("synced_timestamp", new d_2.a_2("synced_timestamp", "INTEGER", true, 0));
        _columnsTabInfo.put("uuid", new d_2.a_2("uuid", "TEXT", false, 0));
        final HashSet<d_2.b_2> _foreignKeysTabInfo = new HashSet<>(0);
        // tab_info declares no index, not even on uuid, unlike plain_note; the empty set must stay
        // empty while the CREATE statement has none.
        final HashSet<d_2.d_3> _indicesTabInfo = new HashSet<>(0);
        final d_2 _infoTabInfo = new d_2("tab_info", _columnsTabInfo, _foreignKeysTabInfo, _indicesTabInfo);
        final d_2 _existingTabInfo = d_2.a(db, "tab_info");
        if (!_infoTabInfo.equals(_existingTabInfo))
        {
            throw new IllegalStateException("Migration didn't properly handle tab_info(com.melsavo.wenote.model.TabInfo).\n"
                    + " Expected:\n" + _infoTabInfo + "\n"
                    + " Found:\n" + _existingTabInfo);
        }
        final HashMap<String, d_2.a_2> _columnsTrash = new HashMap<>(2);
        // SQLite lets a TEXT primary key hold NULL unless NOT NULL is written. That is why the
        // CREATE statement spells it out and this flag is true.
        _columnsTrash.put("uuid", new d_2.a_2("uuid", "TEXT", true, 1));
        _columnsTrash.put("synced_timestamp", new d_2.a_2("synced_timestamp", "INTEGER", true, 0));
        final HashSet<d_2.b_2> _foreignKeysTrash = new HashSet<>(0);
        final HashSet<d_2.d_3> _indicesTrash = new HashSet<>(0);
        final d_2 _infoTrash = new d_2("trash", _columnsTrash, _foreignKeysTrash, _indicesTrash);
        final d_2 _existingTrash = d_2.a(db, "trash");
        if (!_infoTrash.equals(_existingTrash))
        {
            throw new IllegalStateException("Migration didn't properly handle trash(com.melsavo.wenote.model.Trash).\n"
                    + " Expected:\n" + _infoTrash + "\n"
                    + " Found:\n" + _existingTrash);
        }
        final HashMap<String, d_2.a_2> _columnsTabInfoTrash = new HashMap<>(2);
        // Same shape as trash: a non-null TEXT key plus one timestamp.
        _columnsTabInfoTrash.put("uuid", new d_2.a_2("uuid", "TEXT", true, 1));
        _columnsTabInfoTrash.put("synced_timestamp", new d_2.a_2("synced_timestamp", "INTEGER", true, 0));
        final HashSet<d_2.b_2> _foreignKeysTabInfoTrash = new HashSet<>(0);
        final HashSet<d_2.d_3> _indicesTabInfoTrash = new HashSet<>(0);
        final d_2 _infoTabInfoTrash = new d_2("tab_info_trash", _columnsTabInfoTrash, _foreignKeysTabInfoTrash, _indicesTabInfoTrash);
        final d_2 _existingTabInfoTrash = d_2.a(db, "tab_info_trash");
        if (!_infoTabInfoTrash.equals(_existingTabInfoTrash))
        {
            throw new IllegalStateException("Migration didn't properly handle tab_info_trash(com.melsavo.wenote.model.TabInfoTrash).\n"
                    + " Expected:\n" + _infoTabInfoTrash + "\n"
                    + " Found:\n" + _existingTabInfoTrash);
        }
        final HashMap<String, d_2.a_2> _columnsPassword = new HashMap<>(4);
        // Primary key without AUTOINCREMENT in the CREATE statement; the description here records
        // only key position and nullability.
        _columnsPassword.put("id", new d_2.a_2("id", "INTEGER", true, 1));
        _columnsPassword.put("value", new d_2.a_2("value", "TEXT", true, 0));
        _columnsPassword.put("type", new d_2.a_2("type", "INTEGER", false, 0));
        _columnsPassword.put("synced_timestamp", new d_2.a_2("synced_timestamp", "INTEGER", true, 0));
        final HashSet<d_2.b_2> _foreignKeysPassword = new HashSet<>(0);
        final HashSet<d_2.d_3> _indicesPassword = new HashSet<>(0);
        final d_2 _infoPassword = new d_2("password", _columnsPassword, _foreignKeysPassword, _indicesPassword);
        final d_2 _existingPassword = d_2.a(db, "password");
        if (!_infoPassword.equals(_existingPassword))
        {
            throw new IllegalStateException("Migration didn't properly handle password(com.melsavo.wenote.model.Password).\n"
                    + " Expected:\n" + _infoPassword + "\n"
                    + " Found:\n" + _existingPassword);
        }
        final HashMap<String, d_2.a_2> _columnsStickyNoteConfig = new HashMap<>(7);
        _columnsStickyNoteConfig.put("id", new d_2.a_2("id", "INTEGER", true, 1));
        _columnsStickyNoteConfig.put("app_widget_id", new d_2.a_2("app_widget_id", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("plain_note_id", new d_2.a_2("plain_note_id", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("show_title_bar", new d_2.a_2("show_title_bar", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("show_control_button", new d_2.a_2("show_control_button", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("show_attachments", new d_2.a_2("show_attachments", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("alpha", new d_2.a_2("alpha", "INTEGER", true, 0));
        final HashSet<d_2.b_2> _foreignKeysStickyNoteConfig = new HashSet<>(0);
        final HashSet<d_2.d_3> _indicesStickyNoteConfig = new HashSet<>(1);
        // true matches CREATE UNIQUE INDEX; a non-unique index with the same name and column would
        // not compare equal.
        _indicesStickyNoteConfig.add(new d_2.d_3("index_sticky_note_config_app_widget_id", true, Arrays.asList("app_widget_id")));
        final d_2 _infoStickyNoteConfig = new d_2("sticky_note_config", _columnsStickyNoteConfig, _foreignKeysStickyNoteConfig, _indicesStickyNoteConfig);
        final d_2 _existingStickyNoteConfig = d_2.a(db, "sticky_note_config");
        if (!_infoStickyNoteConfig.equals(_existingStickyNoteConfig))
        {
            throw new IllegalStateException("Migration didn't properly handle sticky_note_config(com.melsavo.wenote.model.StickyNoteConfig).\n"
                    + " Expected:\n" + _infoStickyNoteConfig + "\n"
                    + " Found:\n" + _existingStickyNoteConfig);
        }
        final HashMap<String, d_2.a_2> _columnsNoteListConfig = new HashMap<>(11);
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
        final HashSet<d_2.b_2> _foreignKeysNoteListConfig = new HashSet<>(0);
        final HashSet<d_2.d_3> _indicesNoteListConfig = new HashSet<>(1);
        // Unique for the same reason as the sticky_note_config index: one row per app_widget_id.
        _indicesNoteListConfig.add(new d_2.d_3("index_note_list_config_app_widget_id", true, Arrays.asList("app_widget_id")));
        final d_2 _infoNoteListConfig = new d_2("note_list_config", _columnsNoteListConfig, _foreignKeysNoteListConfig, _indicesNoteListConfig);
        final d_2 _existingNoteListConfig = d_2.a(db, "note_list_config");
        if (!_infoNoteListConfig.equals(_existingNoteListConfig))
        {
            throw new IllegalStateException("Migration didn't properly handle note_list_config(com.melsavo.wenote.model.NoteListConfig).\n"
                    + " Expected:\n" + _infoNoteListConfig + "\n"
                    + " Found:\n" + _existingNoteListConfig);
        }
        final HashMap<String, d_2.a_2> _columnsImaginaryUuid = new HashMap<>(1);
        // The lone column is both the key and the whole row.
        _columnsImaginaryUuid.put("uuid", new d_2.a_2("uuid", "TEXT", true, 1));
        final HashSet<d_2.b_2> _foreignKeysImaginaryUuid = new HashSet<>(0);
        final HashSet<d_2.d_3> _indicesImaginaryUuid = new HashSet<>(0);
        final d_2 _infoImaginaryUuid = new d_2("imaginary_uuid", _columnsImaginaryUuid, _foreignKeysImaginaryUuid, _indicesImaginaryUuid);
        final d_2 _existingImaginaryUuid = d_2.a(db, "imaginary_uuid");
        if (!_infoImaginaryUuid.equals(_existingImaginaryUuid))
        {
            throw new IllegalStateException("Migration didn't properly handle imaginary_uuid(com.melsavo.wenote.model.ImaginaryUuid).\n"
                    + " Expected:\n" + _infoImaginaryUuid + "\n"
                    + " Found:\n" + _existingImaginaryUuid);
        }
    }

    private final WeNoteRoomDatabase_Impl database;
}
