/*
 * Describes the notes database schema twice, once as SQL and once as TableInfo values, and hooks
 * the database object into the open process. createAllTables runs the CREATE statements for ten
 * tables, their indices and a fixed row in room_master_table. dropAllTables removes the same ten
 * tables. validateMigration builds the expected TableInfo for each table and compares it, table by
 * table, with what TableInfo.read finds in _db. onCreate and onOpen share the database field:
 * onOpen stores the connection on it, enables foreign keys and starts invalidation tracking before
 * any registered callback sees the connection. The SQL and the expected descriptions form one
 * contract and have to change together.
 */
package com.melsavo.wenote.repository;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.util.TableInfo;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Creates, drops, opens and checks the schema of WeNoteNamedRoomDatabase_Impl. The version is
 * passed to the superclass unchanged, and the database is kept so onCreate and onOpen can reach
 * its callbacks and fields.
 */
class WeNoteOpenCallback extends RoomOpenHelper.Delegate {
    /**
     * Set once in the constructor. onCreate reads it for its callback list, and onOpen also uses
     * it to store the connection and start invalidation tracking; no other method here touches it.
     */
    final WeNoteNamedRoomDatabase_Impl database;

    /**
     * db is dereferenced without a null check in onCreate and onOpen, so a null value here only
     * fails later, when the first of those runs.
     */
    WeNoteOpenCallback(WeNoteNamedRoomDatabase_Impl db, int version) {
        super(version);
        this.database = db;
    }

    /**
     * plain_note is created before attachment and recording, whose foreign keys name its id
     * column, so each referenced table appears before the tables that refer to it.
     */
    @Override
    public void createAllTables(SupportSQLiteDatabase _db) {
        // Tables use IF NOT EXISTS but the indices below do not, so this method must only run on a
        // database that lacks these indices. A second run fails at the first CREATE INDEX. Every
        // column and NOT NULL here must match what validateMigration expects, or opening fails
        // there.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `plain_note` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label` TEXT, `title` TEXT, `body` TEXT, `type` INTEGER, `color_index` INTEGER NOT NULL, `custom_color` INTEGER NOT NULL, `locked` INTEGER NOT NULL, `pinned` INTEGER NOT NULL, `checked` INTEGER NOT NULL, `theme` TEXT, `archived` INTEGER NOT NULL, `trashed` INTEGER NOT NULL, `order` INTEGER NOT NULL, `key` TEXT, `searched_string` TEXT, `reminder_type` INTEGER, `reminder_timestamp` INTEGER NOT NULL, `reminder_repeat` INTEGER, `reminder_end_timestamp` INTEGER NOT NULL, `reminder_active_timestamp` INTEGER NOT NULL, `reminder_last_timestamp` INTEGER NOT NULL, `reminder_repeat_frequency` INTEGER NOT NULL, `reminder_day_of_week_bitwise` INTEGER, `created_timestamp` INTEGER NOT NULL, `modified_timestamp` INTEGER NOT NULL, `trashed_timestamp` INTEGER NOT NULL, `synced_timestamp` INTEGER NOT NULL, `uuid` TEXT)");
        // Each index is named index_<table>_<column>, and validateMigration looks for these exact
        // names, so renaming one here alone makes validation fail. The four plain_note indices are
        // single-column and not unique, so duplicate labels, flags or uuids are allowed.
        _db.execSQL("CREATE  INDEX `index_plain_note_label` ON `plain_note` (`label`)");
        _db.execSQL("CREATE  INDEX `index_plain_note_archived` ON `plain_note` (`archived`)");
        _db.execSQL("CREATE  INDEX `index_plain_note_trashed` ON `plain_note` (`trashed`)");
        _db.execSQL("CREATE  INDEX `index_plain_note_uuid` ON `plain_note` (`uuid`)");
        // With foreign keys enabled by onOpen, deleting a plain_note row deletes every attachment
        // row whose plain_note_id equals that note's id. Under NO ACTION on update, changing the
        // id of a note that still has attachments fails the constraint check at the end of the
        // statement.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `attachment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `name` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `size` INTEGER NOT NULL, `type` INTEGER, `mime_type` TEXT, `plain_note_id` INTEGER NOT NULL, FOREIGN KEY(`plain_note_id`) REFERENCES `plain_note`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexing plain_note_id lets the cascade and per-note lookups find a note's attachments
        // without scanning the whole attachment table.
        _db.execSQL("CREATE  INDEX `index_attachment_plain_note_id` ON `attachment` (`plain_note_id`)");
        _db.execSQL("CREATE  INDEX `index_attachment_name` ON `attachment` (`name`)");
        // recording follows the same rule as attachment: its rows go when their note is deleted.
        // plain_note_id is NOT NULL, so with enforcement on, each recording must point at an
        // existing note.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recording` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `name` TEXT, `length` INTEGER NOT NULL, `size` INTEGER NOT NULL, `plain_note_id` INTEGER NOT NULL, FOREIGN KEY(`plain_note_id`) REFERENCES `plain_note`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_recording_plain_note_id` ON `recording` (`plain_note_id`)");
        _db.execSQL("CREATE  INDEX `index_recording_name` ON `recording` (`name`)");
        // order is backquoted because ORDER is an SQL keyword; the same holds for key in
        // plain_note.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tab_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER, `name` TEXT, `color_index` INTEGER NOT NULL, `custom_color` INTEGER NOT NULL, `icon_index` INTEGER NOT NULL, `order` INTEGER NOT NULL, `synced_timestamp` INTEGER NOT NULL, `uuid` TEXT)");
        // trash and tab_info_trash use uuid as a TEXT primary key with no AUTOINCREMENT, so a
        // plain insert of a uuid that is already present fails with a constraint error.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `trash` (`uuid` TEXT NOT NULL, `synced_timestamp` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tab_info_trash` (`uuid` TEXT NOT NULL, `synced_timestamp` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        // password keys on an INTEGER id declared NOT NULL through a PRIMARY KEY table constraint
        // rather than AUTOINCREMENT. value is the only TEXT column in this table and must be
        // non-null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `password` (`id` INTEGER NOT NULL, `value` TEXT NOT NULL, `type` INTEGER, `synced_timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // plain_note_id here is NOT NULL but has no FOREIGN KEY clause, so deleting a note leaves
        // its sticky_note_config rows in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sticky_note_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `app_widget_id` INTEGER NOT NULL, `plain_note_id` INTEGER NOT NULL, `show_title_bar` INTEGER NOT NULL, `show_control_button` INTEGER NOT NULL, `show_attachments` INTEGER NOT NULL, `alpha` INTEGER NOT NULL)");
        // The UNIQUE index allows at most one configuration row per app_widget_id; a second plain
        // insert with the same value fails.
        _db.execSQL("CREATE UNIQUE INDEX `index_sticky_note_config_app_widget_id` ON `sticky_note_config` (`app_widget_id`)");
        // Unlike in plain_note, type here is NOT NULL, and name is the only nullable column of
        // this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `note_list_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `app_widget_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT, `alpha` INTEGER NOT NULL, `font_type` INTEGER NOT NULL, `text_size` INTEGER NOT NULL, `layout` INTEGER NOT NULL, `list_view_row` INTEGER NOT NULL, `visible_attachment_count` INTEGER NOT NULL, `sort_info` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_note_list_config_app_widget_id` ON `note_list_config` (`app_widget_id`)");
        // imaginary_uuid holds nothing but its uuid primary key, so a row only records that a
        // given uuid is present.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `imaginary_uuid` (`uuid` TEXT NOT NULL, PRIMARY KEY(`uuid`))");
        // room_master_table is not dropped in dropAllTables, so it survives a drop and recreate,
        // and the next statement replaces its row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites any existing row with the same id, so repeated runs still
        // leave a single row in room_master_table.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"60f1e13eee251bbb04389fc4a87e8bcf\")");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops every table created in createAllTables but leaves room_master_table in place. If
        // foreign keys are enforced on this connection, dropping plain_note first deletes its rows.
        // ON DELETE CASCADE then clears attachment and recording before they are dropped as well.
        _db.execSQL("DROP TABLE IF EXISTS `plain_note`");
        _db.execSQL("DROP TABLE IF EXISTS `attachment`");
        _db.execSQL("DROP TABLE IF EXISTS `recording`");
        _db.execSQL("DROP TABLE IF EXISTS `tab_info`");
        _db.execSQL("DROP TABLE IF EXISTS `trash`");
        _db.execSQL("DROP TABLE IF EXISTS `tab_info_trash`");
        _db.execSQL("DROP TABLE IF EXISTS `password`");
        _db.execSQL("DROP TABLE IF EXISTS `sticky_note_config`");
        _db.execSQL("DROP TABLE IF EXISTS `note_list_config`");
        _db.execSQL("DROP TABLE IF EXISTS `imaginary_uuid`");
    }

    /**
     * Passes _db to onCreate on each of the database callbacks.
     */
    @Override
    protected void onCreate(SupportSQLiteDatabase _db) {
        // The list may be null, in which case no callbacks run. The size is read once, so an item
        // added to it during the loop is not visited.
        if (database.getCallbacks() != null) {
            for (int _i = 0, _size = database.getCallbacks().size(); _i < _size; _i++) {
                database.getCallbacks().get(_i).onCreate(_db);
            }
        }
    }

    /**
     * Stores _db, turns on foreign keys, calls database.internalInitInvalidationTracker, then
     * passes _db to onOpen on each callback, in that order.
     */
    @Override
    public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before anything else, so invalidation tracking and the onOpen
        // callbacks below run against a database object that already holds it.
        database.setDatabase(_db);
        // SQLite keeps foreign-key enforcement per connection and starts with it off, so it is
        // switched on at every open. Without it, ON DELETE CASCADE on attachment and recording
        // would not remove any rows.
        _db.execSQL("PRAGMA foreign_keys = ON");
        database.internalInitInvalidationTracker(_db);
        if (database.getCallbacks() != null) {
            // As in onCreate, a callback that throws stops later callbacks from running, and the
            // exception leaves onOpen.
            for (int _i = 0, _size = database.getCallbacks().size(); _i < _size; _i++) {
                database.getCallbacks().get(_i).onOpen(_db);
            }
        }
    }

    /**
     * Left empty, so no work follows the migration steps.
     */
    @Override
    public void onPostMigrate(SupportSQLiteDatabase _db) {
    }

    @Override
    public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Delegates to DBUtil, which drops the full-text-search sync triggers it finds in _db
        // before the migration steps run; none of the tables in createAllTables is created with
        // triggers.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
    }

    /**
     * Builds, for each table created in createAllTables, the expected columns, foreign keys and
     * indices, and compares them with TableInfo.read(_db, name). The first table that differs
     * throws IllegalStateException, so later tables are not checked. Any change to createAllTables
     * must be mirrored here.
     */
    @Override
    protected void validateMigration(SupportSQLiteDatabase _db) {
        // The capacity 29 equals the number of plain_note columns. It only sizes the map and
        // neither limits nor checks the column count.
        final HashMap<String, TableInfo.Column> _columnsPlainNote = new HashMap<String, TableInfo.Column>(29);
        // The last argument is 1 only for the column declared PRIMARY KEY in createAllTables and 0
        // for all others. The boolean is true exactly for the columns declared NOT NULL there.
        _columnsPlainNote.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // false marks columns without NOT NULL in createAllTables, so label, title and body can
        // hold NULL and still pass.
        _columnsPlainNote.put("label", new TableInfo.Column("label", "TEXT", false, 0));
        _columnsPlainNote.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsPlainNote.put("body", new TableInfo.Column("body", "TEXT", false, 0));
        // type is nullable here but NOT NULL in note_list_config, so each table's flags must be
        // copied from its own CREATE statement, not from a column with the same name elsewhere.
        _columnsPlainNote.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsPlainNote.put("color_index", new TableInfo.Column("color_index", "INTEGER", true, 0));
        _columnsPlainNote.put("custom_color", new TableInfo.Column("custom_color", "INTEGER", true, 0));
        _columnsPlainNote.put("locked", new TableInfo.Column("locked", "INTEGER", true, 0));
        _columnsPlainNote.put("pinned", new TableInfo.Column("pinned", "INTEGER", true, 0));
        _columnsPlainNote.put("checked", new TableInfo.Column("checked", "INTEGER", true, 0));
        _columnsPlainNote.put("theme", new TableInfo.Column("theme", "TEXT", false, 0));
        _columnsPlainNote.put("archived", new TableInfo.Column("archived", "INTEGER", true, 0));
        _columnsPlainNote.put("trashed", new TableInfo.Column("trashed", "INTEGER", true, 0));
        // Map keys and column names are plain order and key without backquotes, since the quoting
        // belongs only to the SQL text.
        _columnsPlainNote.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
        _columnsPlainNote.put("key", new TableInfo.Column("key", "TEXT", false, 0));
        _columnsPlainNote.put("searched_string", new TableInfo.Column("searched_string", "TEXT", false, 0));
        _columnsPlainNote.put("reminder_type", new TableInfo.Column("reminder_type", "INTEGER", false, 0));
        // reminder_timestamp is NOT NULL while reminder_type above it is not; flipping either flag
        // here without the SQL makes the plain_note comparison fail.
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
        // Empty because plain_note declares no foreign keys itself. The keys that point at it are
        // listed under attachment and recording.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlainNote = new HashSet<TableInfo.ForeignKey>(0);
        // Capacity 4 matches the four CREATE INDEX statements on plain_note.
        final HashSet<TableInfo.Index> _indicesPlainNote = new HashSet<TableInfo.Index>(4);
        // The arguments are the index name, its uniqueness and the ordered column list; false
        // matches the non-UNIQUE CREATE INDEX on label.
        _indicesPlainNote.add(new TableInfo.Index("index_plain_note_label", false, Arrays.asList("label")));
        _indicesPlainNote.add(new TableInfo.Index("index_plain_note_archived", false, Arrays.asList("archived")));
        _indicesPlainNote.add(new TableInfo.Index("index_plain_note_trashed", false, Arrays.asList("trashed")));
        _indicesPlainNote.add(new TableInfo.Index("index_plain_note_uuid", false, Arrays.asList("uuid")));
        // The expected description combines the table name with the column map, foreign keys and
        // indices built above.
        final TableInfo _infoPlainNote = new TableInfo("plain_note", _columnsPlainNote, _foreignKeysPlainNote, _indicesPlainNote);
        // Reads the actual plain_note layout from _db so it can be compared with the expected one.
        final TableInfo _existingPlainNote = TableInfo.read(_db, "plain_note");
        if (!_infoPlainNote.equals(_existingPlainNote)) {
            // The message prints both descriptions, so a mismatch shows the expected and found
            // columns, keys and indices next to each other.
            throw new IllegalStateException("Migration didn't properly handle plain_note(com.melsavo.wenote.model.PlainNote).\n"
                    + " Expected:\n" + _infoPlainNote + "\n"
                    + " Found:\n" + _existingPlainNote);
        }
        // Nine entries, one per attachment column, as the capacity states.
        final HashMap<String, TableInfo.Column> _columnsAttachment = new HashMap<String, TableInfo.Column>(9);
        _columnsAttachment.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAttachment.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsAttachment.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsAttachment.put("width", new TableInfo.Column("width", "INTEGER", true, 0));
        _columnsAttachment.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        _columnsAttachment.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsAttachment.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsAttachment.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0));
        // plain_note_id is NOT NULL and is the local column of the foreign key added below, which
        // points at plain_note.id.
        _columnsAttachment.put("plain_note_id", new TableInfo.Column("plain_note_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAttachment = new HashSet<TableInfo.ForeignKey>(1);
        // These strings mirror ON DELETE CASCADE and ON UPDATE NO ACTION in createAllTables.
        // Changing the clause in one place without the other fails this check.
        _foreignKeysAttachment.add(new TableInfo.ForeignKey("plain_note", "CASCADE", "NO ACTION", Arrays.asList("plain_note_id"), Arrays.asList("id")));
        // Two non-unique indices, on plain_note_id and name, matching the two CREATE INDEX
        // statements for attachment.
        final HashSet<TableInfo.Index> _indicesAttachment = new HashSet<TableInfo.Index>(2);
        _indicesAttachment.add(new TableInfo.Index("index_attachment_plain_note_id", false, Arrays.asList("plain_note_id")));
        _indicesAttachment.add(new TableInfo.Index("index_attachment_name", false, Arrays.asList("name")));
        final TableInfo _infoAttachment = new TableInfo("attachment", _columnsAttachment, _foreignKeysAttachment, _indicesAttachment);
        final TableInfo _existingAttachment = TableInfo.read(_db, "attachment");
        if (!_infoAttachment.equals(_existingAttachment)) {
            throw new IllegalStateException("Migration didn't properly handle attachment(com.melsavo.wenote.model.Attachment).\n"
                    + " Expected:\n" + _infoAttachment + "\n"
                    + " Found:\n" + _existingAttachment);
        }
        // recording has six columns: id, path and name laid out as in attachment, plus length,
        // size and its note reference.
        final HashMap<String, TableInfo.Column> _columnsRecording = new HashMap<String, TableInfo.Column>(6);
        _columnsRecording.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRecording.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsRecording.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsRecording.put("length", new TableInfo.Column("length", "INTEGER", true, 0));
        _columnsRecording.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsRecording.put("plain_note_id", new TableInfo.Column("plain_note_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecording = new HashSet<TableInfo.ForeignKey>(1);
        // Identical to the attachment foreign key: plain_note_id refers to plain_note.id, CASCADE
        // on delete and NO ACTION on update.
        _foreignKeysRecording.add(new TableInfo.ForeignKey("plain_note", "CASCADE", "NO ACTION", Arrays.asList("plain_note_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRecording = new HashSet<TableInfo.Index>(2);
        _indicesRecording.add(new TableInfo.Index("index_recording_plain_note_id", false, Arrays.asList("plain_note_id")));
        _indicesRecording.add(new TableInfo.Index("index_recording_name", false, Arrays.asList("name")));
        final TableInfo _infoRecording = new TableInfo("recording", _columnsRecording, _foreignKeysRecording, _indicesRecording);
        final TableInfo _existingRecording = TableInfo.read(_db, "recording");
        if (!_infoRecording.equals(_existingRecording)) {
            throw new IllegalStateException("Migration didn't properly handle recording(com.melsavo.wenote.model.Recording).\n"
                    + " Expected:\n" + _infoRecording + "\n"
                    + " Found:\n" + _existingRecording);
        }
        // Nine columns. color_index, custom_color and order carry the same NOT NULL flags as the
        // columns of the same name in plain_note.
        final HashMap<String, TableInfo.Column> _columnsTabInfo = new HashMap<String, TableInfo.Column>(9);
        _columnsTabInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTabInfo.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsTabInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsTabInfo.put("color_index", new TableInfo.Column("color_index", "INTEGER", true, 0));
        _columnsTabInfo.put("custom_color", new TableInfo.Column("custom_color", "INTEGER", true, 0));
        _columnsTabInfo.put("icon_index", new TableInfo.Column("icon_index", "INTEGER", true, 0));
        _columnsTabInfo.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
        _columnsTabInfo.put("synced_timestamp", new TableInfo.Column("synced_timestamp", "INTEGER", true, 0));
        _columnsTabInfo.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTabInfo = new HashSet<TableInfo.ForeignKey>(0);
        // tab_info is created in createAllTables with no indices or foreign keys, so both sets stay
        // empty.
        final HashSet<TableInfo.Index> _indicesTabInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTabInfo = new TableInfo("tab_info", _columnsTabInfo, _foreignKeysTabInfo, _indicesTabInfo);
        final TableInfo _existingTabInfo = TableInfo.read(_db, "tab_info");
        if (!_infoTabInfo.equals(_existingTabInfo)) {
            throw new IllegalStateException("Migration didn't properly handle tab_info(com.melsavo.wenote.model.TabInfo).\n"
                    + " Expected:\n" + _infoTabInfo + "\n"
                    + " Found:\n" + _existingTabInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsTrash = new HashMap<String, TableInfo.Column>(2);
        // uuid is the primary key through the PRIMARY KEY(uuid) table constraint, so it gets
        // position 1 and notNull true, just as an inline primary key would.
        _columnsTrash.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsTrash.put("synced_timestamp", new TableInfo.Column("synced_timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrash = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrash = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrash = new TableInfo("trash", _columnsTrash, _foreignKeysTrash, _indicesTrash);
        final TableInfo _existingTrash = TableInfo.read(_db, "trash");
        if (!_infoTrash.equals(_existingTrash)) {
            throw new IllegalStateException("Migration didn't properly handle trash(com.melsavo.wenote.model.Trash).\n"
                    + " Expected:\n" + _infoTrash + "\n"
                    + " Found:\n" + _existingTrash);
        }
        // Same shape as trash; only the table name differs, and since the name is part of each
        // TableInfo, the two tables are checked separately.
        final HashMap<String, TableInfo.Column> _columnsTabInfoTrash = new HashMap<String, TableInfo.Column>(2);
        _columnsTabInfoTrash.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsTabInfoTrash.put("synced_timestamp", new TableInfo.Column("synced_timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTabInfoTrash = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTabInfoTrash = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTabInfoTrash = new TableInfo("tab_info_trash", _columnsTabInfoTrash, _foreignKeysTabInfoTrash, _indicesTabInfoTrash);
        final TableInfo _existingTabInfoTrash = TableInfo.read(_db, "tab_info_trash");
        if (!_infoTabInfoTrash.equals(_existingTabInfoTrash)) {
            throw new IllegalStateException("Migration didn't properly handle tab_info_trash(com.melsavo.wenote.model.TabInfoTrash).\n"
                    + " Expected:\n" + _infoTabInfoTrash + "\n"
                    + " Found:\n" + _existingTabInfoTrash);
        }
        final HashMap<String, TableInfo.Column> _columnsPassword = new HashMap<String, TableInfo.Column>(4);
        // password's id has no AUTOINCREMENT in its SQL, unlike plain_note's id, yet both are
        // described here by the same Column values.
        _columnsPassword.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // value is declared NOT NULL in createAllTables, so notNull is true here even though the
        // column is TEXT.
        _columnsPassword.put("value", new TableInfo.Column("value", "TEXT", true, 0));
        _columnsPassword.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsPassword.put("synced_timestamp", new TableInfo.Column("synced_timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPassword = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPassword = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPassword = new TableInfo("password", _columnsPassword, _foreignKeysPassword, _indicesPassword);
        final TableInfo _existingPassword = TableInfo.read(_db, "password");
        if (!_infoPassword.equals(_existingPassword)) {
            throw new IllegalStateException("Migration didn't properly handle password(com.melsavo.wenote.model.Password).\n"
                    + " Expected:\n" + _infoPassword + "\n"
                    + " Found:\n" + _existingPassword);
        }
        // Seven columns, all NOT NULL, matching the CREATE statement for sticky_note_config.
        final HashMap<String, TableInfo.Column> _columnsStickyNoteConfig = new HashMap<String, TableInfo.Column>(7);
        _columnsStickyNoteConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsStickyNoteConfig.put("app_widget_id", new TableInfo.Column("app_widget_id", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("plain_note_id", new TableInfo.Column("plain_note_id", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("show_title_bar", new TableInfo.Column("show_title_bar", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("show_control_button", new TableInfo.Column("show_control_button", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("show_attachments", new TableInfo.Column("show_attachments", "INTEGER", true, 0));
        _columnsStickyNoteConfig.put("alpha", new TableInfo.Column("alpha", "INTEGER", true, 0));
        // Empty because plain_note_id has no FOREIGN KEY clause in createAllTables; expecting one
        // here would fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickyNoteConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickyNoteConfig = new HashSet<TableInfo.Index>(1);
        // true mirrors CREATE UNIQUE INDEX in createAllTables. Every index declared without UNIQUE
        // there is false here.
        _indicesStickyNoteConfig.add(new TableInfo.Index("index_sticky_note_config_app_widget_id", true, Arrays.asList("app_widget_id")));
        final TableInfo _infoStickyNoteConfig = new TableInfo("sticky_note_config", _columnsStickyNoteConfig, _foreignKeysStickyNoteConfig, _indicesStickyNoteConfig);
        final TableInfo _existingStickyNoteConfig = TableInfo.read(_db, "sticky_note_config");
        if (!_infoStickyNoteConfig.equals(_existingStickyNoteConfig)) {
            throw new IllegalStateException("Migration didn't properly handle sticky_note_config(com.melsavo.wenote.model.StickyNoteConfig).\n"
                    + " Expected:\n" + _infoStickyNoteConfig + "\n"
                    + " Found:\n" + _existingStickyNoteConfig);
        }
        // Eleven columns, of which only name is nullable.
        final HashMap<String, TableInfo.Column> _columnsNoteListConfig = new HashMap<String, TableInfo.Column>(11);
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
        final HashSet<TableInfo.ForeignKey> _foreignKeysNoteListConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNoteListConfig = new HashSet<TableInfo.Index>(1);
        // The unique index on app_widget_id mirrors the one on sticky_note_config.
        _indicesNoteListConfig.add(new TableInfo.Index("index_note_list_config_app_widget_id", true, Arrays.asList("app_widget_id")));
        final TableInfo _infoNoteListConfig = new TableInfo("note_list_config", _columnsNoteListConfig, _foreignKeysNoteListConfig, _indicesNoteListConfig);
        final TableInfo _existingNoteListConfig = TableInfo.read(_db, "note_list_config");
        if (!_infoNoteListConfig.equals(_existingNoteListConfig)) {
            throw new IllegalStateException("Migration didn't properly handle note_list_config(com.melsavo.wenote.model.NoteListConfig).\n"
                    + " Expected:\n" + _infoNoteListConfig + "\n"
                    + " Found:\n" + _existingNoteListConfig);
        }
        // One column, uuid, which is also the whole primary key.
        final HashMap<String, TableInfo.Column> _columnsImaginaryUuid = new HashMap<String, TableInfo.Column>(1);
        _columnsImaginaryUuid.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImaginaryUuid = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImaginaryUuid = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImaginaryUuid = new TableInfo("imaginary_uuid", _columnsImaginaryUuid, _foreignKeysImaginaryUuid, _indicesImaginaryUuid);
        final TableInfo _existingImaginaryUuid = TableInfo.read(_db, "imaginary_uuid");
        if (!_infoImaginaryUuid.equals(_existingImaginaryUuid)) {
            // This is the last check; if imaginary_uuid matches, the method returns normally with
            // every table having passed.
            throw new IllegalStateException("Migration didn't properly handle imaginary_uuid(com.melsavo.wenote.model.ImaginaryUuid).\n"
                    + " Expected:\n" + _infoImaginaryUuid + "\n"
                    + " Found:\n" + _existingImaginaryUuid);
        }
    }
}
