package com.melsavo.wenote.repository;

import androidx.room.RoomDatabase;

import com.melsavo.wenote.model.Attachment;

import java.util.List;

/**
 * Attachment DAO of the default database, and through AttachmentDaoImpl of the named ones. The
 * generated Room code for this table is AttachmentDaoImpl2; every query is handed on to one
 * instance of it over the same database.
 */
public class AttachmentDao2 extends AttachmentDao {
    private final AttachmentDaoImpl2 delegate;

    public AttachmentDao2(final RoomDatabase __db) {
        this.delegate = new AttachmentDaoImpl2(__db);
    }

    @Override
    public List<Attachment> getAttachments() {
        return delegate.getAttachments();
    }

    @Override
    public void updatePath(final long id, final String path) {
        delegate.updatePath(id, path);
    }

    /**
     * Whether an attachment with this name exists.
     */
    @Override
    public boolean existsByName(final String name) {
        return delegate.existsByName(name);
    }
}
