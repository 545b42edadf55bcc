/*
 * Supplies the reusable UPDATE that sets one plain_note row's checked flag and synced timestamp by
 * id; callers bind checked, synced_timestamp and id in that order.
 */
package com.melsavo.wenote.repository;

class PlainNoteCheckedUpdate extends androidx.room.SharedSQLiteStatement
{
    final PlainNoteDao _this;

    PlainNoteCheckedUpdate(PlainNoteDao _this, androidx.room.RoomDatabase database)
    {
        super(database);
        this._this = _this;
    }

    @Override
    public String createQuery()
    {
        return "UPDATE plain_note SET checked = ?, synced_timestamp = ? WHERE id = ?";
    }
}
