package com.melsavo.wenote.repository;

/**
 * One order update for a row: the row id and the value that goes into its `order` column. The
 * same key serves plain_note rows (BaseNoteDao.applyAll) and tab_info rows (TabInfoDao.applyItems);
 * in both the order field carries the new order.
 */
public class TabInfoItemKey {
    public final long id;
    public final int order;

    private TabInfoItemKey(long id, int type) {
        this.id = id;
        this.order = type;
    }

    public static TabInfoItemKey newInstance(long id, int type) {
        return new TabInfoItemKey(id, type);
    }
}
