package com.melsavo.wenote.repository;

import androidx.lifecycle.LiveData;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.Password;

public enum PasswordRepository {
    INSTANCE;

    /**
     * Deleting the password and the locked notes share one transaction, so either both happen or
     * neither does.
     */
    public void clearAll() {
        BackupSync.getExecutor().execute(() -> {
            WeNoteRoomDatabase.getInstance().runInTransaction(() -> {
                WeNoteRoomDatabase.getInstance().getPasswordDao().deletePassword();
                WeNoteRoomDatabase.getInstance().getPlainNoteDao().deleteLockedNotes();
            });
        });
    }

    /**
     * Runs on the backup executor, so the id check happens there, not on the caller's thread.
     */
    public void savePassword(Password password) {
        BackupSync.getExecutor().execute(() -> {
            PasswordDao passwordDao = WeNoteRoomDatabase.getInstance().getPasswordDao();
            // Only the single password row with id 1 is stored.
            ObjectUtils.check(password.getId() == 1L);
            passwordDao.insertPassword(password);
        });
    }

    public LiveData<Password> getPassword() {
        return WeNoteRoomDatabase.getInstance().getPasswordDao().getPasswordLive();
    }
}
