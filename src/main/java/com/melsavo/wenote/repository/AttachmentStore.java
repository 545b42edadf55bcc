/*
 * Single enum instance that forwards path checks and prefix updates to the attachment DAO of the
 * shared WeNoteRoomDatabase.
 */
package com.melsavo.wenote.repository;

public enum AttachmentStore {
    INSTANCE;

    public boolean exists(String path) {
        return WeNoteRoomDatabase.getInstance().attachmentDao().existsByName(path);
    }

    public void updatePathsWithPrefix(String path) {
        WeNoteRoomDatabase.getInstance().attachmentDao().updatePathsWithPrefix(path);
    }
}
