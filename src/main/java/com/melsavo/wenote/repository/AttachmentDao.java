package com.melsavo.wenote.repository;

/**
 * The attachment DAO of the default database (WeNoteRoomDatabase_Impl.getAttachmentDao()). It adds
 * nothing to BaseAttachmentDao.
 */
public abstract class AttachmentDao extends BaseAttachmentDao {
}
