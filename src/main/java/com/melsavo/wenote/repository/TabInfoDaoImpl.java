/*
 * Serves tab_info and tab_info_trash rows. The constructor calls createStatements to build the
 * insert, delete and update statements, and TabInfoDao2 overrides it to put in its own. Inserts
 * and deletes run inside a begin/successful/end transaction. Field updates acquire a shared
 * statement, bind values by position and pass it to PlainNoteDao.executeUpdate. One-shot reads
 * acquire a RoomSQLiteQuery, run it through DBUtil.query and map the cursor with readTabInfos or
 * readTabInfoTrashes. Observed reads wrap the same SQL in LiveData that re-runs when tab_info
 * changes.
 */
package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoTrash;
import com.melsavo.wenote.model.TabInfoTypeCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for tab_info and tab_info_trash in the named database. Every write runs in its own
 * transaction.
 */
public class TabInfoDaoImpl extends TabInfoDao {
    /**
     * The column name is quoted with backticks because order is an SQL keyword. observeTabs and
     * getAllTabs both run this query.
     */
    static final String SQL_ALL_TABS = "SELECT * FROM tab_info ORDER BY `order` ASC";
    static final String SQL_TABS_BY_TYPE = "SELECT * FROM tab_info WHERE type = ?";
    /**
     * EXISTS yields exactly one column holding 0 or 1, which existsByName reads with getInt(0).
     * The observed variants here and in TabInfoDao2 share this SQL.
     */
    static final String SQL_TAB_EXISTS_BY_NAME = "SELECT EXISTS(SELECT 1 FROM tab_info WHERE name = ? LIMIT 1)";
    static final String SQL_ALL_TRASH = "SELECT * FROM tab_info_trash";

    final RoomDatabase database;

    /**
     * These fields are not final because createStatements assigns them after the constructor has
     * set database, and a subclass override assigns its own instances. They stay null until
     * createStatements has run.
     */
    EntityInsertionAdapter<TabInfo> insertionAdapterOfTabInfo;
    EntityInsertionAdapter<TabInfoTrash> insertionAdapterOfTabInfoTrash;
    EntityDeletionOrUpdateAdapter<TabInfo> deletionAdapterOfTabInfo;
    SharedSQLiteStatement orderStatement;
    SharedSQLiteStatement colorStatement;
    SharedSQLiteStatement nameStatement;
    SharedSQLiteStatement deleteTrashBeforeStatement;
    SharedSQLiteStatement deleteTrashByUuidStatement;

    public TabInfoDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        // The overridable method runs inside the base constructor. An override must therefore not
        // depend on fields that its own class has not initialized yet.
        createStatements(__db);
    }

    /**
     * Builds the statements this DAO runs; TabInfoDao2, the default database's DAO, builds its own
     * generated ones for the same SQL.
     */
    void createStatements(final RoomDatabase __db) {
        this.insertionAdapterOfTabInfo = new TabInfoInsertAdapter(this, __db);
        this.insertionAdapterOfTabInfoTrash = new TabInfoTrashInsertAdapter(this, __db);
        this.deletionAdapterOfTabInfo = new TabInfoDeleteAdapter(this, __db);
        this.orderStatement = new UpdateTabInfoOrderStatement(this, __db);
        this.colorStatement = new UpdateTabInfoStatement(this, __db);
        this.nameStatement = new UpdateTabInfoNameStatement(this, __db);
        this.deleteTrashBeforeStatement = new DeleteTabInfoTrashStatement(this, __db);
        this.deleteTrashByUuidStatement = new TabInfoTrashDeleteQuery(this, __db);
    }

    @Override
    public long insertTab(final TabInfo tabInfo) {
        // Room's check that this blocking call is not made from inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final long _result = insertionAdapterOfTabInfo.insertAndReturnId(tabInfo);
            // The transaction is marked successful only after the insert returns. If the insert
            // throws, endTransaction in the finally block rolls it back.
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The ids come back in the order of the list.
     */
    @Override
    public List<Long> insertTabs(final List<TabInfo> tabInfos) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All rows of the list are inserted in one transaction, so a failure part way leaves
            // none of them written.
            final List<Long> _result = insertionAdapterOfTabInfo.insertAndReturnIdsList(tabInfos);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes the row of the tab, matched by id. moveToTrash pairs it with a trash entry.
     */
    @Override
    public void updateTab(final TabInfo tabInfo) {
        // The whole body is a call to deleteTabInfo with the same argument.
        deleteTabInfo(tabInfo);
    }

    @Override
    public void deleteTabInfo(final TabInfo tabInfo) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deletionAdapterOfTabInfo.handle(tabInfo);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertTrash(final TabInfoTrash trash) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapterOfTabInfoTrash.insert(trash);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertAllTrash(final List<TabInfoTrash> trashes) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapterOfTabInfoTrash.insert(trashes);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateOrder(final long id, final int order) {
        database.assertNotSuspendingTransaction();
        // Positions follow the statement's SQL: 1 is the order value and 2 the id that picks the
        // row.
        final SupportSQLiteStatement _stmt = orderStatement.acquire();
        _stmt.bindLong(1, order);
        _stmt.bindLong(2, id);
        // The acquired statement is passed together with its owner so that the helper can run it
        // and hand it back.
        PlainNoteDao.executeUpdate(database, orderStatement, _stmt);
    }

    /**
     * Writes the color of the tab: a palette index and a custom color.
     */
    @Override
    public void updateColor(final long id, final int colorIndex, final int customColor, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        // Four positions are bound: 1 colorIndex, 2 customColor, 3 syncedTimestamp and 4 the id in
        // the WHERE clause.
        final SupportSQLiteStatement _stmt = colorStatement.acquire();
        _stmt.bindLong(1, colorIndex);
        _stmt.bindLong(2, customColor);
        _stmt.bindLong(3, syncedTimestamp);
        _stmt.bindLong(4, id);
        PlainNoteDao.executeUpdate(database, colorStatement, _stmt);
    }

    /**
     * Writes the name of the tab.
     */
    @Override
    public void updateName(final long id, final String name, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = nameStatement.acquire();
        // The name goes through the same nullable-string binder that is used for uuids; 2 is
        // syncedTimestamp and 3 the id.
        PlainNoteDao.bindNullableString(_stmt, 1, name);
        _stmt.bindLong(2, syncedTimestamp);
        _stmt.bindLong(3, id);
        PlainNoteDao.executeUpdate(database, nameStatement, _stmt);
    }

    /**
     * Drops trash entries synced before the given time.
     */
    @Override
    public void deleteTrashBefore(final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteTrashBeforeStatement.acquire();
        // The single position is the cutoff timestamp. The SQL defines whether the comparison is
        // strict.
        _stmt.bindLong(1, syncedTimestamp);
        PlainNoteDao.executeUpdate(database, deleteTrashBeforeStatement, _stmt);
    }

    /**
     * Drops the trash entry of the uuid and returns the number of rows removed.
     */
    @Override
    public int deleteTrashByUuid(final String uuid) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteTrashByUuidStatement.acquire();
        PlainNoteDao.bindNullableString(_stmt, 1, uuid);
        // The helper's return value is passed through, so 0 means no trash entry matched the uuid.
        return PlainNoteDao.executeUpdate(database, deleteTrashByUuidStatement, _stmt);
    }

    @Override
    public LiveData<List<TabInfo>> observeTabs() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_ALL_TABS, 0);
        // Only tab_info is watched, so changes to tab_info_trash do not re-run this query. false
        // means the query is not wrapped in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"tab_info"}, false, new LoadTabInfoCallable(this, _statement));
    }

    @Override
    public List<TabInfo> getAllTabs() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_ALL_TABS, 0);
        database.assertNotSuspendingTransaction();
        // With false as its last argument, DBUtil.query returns the live cursor instead of copying
        // it into memory first.
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            // The finally block closes the cursor and releases the pooled statement, even when
            // mapping throws.
            return readTabInfos(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Tabs of one type, given as its TabInfoTypeCodes code.
     */
    @Override
    public List<TabInfo> getTabsByType(final int type) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_TABS_BY_TYPE, 1);
        // The type code is bound as a long, for example code 2 is bound as 2L. Nothing checks that
        // the code is known.
        _statement.bindLong(1, type);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            return readTabInfos(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Whether a tab with this name exists.
     */
    @Override
    public boolean existsByName(final String name) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_TAB_EXISTS_BY_NAME, 1);
        PlainNoteDao.bindNullableString(_statement, 1, name);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            // moveToFirst guards against an empty cursor, and any non-zero value counts as true.
            // EXISTS returning 1 gives true, 0 gives false.
            return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Tells whether a tab with this name exists, again after every change to tab_info.
     */
    @Override
    public LiveData<Boolean> observeExistsByName(final String name) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_TAB_EXISTS_BY_NAME, 1);
        PlainNoteDao.bindNullableString(_statement, 1, name);
        // Each invalidation of tab_info runs the query again and emits the fresh boolean.
        return database.getInvalidationTracker().createLiveData(new String[]{"tab_info"}, false, new NoteExistsQuery(this, _statement));
    }

    @Override
    public List<TabInfoTrash> getAllTrashed() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(SQL_ALL_TRASH, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            return readTabInfoTrashes(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Maps every row of a tab_info cursor. Type, name, colors, icon and uuid go through the
     * constructor; id, order and synced timestamp are set afterwards.
     */
    static List<TabInfo> readTabInfos(final Cursor _cursor) {
        // Column indexes are resolved once, before the loop. A missing column throws instead of
        // reading the wrong field.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfColorIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "color_index");
        final int _cursorIndexOfCustomColor = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_color");
        final int _cursorIndexOfIconIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_index");
        final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
        final int _cursorIndexOfSyncedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_timestamp");
        final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
        // The list is presized to the row count, and moveToNext walks from the cursor's current
        // position to the end.
        final List<TabInfo> _result = new ArrayList<TabInfo>(_cursor.getCount());
        while (_cursor.moveToNext()) {
            // The stored integer code becomes a type through TabInfoTypeCodes. The constructor
            // takes type, name, color index, custom color, icon index and uuid, in that order.
            final TabInfo _item = new TabInfo(
                    TabInfoTypeCodes.getTypeByCode(_cursor.getInt(_cursorIndexOfType)),
                    _cursor.getString(_cursorIndexOfName),
                    _cursor.getInt(_cursorIndexOfColorIndex),
                    _cursor.getInt(_cursorIndexOfCustomColor),
                    _cursor.getInt(_cursorIndexOfIconIndex),
                    _cursor.getString(_cursorIndexOfUuid));
            // id, order and syncedTimestamp are not constructor arguments, so they are set on the
            // new object before it is added.
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setOrder(_cursor.getInt(_cursorIndexOfOrder));
            _item.setSyncedTimestamp(_cursor.getLong(_cursorIndexOfSyncedTimestamp));
            _result.add(_item);
        }
        return _result;
    }

    static List<TabInfoTrash> readTabInfoTrashes(final Cursor _cursor) {
        final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
        final int _cursorIndexOfSyncedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_timestamp");
        final List<TabInfoTrash> _result = new ArrayList<TabInfoTrash>(_cursor.getCount());
        while (_cursor.moveToNext()) {
            // Each trash row carries only a uuid and a synced timestamp, both passed straight to
            // the constructor.
            _result.add(new TabInfoTrash(_cursor.getString(_cursorIndexOfUuid), _cursor.getLong(_cursorIndexOfSyncedTimestamp)));
        }
        return _result;
    }
}
