package com.melsavo.wenote.repository;

class PlainNoteLockedUpdate extends androidx.room.B
{
    final PlainNoteDao _this;

    PlainNoteLockedUpdate(PlainNoteDao _this, androidx.room.t database)
    {
        super(database);
        this._this = _this;
    }

    @Override
    public String c()
    {
        // Arguments go in order: locked flag, synced timestamp, then note id.
        return "UPDATE plain_note SET locked = ?, synced_timestamp = ? WHERE id = ?";
    }
}
