/*
 * Attachment access bound to one database uuid. The constructor only stores the uuid, and each
 * method looks the database up in NamedDatabaseRegistry again on every call before forwarding to
 * its attachment DAO.
 */
package com.melsavo.wenote.repository;

import com.melsavo.wenote.model.Attachment;

import java.util.List;

public class NoteAttachments {
    private final String uuid;

    private NoteAttachments(String uuid) {

        this.uuid = uuid;
    }

    /**
     * No database lookup happens here, only in the methods below.
     */
    public static NoteAttachments of(String uuid) {
        return new NoteAttachments(uuid);
    }

    public List<Attachment> getAttachments() {
        return NamedDatabaseRegistry.INSTANCE.getDatabase(uuid).attachmentDao().getAttachments();
    }

    public boolean exists(String path) {
        return NamedDatabaseRegistry.INSTANCE.getDatabase(uuid).attachmentDao().existsByName(path);
    }

    public void updatePathsWithPrefix(String path) {
        NamedDatabaseRegistry.INSTANCE.getDatabase(uuid).attachmentDao().updatePathsWithPrefix(path);
    }
}
