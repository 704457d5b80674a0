// Stand-in for the records service SDK's ZCRecord.
package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.model.conversation.ZCConversation;

public class ZCRecord {
    private final long recordId;
    private int commentsCount;
    private ZCConversation conversation;

    public ZCRecord(long recordId, int commentsCount) {
        this.recordId = recordId;
        this.commentsCount = commentsCount;
    }

    public long getRecordId() {
        return recordId;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public ZCConversation getConversation() {
        return conversation;
    }

    public void setConversation(ZCConversation conversation) {
        this.conversation = conversation;
    }
}
