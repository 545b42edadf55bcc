/*
 * Recording data access. updatePathsWithPrefix loads every recording and rewrites each path to the
 * prefix followed by the recording's name, with one updatePath call per row; when there are no
 * recordings, nothing is written.
 */
package com.melsavo.wenote.repository;

import com.melsavo.wenote.model.Recording;

import java.util.List;

public abstract class RecordingDao {

    public abstract List<Recording> getAll();

    public abstract void updatePath(long id, String name);

    public void updatePathsWithPrefix(String prefix) {
        List<Recording> recordingList = getAll();
        for (Recording recording : recordingList) {
            updatePath(recording.getId(), prefix + recording.getName());
        }
    }

    public abstract boolean existsByName(String path);
}
