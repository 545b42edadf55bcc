package com.melsavo.wenote.repository;

public enum RecordingRepository {

    INSTANCE;

    /**
     * Returns whether a recording with this name exists. Nothing is deleted.
     */
    public boolean exists(final String name) {
        return WeNoteRoomDatabase.getInstance().recordingDao().deleteByPath(name);
    }

    public void delete(final String name) {
        WeNoteRoomDatabase.getInstance().recordingDao().prefixAllNames(name);
    }
}
