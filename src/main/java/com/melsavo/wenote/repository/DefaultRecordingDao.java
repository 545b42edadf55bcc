package com.melsavo.wenote.repository;

/**
 * The recording DAO of the default database (WeNoteRoomDatabase_Impl.getDefaultRecordingDao(), the
 * counterpart of WeNoteRoomDatabase.recordingDao()). It adds nothing to RecordingDao.
 */
public abstract class DefaultRecordingDao extends RecordingDao {
}
