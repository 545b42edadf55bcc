/*
 * Runs recording reads and updates against a database chosen by name. Each call looks that
 * database up again through NamedDatabaseRegistry.INSTANCE and forwards to its recording DAO, so
 * no database handle is kept between calls.
 */
package com.melsavo.wenote.repository;

import com.melsavo.wenote.model.Recording;

import java.util.List;

public class RecordingQuery {

    public static RecordingQuery of(final String databaseName) {
        return new RecordingQuery(databaseName);
    }

    /**
     * The only state, fixed when of creates the object.
     */
    private final String databaseName;

    private RecordingQuery(final String databaseName) {
        this.databaseName = databaseName;
    }

    public List<Recording> getRecordings() {
        return NamedDatabaseRegistry.INSTANCE.getDatabase(this.databaseName)
                                             .recordingDao()
                                             .getAll();
    }

    /**
     * True when a recording with this name exists.
     */
    public boolean exists(final String name) {
        return NamedDatabaseRegistry.INSTANCE.getDatabase(this.databaseName)
                                             .recordingDao()
                                             .existsByName(name);
    }

    /**
     * Passes the name straight to updatePathsWithPrefix.
     */
    public void updatePathsWithPrefix(final String name) {
        NamedDatabaseRegistry.INSTANCE.getDatabase(this.databaseName)
                .recordingDao()
                .updatePathsWithPrefix(name);
    }
}
