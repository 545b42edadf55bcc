package com.melsavo.wenote.repository;

/**
 * One order update for a row: the row id and the value that goes into its `order` column. The
 * same key serves plain_note rows (BaseNoteDao.applyAll) and tab_info rows (TabInfoDao.applyItems);
 * in both the type field carries the new order.
 */
public class TabInfoItemKey {
    public final long id;
    public final int type;

    private TabInfoItemKey(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public static TabInfoItemKey newInstance(long id, int type) {
        return new TabInfoItemKey(id, type);
    }
}
