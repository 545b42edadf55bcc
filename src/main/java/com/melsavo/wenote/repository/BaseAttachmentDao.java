/*
 * Declares abstract attachment reads and path updates and builds a bulk path rewrite from the two.
 */
package com.melsavo.wenote.repository;

import com.melsavo.wenote.model.Attachment;

import java.util.List;

public abstract class BaseAttachmentDao {
    public abstract List<Attachment> getAttachments();

    public abstract void updatePath(long id, String path);

    public abstract boolean existsByName(String path);

    /**
     * Each path becomes prefix plus name with no separator added, e.g. prefix /a/ and name x.png
     * give /a/x.png; there is one update per attachment.
     */
    public void updatePathsWithPrefix(String prefix) {
        for (Attachment attachment : getAttachments()) {
            updatePath(attachment.getId(), prefix + attachment.getName());
        }
    }
}
