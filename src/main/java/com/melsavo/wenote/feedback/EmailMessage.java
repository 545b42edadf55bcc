/*
 * Feedback email serialised by Gson, whose hash is an MD5 over a salt plus the concatenated from,
 * to, subject and content, computed once in the four-argument constructor.
 */
package com.melsavo.wenote.feedback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmailMessage {

    public EmailMessage() {

    }

    public EmailMessage(
            String from,
            String to,
            String subject,
            String content) {
        this.from = from;
        this.to = to;
        this.subject = subject;
        this.content = content;
        // Concatenation turns a null field into the text "null", so a null to still hashes, and
        // the order of the fields changes the hash.
        this.hash = this.computeHash(from + to + subject + content);
    }

    private String computeHash(String data) {
        return FeedbackUtils.computeMd5(SALT + data);
    }

    @Expose
    @SerializedName("from")
    private String from;

    @Expose
    @SerializedName("to")
    private String to;

    @Expose
    @SerializedName("subject")
    private String subject;

    @Expose
    @SerializedName("content")
    private String content;

    @Expose
    @SerializedName("hash")
    private String hash;

    /**
     * Static, so Gson leaves it out of the JSON; only the hash depends on it.
     */
    private static final String SALT = "YOUR_HASH_SALT";
}
