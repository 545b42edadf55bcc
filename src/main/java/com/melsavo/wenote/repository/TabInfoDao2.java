package com.melsavo.wenote.repository;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melsavo.wenote.model.TabInfo;
import com.melsavo.wenote.model.TabInfoTrash;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for tab_info and tab_info_trash in the default database. It runs the same SQL as
 * TabInfoDaoImpl, the DAO of the named database, through its own generated statements. Every
 * write runs in its own transaction.
 */
public final class TabInfoDao2 extends TabInfoDao {
    final RoomDatabase database;

    private final EntityInsertionAdapter<TabInfo> insertionAdapterOfTabInfo;
    private final EntityInsertionAdapter<TabInfoTrash> insertionAdapterOfTabInfoTrash;
    private final EntityDeletionOrUpdateAdapter<TabInfo> deletionAdapterOfTabInfo;
    private final SharedSQLiteStatement orderStatement;
    private final SharedSQLiteStatement colorStatement;
    private final SharedSQLiteStatement nameStatement;
    private final SharedSQLiteStatement deleteTrashBeforeStatement;
    private final SharedSQLiteStatement deleteTrashByUuidStatement;

    public TabInfoDao2(final RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapterOfTabInfo = new TabInfoInsertAdapter2(this, __db);
        this.insertionAdapterOfTabInfoTrash = new TabInfoTrashInsertAdapter2(this, __db);
        this.deletionAdapterOfTabInfo = new TabInfoDeletionAdapter(this, __db);
        this.orderStatement = new TabInfoOrderUpdateQuery(this, __db);
        this.colorStatement = new TabInfoColorUpdateQuery(this, __db);
        this.nameStatement = new TabInfoNameUpdateQuery(this, __db);
        this.deleteTrashBeforeStatement = new DeleteOldTabInfoTrashQuery(this, __db);
        this.deleteTrashByUuidStatement = new DeleteTabInfoTrashByUuidQuery(this, __db);
    }

    @Override
    public long insertTab(final TabInfo tabInfo) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final long _result = insertionAdapterOfTabInfo.insertAndReturnId(tabInfo);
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

    /**
     * Runs an acquired statement in its own transaction and hands it back, whether the update
     * succeeds or throws. Returns the number of rows changed.
     */
    private int executeUpdate(final SharedSQLiteStatement statement, final SupportSQLiteStatement _stmt) {
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            statement.release(_stmt);
        }
    }

    @Override
    public void updateOrder(final long id, final int order) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = orderStatement.acquire();
        _stmt.bindLong(1, order);
        _stmt.bindLong(2, id);
        executeUpdate(orderStatement, _stmt);
    }

    /**
     * Writes the color of the tab: a palette index and a custom color.
     */
    @Override
    public void updateStyleAndTimestamp(final long id, final int colorIndex, final int customColor, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = colorStatement.acquire();
        _stmt.bindLong(1, colorIndex);
        _stmt.bindLong(2, customColor);
        _stmt.bindLong(3, syncedTimestamp);
        _stmt.bindLong(4, id);
        executeUpdate(colorStatement, _stmt);
    }

    /**
     * Writes the name of the tab.
     */
    @Override
    public void updateUuidAndTimestamp(final long id, final String name, final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = nameStatement.acquire();
        PlainNoteDao.bindNullableString(_stmt, 1, name);
        _stmt.bindLong(2, syncedTimestamp);
        _stmt.bindLong(3, id);
        executeUpdate(nameStatement, _stmt);
    }

    /**
     * Drops trash entries synced before the given time.
     */
    @Override
    public void deleteTrashById(final long syncedTimestamp) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteTrashBeforeStatement.acquire();
        _stmt.bindLong(1, syncedTimestamp);
        executeUpdate(deleteTrashBeforeStatement, _stmt);
    }

    /**
     * Drops the trash entry of the uuid and returns the number of rows removed.
     */
    @Override
    public int deleteByUuid(final String uuid) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteTrashByUuidStatement.acquire();
        PlainNoteDao.bindNullableString(_stmt, 1, uuid);
        return executeUpdate(deleteTrashByUuidStatement, _stmt);
    }

    @Override
    public LiveData<List<TabInfo>> observeTabs() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(TabInfoDaoImpl.SQL_ALL_TABS, 0);
        return database.getInvalidationTracker().createLiveData(new String[]{"tab_info"}, false, new Callable<List<TabInfo>>() {
            @Override
            public List<TabInfo> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false);
                try {
                    return TabInfoDaoImpl.readTabInfos(_cursor);
                } finally {
                    _cursor.close();
                }
            }

            // The query serves every run of call(), so it is released only with the callable.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<TabInfo> getAllTabs() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(TabInfoDaoImpl.SQL_ALL_TABS, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            return TabInfoDaoImpl.readTabInfos(_cursor);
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
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(TabInfoDaoImpl.SQL_TABS_BY_TYPE, 1);
        _statement.bindLong(1, type);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            return TabInfoDaoImpl.readTabInfos(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Whether a tab with this name exists.
     */
    @Override
    public boolean existsByUuid(final String name) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(TabInfoDaoImpl.SQL_TAB_EXISTS_BY_NAME, 1);
        PlainNoteDao.bindNullableString(_statement, 1, name);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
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
    public LiveData<Boolean> observeExistsByUuid(final String name) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(TabInfoDaoImpl.SQL_TAB_EXISTS_BY_NAME, 1);
        PlainNoteDao.bindNullableString(_statement, 1, name);
        return database.getInvalidationTracker().createLiveData(new String[]{"tab_info"}, false, new NullableBooleanQuery(this, _statement));
    }

    @Override
    public List<TabInfoTrash> getAllTrashed() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(TabInfoDaoImpl.SQL_ALL_TRASH, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
            return TabInfoDaoImpl.readTabInfoTrashes(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
