package com.melsavo.wenote.repository;

class PlainNoteCheckedUpdate extends androidx.room.B
{
    final PlainNoteDao _this;

    PlainNoteCheckedUpdate(PlainNoteDao _this, androidx.room.t database)
    {
        super(database);
        this._this = _this;
    }

    @Override
    public String c()
    {
        // Arguments go in order: checked flag, synced timestamp, then note id.
        return "UPDATE plain_note SET checked = ?, synced_timestamp = ? WHERE id = ?";
    }
}
