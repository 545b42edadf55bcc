/*
 * Supplies the reusable UPDATE that sets one plain_note row's locked flag and synced timestamp by
 * id; callers bind locked, synced_timestamp and id in that order.
 */
package com.melsavo.wenote.repository;

class PlainNoteLockedUpdate extends androidx.room.SharedSQLiteStatement
{
    final PlainNoteDao _this;

    PlainNoteLockedUpdate(PlainNoteDao _this, androidx.room.RoomDatabase database)
    {
        super(database);
        this._this = _this;
    }

    @Override
    public String createQuery()
    {
        return "UPDATE plain_note SET locked = ?, synced_timestamp = ? WHERE id = ?";
    }
}
