/*
 * Carries a share request to an observer, which reads the subject, text and attachments from the
 * LiveData value.
 */
package com.melsavo.wenote.attachment2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melsavo.wenote.model.Attachment;

import java.util.List;

public class AttachmentViewModel extends ViewModel {

    /**
     * ShareData is built only through create. It keeps the list reference it is given, so later
     * changes to that list show through.
     */
    public static class ShareData {
        public final List<Attachment> attachments;
        public final String subject;
        public final String text;

        public static ShareData create(List<Attachment> attachments, String subject, String text) {
            return new ShareData(attachments, subject, text);
        }

        private ShareData(List<Attachment> attachments, String subject, String text) {
            this.attachments = attachments;
            this.subject = subject;
            this.text = text;
        }
    }

    private final MutableLiveData<ShareData> result = new MutableLiveData<>();

    public MutableLiveData<ShareData> getResult() {
        return result;
    }
}
