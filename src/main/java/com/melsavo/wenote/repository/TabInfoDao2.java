package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

/**
 * Room DAO for tab_info and tab_info_trash in the default database. It runs the same SQL as
 * TabInfoDaoImpl, the DAO of the named database, through its own generated statements. Every
 * write runs in its own transaction.
 */
public final class TabInfoDao2 extends TabInfoDaoImpl {

    public TabInfoDao2(final RoomDatabase __db) {
        super(__db);
    }

    @Override
    void createStatements(final RoomDatabase __db) {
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
    public LiveData<Boolean> observeExistsByName(final String name) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(TabInfoDaoImpl.SQL_TAB_EXISTS_BY_NAME, 1);
        PlainNoteDao.bindNullableString(_statement, 1, name);
        return database.getInvalidationTracker().createLiveData(new String[]{"tab_info"}, false, new NullableBooleanQuery(this, _statement));
    }
}
