/*
 * Single-instance enum that forwards name checks and prefix updates to the recording DAO of
 * WeNoteRoomDatabase.getInstance(), which is fetched again on every call.
 */
package com.melsavo.wenote.repository;

public enum RecordingRepository {

    INSTANCE;

    /**
     * Returns whether a recording with this name exists.
     */
    public boolean exists(final String name) {
        return WeNoteRoomDatabase.getInstance().recordingDao().existsByName(name);
    }

    public void updatePathsWithPrefix(final String name) {
        WeNoteRoomDatabase.getInstance().recordingDao().updatePathsWithPrefix(name);
    }
}
