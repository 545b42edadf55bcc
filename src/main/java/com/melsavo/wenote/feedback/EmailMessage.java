package com.melsavo.wenote.feedback;

import b.d.d.a.a_2;
import b.d.d.a.c_2;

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
        this.hash = this.computeHash(from + to + subject + content);
    }

    private String computeHash(String data) {
        return FeedbackUtils.computeMd5(SALT + data);
    }

    @a_2
    @c_2("from")
    private String from;

    @a_2
    @c_2("to")
    private String to;

    @a_2
    @c_2("subject")
    private String subject;

    @a_2
    @c_2("content")
    private String content;

    @a_2
    @c_2("hash")
    private String hash;

    private static final String SALT = "YOUR_HASH_SALT";
}
