/*
 * Builds and checks the SQLite schema of the note database through Room's open-helper lifecycle.
 * createAllTables lays down ten tables, their indices and the schema identity row on a new
 * database, and dropAllTables removes those ten tables. onCreate and onOpen forward to the
 * callbacks held by the WeNoteRoomDatabase_Impl object, and onOpen first gives that object the
 * opened connection, turns on foreign keys and starts its invalidation tracker. validateMigration
 * describes each table by its columns, foreign keys and indices, reads the live table and throws
 * on the first one that does not match, so later tables are not checked.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.util.TableInfo;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Keeps the CREATE statements in createAllTables and the expected tables built in validateMigration
 * in step. A table whose description differs from the one g builds makes g throw
 * IllegalStateException.
 */
class WeNoteRoomOpenHelperDelegate extends RoomOpenHelper.Delegate
{
    /**
     * The version is handed to the base delegate. The database object is kept for onCreate and
     * onOpen, which need its callbacks, connection setter and invalidation tracker.
     */
    WeNoteRoomOpenHelperDelegate(WeNoteRoomDatabase_Impl database, int version)
    {
        super(version);
        this.database = database;
    }

    // Creates all tables and indices, then records the schema identity hash.
    @Override
    public void createAllTables(SupportSQLiteDatabase db)
    {
        // Nullability here must agree with the notNull flag in validateMigration. For example,
        // `type` INTEGER has no NOT NULL and is described as Column("type", "INTEGER", false, 0),
        // while `color_index` INTEGER NOT NULL is described with true. `order` and `key` are
        // backquoted because ORDER and KEY are SQL keywords.
        db.execSQL("CREATE TABLE IF NOT EXISTS `plain_note` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label` TEXT, `title` TEXT, `body` TEXT, `type` INTEGER, `color_index` INTEGER NOT NULL, `custom_color` INTEGER NOT NULL, `locked` INTEGER NOT NULL, `pinned` INTEGER NOT NULL, `checked` INTEGER NOT NULL, `theme` TEXT, `archived` INTEGER NOT NULL, `trashed` INTEGER NOT NULL, `order` INTEGER NOT NULL, `key` TEXT, `searched_string` TEXT, `reminder_type` INTEGER, `reminder_timestamp` INTEGER NOT NULL, `reminder_repeat` INTEGER, `reminder_end_timestamp` INTEGER NOT NULL, `reminder_active_timestamp` INTEGER NOT NULL, `reminder_last_timestamp` INTEGER NOT NULL, `reminder_repeat_frequency` INTEGER NOT NULL, `reminder_day_of_week_bitwise` INTEGER, `created_timestamp` INTEGER NOT NULL, `modified_timestamp` INTEGER NOT NULL, `trashed_timestamp` INTEGER NOT NULL, `synced_timestamp` INTEGER NOT NULL, `uuid` TEXT)");
        // The index statements have no IF NOT EXISTS, so they succeed only when the index is
        // absent. This holds on the fresh database this method is meant for, even though the
        // tables use IF NOT EXISTS.
        db.execSQL("CREATE  INDEX `index_plain_note_label` ON `plain_note` (`label`)");
        db.execSQL("CREATE  INDEX `index_plain_note_archived` ON `plain_note` (`archived`)");
        db.execSQL("CREATE  INDEX `index_plain_note_trashed` ON `plain_note` (`trashed`)");
        db.execSQL("CREATE  INDEX `index_plain_note_uuid` ON `plain_note` (`uuid`)");
        // ON DELETE CASCADE removes a note's attachment rows when its plain_note row is deleted.
        // The cascade only runs on a connection with foreign keys enabled, which onOpen does.
        db.execSQL("CREATE TABLE IF NOT EXISTS `attachment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `name` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `size` INTEGER NOT NULL, `type` INTEGER, `mime_type` TEXT, `plain_note_id` INTEGER NOT NULL, FOREIGN KEY(`plain_note_id`) REFERENCES `plain_note`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE  INDEX `index_attachment_plain_note_id` ON `attachment` (`plain_note_id`)");
        db.execSQL("CREATE  INDEX `index_attachment_name` ON `attachment` (`name`)");
        // Recordings cascade from plain_note in the same way as attachments, and they get the same
        // pair of indices on plain_note_id and name.
        db.execSQL("CREATE TABLE IF NOT EXISTS `recording` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `name` TEXT, `length` INTEGER NOT NULL, `size` INTEGER NOT NULL, `plain_note_id` INTEGER NOT NULL, FOREIGN KEY(`plain_note_id`) REFERENCES `plain_note`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE  INDEX `index_recording_plain_note_id` ON `recording` (`plain_note_id`)");
        db.execSQL("CREATE  INDEX `index_recording_name` ON `recording` (`name`)");
        // tab_info has no indices, so validateMigration expects an empty index set for it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tab_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER, `name` TEXT, `color_index` INTEGER NOT NULL, `custom_color` INTEGER NOT NULL, `icon_index` INTEGER NOT NULL, `order` INTEGER NOT NULL, `synced_timestamp` INTEGER NOT NULL, `uuid` TEXT)");
        // Both trash tables are keyed by a non-null uuid text column. A second row with the same
        // uuid breaks the primary key constraint unless the insert names a conflict strategy.
        db.execSQL("CREATE TABLE IF NOT EXISTS `trash` (`uuid` TEXT NOT NULL, `synced_timestamp` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `tab_info_trash` (`uuid` TEXT NOT NULL, `synced_timestamp` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        // The password id is an INTEGER PRIMARY KEY without AUTOINCREMENT. validateMigration
        // describes it with primary key position 1, as it does the autoincrement ids.
        db.execSQL("CREATE TABLE IF NOT EXISTS `password` (`id` INTEGER NOT NULL, `value` TEXT NOT NULL, `type` INTEGER, `synced_timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The widget configuration tables are not tied to plain_note by a foreign key. Deleting a
        // note therefore leaves any sticky_note_config row that names it in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sticky_note_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `app_widget_id` INTEGER NOT NULL, `plain_note_id` INTEGER NOT NULL, `show_title_bar` INTEGER NOT NULL, `show_control_button` INTEGER NOT NULL, `show_attachments` INTEGER NOT NULL, `alpha` INTEGER NOT NULL)");
        // The unique index allows at most one sticky note configuration per app_widget_id.
        // Inserting a second row for the same widget fails with a constraint error.
        db.execSQL("CREATE UNIQUE INDEX `index_sticky_note_config_app_widget_id` ON `sticky_note_config` (`app_widget_id`)");
        // This table holds list widget settings. It is also limited to one row per app_widget_id,
        // by the unique index created next.
        db.execSQL("CREATE TABLE IF NOT EXISTS `note_list_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `app_widget_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT, `alpha` INTEGER NOT NULL, `font_type` INTEGER NOT NULL, `text_size` INTEGER NOT NULL, `layout` INTEGER NOT NULL, `list_view_row` INTEGER NOT NULL, `visible_attachment_count` INTEGER NOT NULL, `sort_info` INTEGER NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX `index_note_list_config_app_widget_id` ON `note_list_config` (`app_widget_id`)");
        // imaginary_uuid has a single column, a non-null uuid that is also its primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `imaginary_uuid` (`uuid` TEXT NOT NULL, PRIMARY KEY(`uuid`))");
        // room_master_table holds the schema identity hash that RoomOpenHelper compares against
        // its expected hash when the database is opened.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps room_master_table at one row. Running it again
        // overwrites the stored hash instead of adding another row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"60f1e13eee251bbb04389fc4a87e8bcf\")");
    }

    // Drops all tables.
    @Override
    public void dropAllTables(SupportSQLiteDatabase db)
    {
        // Only the ten schema tables are dropped. room_master_table is left in place, and
        // createAllTables later overwrites its row.
        db.execSQL("DROP TABLE IF EXISTS `plain_note`");
        db.execSQL("DROP TABLE IF EXISTS `attachment`");
        db.execSQL("DROP TABLE IF EXISTS `recording`");
        db.execSQL("DROP TABLE IF EXISTS `tab_info`");
        db.execSQL("DROP TABLE IF EXISTS `trash`");
        db.execSQL("DROP TABLE IF EXISTS `tab_info_trash`");
        db.execSQL("DROP TABLE IF EXISTS `password`");
        db.execSQL("DROP TABLE IF EXISTS `sticky_note_config`");
        db.execSQL("DROP TABLE IF EXISTS `note_list_config`");
        db.execSQL("DROP TABLE IF EXISTS `imaginary_uuid`");
    }

    // Notifies the registered callbacks that the database was created.
    @Override
    protected void onCreate(SupportSQLiteDatabase db)
    {
        // getCallbacks may return null, in which case no callback runs.
        if (database.getCallbacks() != null)
        {
            // The size is read once before the loop, so a callback added to the list during the
            // loop is not called in this pass.
            for (int i_ = 0, size_ = database.getCallbacks().size(); i_ < size_; i_++)
            {
                database.getCallbacks().get(i_).onCreate(db);
            }
        }
    }

    // Stores the opened database, enables foreign keys and notifies the registered callbacks.
    @Override
    public void onOpen(SupportSQLiteDatabase db)
    {
        database.setDatabase(db);
        // SQLite turns foreign key enforcement off by default and sets it per connection. Without
        // this line, the CASCADE clauses on attachment and recording would not delete child rows.
        db.execSQL("PRAGMA foreign_keys = ON");
        // The invalidation tracker starts before the callbacks run, so changes a callback makes on
        // open can already be tracked.
        database.internalInitInvalidationTracker(db);
        if (database.getCallbacks() != null)
        {
            // Size read once, as in onCreate.
            for (int i_ = 0, size_ = database.getCallbacks().size(); i_ < size_; i_++)
            {
                database.getCallbacks().get(i_).onOpen(db);
            }
        }
    }

    /**
     * Nothing is done after migrations; validateMigration performs the schema check.
     */
    @Override
    public void onPostMigrate(SupportSQLiteDatabase db)
    {

    }

    @Override
    public void onPreMigrate(SupportSQLiteDatabase db)
    {
        // Room's DBUtil removes full-text-search sync triggers from the database before any
        // migration step runs.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
    }

    // Checks that every table in the database matches the expected schema.
    @Override
    protected void validateMigration(SupportSQLiteDatabase db)
    {
        // The map capacity matches the 29 columns in the plain_note CREATE statement. Each Column
        // takes a name, a type, a notNull flag and a primary key position, where 0 means the
        // column is not part of the key. Only id is at position 1, matching its PRIMARY KEY
        // clause.
        final HashMap<String, TableInfo.Column> _columnsPlainNote = new HashMap<>(29);
        _columnsPlainNote.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPlainNote.put("label", new TableInfo.Column("label", "TEXT", false, 0));
        _columnsPlainNote.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsPlainNote.put("body", new TableInfo.Column("body", "TEXT", false, 0));
        _columnsPlainNote.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsPlainNote.put("color_index", new TableInfo.Column("color_index", "INTEGER", true, 0));
        _columnsPlainNote.put("custom_color", new TableInfo.Column("custom_color", "INTEGER", true, 0));
        _columnsPlainNote.put("locked", new TableInfo.Column("locked", "INTEGER", true, 0));
        _columnsPlainNote.put("pinned", new TableInfo.Column("pinned", "INTEGER", true, 0));
        _columnsPlainNote.put("checked", new TableInfo.Column("checked", "INTEGER", true, 0));
        _columnsPlainNote.put("theme", new TableInfo.Column("theme", "TEXT", false, 0));
        _columnsPlainNote.put("archived", new TableInfo.Column("archived", "INTEGER", true, 0));
        _columnsPlainNote.put("trashed", new TableInfo.Column("trashed", "INTEGER", true, 0));
        _columnsPlainNote.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
        _columnsPlainNote.put("key", new TableInfo.Column("key", "TEXT", false, 0));
        _columnsPlainNote.put("searched_string", new TableInfo.Column("searched_string", "TEXT", false, 0));
        _columnsPlainNote.put("reminder_type", new TableInfo.Column("reminder_type", "INTEGER", false, 0));
        _columnsPlainNote.put("reminder_timestamp", new TableInfo.Column("reminder_timestamp", "INTEGER", true, 0));
        _columnsPlainNote.put("reminder_repeat", new TableInfo.Column("reminder_repeat", "INTEGER", false, 0));
        _columnsPlainNote.put("reminder_end_timestamp", new TableInfo.Column("reminder_end_timestamp", "INTEGER", true, 0));
        _columnsPlainNote.put("reminder_active_timestamp", new TableInfo.Column("reminder_active_timestamp", "INTEGER", true, 0));
        _columnsPlainNote.put("reminder_last_timestamp", new TableInfo.Column("reminder_last_timestamp", "INTEGER", true, 0));
        _columnsPlainNote.put("reminder_repeat_frequency", new TableInfo.Column("reminder_repeat_frequency", "INTEGER", true, 0));
        _columnsPlainNote.put("reminder_day_of_week_bitwise", new TableInfo.Column("reminder_day_of_week_bitwise", "INTEGER", false, 0));
        _columnsPlainNote.put("created_timestamp", new TableInfo.Column("created_timestamp", "INTEGER", true, 0));
        _columnsPlainNote.put("modified_timestamp", new TableInfo.Column("modified_timestamp", "INTEGER", true, 0));
        _columnsPlainNote.put("trashed_timestamp", new TableInfo.Column("trashed_timestamp", "INTEGER", true, 0));
        _columnsPlainNote.put("synced_timestamp", new TableInfo.Column("synced_timestamp", "INTEGER", true, 0));
        _columnsPlainNote.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0));
        // plain_note declares no foreign keys, so the expected set is empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlainNote = new HashSet<>(0);
        // These four indices match the ones created in createAllTables. The false flag marks each
        // as non-unique, matching their plain CREATE INDEX statements.
        final HashSet<TableInfo.Index> _indicesPlainNote = new HashSet<>(4);
        _indicesPlainNote.add(new TableInfo.Index("index_plain_note_label", false, Arrays.asList("label")));
        _indicesPlainNote.add(new TableInfo.Index("index_plain_note_archived", false, Arrays.asList("archived")));
        _indicesPlainNote.add(new TableInfo.Index("index_plain_note_trashed", false, Arrays.asList("trashed")));
        _indicesPlainNote.add(new TableInfo.Index("index_plain_note_uuid", false, Arrays.asList("uuid")));
        final TableInfo _infoPlainNote = new TableInfo("plain_note", _columnsPlainNote, _foreignKeysPlainNote, _indicesPlainNote);
        // TableInfo.read builds the same kind of description from the live table, and equals
        // compares it with the expected one. A column whose nullability or type differs, or a
        // missing or extra column, makes the two unequal.
        final TableInfo _existingPlainNote = TableInfo.read(db, "plain_note");
        if (!_infoPlainNote.equals(_existingPlainNote))
        {
            // The message prints both the expected and the found descriptions, so the differing
            // column, key or index can be read from the exception. Throwing here stops validation
            // before any later table is checked.
            throw new IllegalStateException("Migration didn't properly handle plain_note(com.melsavo.wenote.model.PlainNote).\n"
                    + " Expected:\n" + _infoPlainNote + "\n"
                    + " Found:\n" + _existingPlainNote);
        }
        // The capacity of 9 matches the attachment columns. plain_note_id is described as notNull,
        // matching its INTEGER NOT NULL declaration.
        final HashMap<String, TableInfo.Column> _columnsAttachment = new HashMap<>(9);
        _columnsAttachment.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAttachment.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsAttachment.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsAttachment.put("width", new TableInfo.Column("width", "INTEGER", true, 0));
        _columnsAttachment.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        _columnsAttachment.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsAttachment.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsAttachment.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0));
        _columnsAttachment.put("plain_note_id", new TableInfo.Column("plain_note_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAttachment = new HashSet<>(1);
        // The arguments are the referenced table, the on-delete action, the on-update action, the
        // local columns and the referenced columns. They mirror FOREIGN KEY(plain_note_id)
        // REFERENCES plain_note(id) ON UPDATE NO ACTION ON DELETE CASCADE.
        _foreignKeysAttachment.add(new TableInfo.ForeignKey("plain_note", "CASCADE", "NO ACTION", Arrays.asList("plain_note_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesAttachment = new HashSet<>(2);
        _indicesAttachment.add(new TableInfo.Index("index_attachment_plain_note_id", false, Arrays.asList("plain_note_id")));
        _indicesAttachment.add(new TableInfo.Index("index_attachment_name", false, Arrays.asList("name")));
        final TableInfo _infoAttachment = new TableInfo("attachment", _columnsAttachment, _foreignKeysAttachment, _indicesAttachment);
        final TableInfo _existingAttachment = TableInfo.read(db, "attachment");
        if (!_infoAttachment.equals(_existingAttachment))
        {
            throw new IllegalStateException("Migration didn't properly handle attachment(com.melsavo.wenote.model.Attachment).\n"
                    + " Expected:\n" + _infoAttachment + "\n"
                    + " Found:\n" + _existingAttachment);
        }
        final HashMap<String, TableInfo.Column> _columnsRecording = new HashMap<>(6);
        _columnsRecording.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRecording.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsRecording.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsRecording.put("length", new TableInfo.Column("length", "INTEGER", true, 0));
        _columnsRecording.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsRecording.put("plain_note_id", new TableInfo.Column("plain_note_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecording = new HashSet<>(1);
        // This describes the same cascading key to plain_note as for attachment. A live recording
        // table lacking it, or with another action, fails the comparison.
        _foreignKeysRecording.add(new TableInfo.ForeignKey("plain_note", "CASCADE", "NO ACTION", Arrays.asList("plain_note_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRecording = new HashSet<>(2);
        _indicesRecording.add(new TableInfo.Index("index_recording_plain_note_id", false, Arrays.asList("plain_note_id")));
        _indicesRecording.add(new TableInfo.Index("index_recording_name", false, Arrays.asList("name")));
        final TableInfo _infoRecording = new TableInfo("recording", _columnsRecording, _foreignKeysRecording, _indicesRecording);
        final TableInfo _existingRecording = TableInfo.read(db, "recording");
        if (!_infoRecording.equals(_existingRecording))
        {
            throw new IllegalStateException("Migration didn't properly handle recording(com.melsavo.wenote.model.Recording).\n"
                    + " Expected:\n" + _infoRecording + "\n"
                    + " Found:\n" + _existingRecording);
        }
        // tab_info has nine columns. The nullable ones are type, name and uuid, as in its CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsTabInfo = new HashMap<>(9);
        _columnsTabInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTabInfo.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsTabInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsTabInfo.put("color_index", new TableInfo.Column("color_index", "INTEGER", true, 0));
        _columnsTabInfo.put("custom_color", new TableInfo.Column("custom_color", "INTEGER", true, 0));
        _columnsTabInfo.put("icon_index", new TableInfo.Column("icon_index", "INTEGER", true, 0));
        _columnsTabInfo.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
        _columnsTabInfo.put("synced_timestamp", new TableInfo.Column("synced_timestamp", "INTEGER", true, 0));
        _columnsTabInfo.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTabInfo = new HashSet<>(0);
        // tab_info has no indices. If the live table had one, the comparison would fail.
        final HashSet<TableInfo.Index> _indicesTabInfo = new HashSet<>(0);
        final TableInfo _infoTabInfo = new TableInfo("tab_info", _columnsTabInfo, _foreignKeysTabInfo, _indicesTabInfo);
        final TableInfo _existingTabInfo = TableInfo.read(db, "tab_info");
        if (!_infoTabInfo.equals(_existingTabInfo))
        {
            throw new IllegalStateException("Migration didn't properly handle tab_info(com.melsavo.wenote.model.TabInfo).\n"
                    + " Expected:\n" + _infoTabInfo + "\n"
                    + " Found:\n" + _existingTabInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsTrash = new HashMap<>(2);
        // For a text primary key, notNull is true because the CREATE statement declares uuid TEXT
        // NOT NULL. Position 1 marks it as the only key column.
        _columnsTrash.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsTrash.put("synced_timestamp", new TableInfo.Column("synced_timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrash = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesTrash = new HashSet<>(0);
        final TableInfo _infoTrash = new TableInfo("trash", _columnsTrash, _foreignKeysTrash, _indicesTrash);
        final TableInfo _existingTrash = TableInfo.read(db, "trash");
        if (!_infoTrash.equals(_existingTrash))
        {
            throw new IllegalStateException("Migration didn't properly handle trash(com.melsavo.wenote.model.Trash).\n"
                    + " Expected:\n" + _infoTrash + "\n"
                    + " Found:\n" + _existingTrash);
        }
        final HashMap<String, TableInfo.Column> _columnsTabInfoTrash = new HashMap<>(2);
        // tab_info_trash has the same layout as trash under a different table name, so a change to
        // one does not carry over to the other.
        _columnsTabInfoTrash.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsTabInfoTrash.put("synced_timestamp", new TableInfo.Column("synced_timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTabInfoTrash = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesTabInfoTrash = new HashSet<>(0);
        final TableInfo _infoTabInfoTrash = new TableInfo("tab_info_trash", _columnsTabInfoTrash, _foreignKeysTabInfoTrash, _indicesTabInfoTrash);
        final TableInfo _existingTabInfoTrash = TableInfo.read(db, "tab_info_trash");
        if (!_infoTabInfoTrash.equals(_existingTabInfoTrash))
        {
            throw new IllegalStateException("Migration didn't properly handle tab_info_trash(com.melsavo.wenote.model.TabInfoTrash).\n"
                    + " Expected:\n" + _infoTabInfoTrash + "\n"
                    + " Found:\n" + _existingTabInfoTrash);
        }
        final HashMap<String, TableInfo.Column> _columnsPassword = new HashMap<>(4);
        // The password id is described with primary key position 1, matching PRIMARY KEY(`id`),
        // although it has no AUTOINCREMENT.
        _columnsPassword.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // value is the only text column in password declared NOT NULL, so it is described with
        // notNull true.
        _columnsPassword.put("value", new TableInfo.Column("value", "TEXT", true, 0));
        _columnsPassword.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsPassword.put("synced_timestamp", new TableInfo.Column("synced_timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPassword = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesPassword = new HashSet<>(0);
        final TableInfo _infoPassword = new TableInfo("password", _columnsPassword, _foreignKeysPassword, _indicesPassword);
        final TableInfo _existingPassword = TableInfo.read(db, "password");
        if (!_infoPassword.equals(_existingPassword))
        {
            throw new IllegalStateException("Migration didn't properly handle password(com.melsavo.wenote.model.Password).\n"
                    + " Expected:\n" + _infoPassword + "\n"
                    + " Found:\n" + _existingPassword);
        }
        final HashMap<String, TableInfo.Column> _columnsStickyNoteConfig = new HashMap<>(7);
        _columnsStickyNoteConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsStickyNoteConfig.put("app_widget_id", new TableInfo.Column("app_widget_id", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("plain_note_id", new TableInfo.Column("plain_note_id", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("show_title_bar", new TableInfo.Column("show_title_bar", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("show_control_button", new TableInfo.Column("show_control_button", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("show_attachments", new TableInfo.Column("show_attachments", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("alpha", new TableInfo.Column("alpha", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickyNoteConfig = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesStickyNoteConfig = new HashSet<>(1);
        // The true flag marks the index as unique, matching CREATE UNIQUE INDEX on app_widget_id.
        // A plain index of the same name would not match.
        _indicesStickyNoteConfig.add(new TableInfo.Index("index_sticky_note_config_app_widget_id", true, Arrays.asList("app_widget_id")));
        final TableInfo _infoStickyNoteConfig = new TableInfo("sticky_note_config", _columnsStickyNoteConfig, _foreignKeysStickyNoteConfig, _indicesStickyNoteConfig);
        final TableInfo _existingStickyNoteConfig = TableInfo.read(db, "sticky_note_config");
        if (!_infoStickyNoteConfig.equals(_existingStickyNoteConfig))
        {
            throw new IllegalStateException("Migration didn't properly handle sticky_note_config(com.melsavo.wenote.model.StickyNoteConfig).\n"
                    + " Expected:\n" + _infoStickyNoteConfig + "\n"
                    + " Found:\n" + _existingStickyNoteConfig);
        }
        // The capacity of 11 matches the note_list_config columns. Only name is nullable.
        final HashMap<String, TableInfo.Column> _columnsNoteListConfig = new HashMap<>(11);
        _columnsNoteListConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsNoteListConfig.put("app_widget_id", new TableInfo.Column("app_widget_id", "INTEGER", true, 0));
        _columnsNoteListConfig.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsNoteListConfig.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsNoteListConfig.put("alpha", new TableInfo.Column("alpha", "INTEGER", true, 0));
        _columnsNoteListConfig.put("font_type", new TableInfo.Column("font_type", "INTEGER", true, 0));
        _columnsNoteListConfig.put("text_size", new TableInfo.Column("text_size", "INTEGER", true, 0));
        _columnsNoteListConfig.put("layout", new TableInfo.Column("layout", "INTEGER", true, 0));
        _columnsNoteListConfig.put("list_view_row", new TableInfo.Column("list_view_row", "INTEGER", true, 0));
        _columnsNoteListConfig.put("visible_attachment_count", new TableInfo.Column("visible_attachment_count", "INTEGER", true, 0));
        _columnsNoteListConfig.put("sort_info", new TableInfo.Column("sort_info", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNoteListConfig = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesNoteListConfig = new HashSet<>(1);
        // The unique flag matches the one-row-per-widget index created for note_list_config.
        _indicesNoteListConfig.add(new TableInfo.Index("index_note_list_config_app_widget_id", true, Arrays.asList("app_widget_id")));
        final TableInfo _infoNoteListConfig = new TableInfo("note_list_config", _columnsNoteListConfig, _foreignKeysNoteListConfig, _indicesNoteListConfig);
        final TableInfo _existingNoteListConfig = TableInfo.read(db, "note_list_config");
        if (!_infoNoteListConfig.equals(_existingNoteListConfig))
        {
            throw new IllegalStateException("Migration didn't properly handle note_list_config(com.melsavo.wenote.model.NoteListConfig).\n"
                    + " Expected:\n" + _infoNoteListConfig + "\n"
                    + " Found:\n" + _existingNoteListConfig);
        }
        final HashMap<String, TableInfo.Column> _columnsImaginaryUuid = new HashMap<>(1);
        // The single uuid column is both notNull and primary key position 1.
        _columnsImaginaryUuid.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImaginaryUuid = new HashSet<>(0);
        final HashSet<TableInfo.Index> _indicesImaginaryUuid = new HashSet<>(0);
        final TableInfo _infoImaginaryUuid = new TableInfo("imaginary_uuid", _columnsImaginaryUuid, _foreignKeysImaginaryUuid, _indicesImaginaryUuid);
        final TableInfo _existingImaginaryUuid = TableInfo.read(db, "imaginary_uuid");
        if (!_infoImaginaryUuid.equals(_existingImaginaryUuid))
        {
            throw new IllegalStateException("Migration didn't properly handle imaginary_uuid(com.melsavo.wenote.model.ImaginaryUuid).\n"
                    + " Expected:\n" + _infoImaginaryUuid + "\n"
                    + " Found:\n" + _existingImaginaryUuid);
        }
    }

    /**
     * Supplies the callbacks and the invalidation tracker, and receives the connection in onOpen.
     * It is shared with the database class that created this delegate.
     */
    private final WeNoteRoomDatabase_Impl database;
}
