// Stand-in for the records service SDK's ZCCommentMention.
package com.zoho.creator.framework.model.conversation;

public class ZCCommentMention {
    private final ZCUser user;
    private final int offset;
    private final int length;

    public ZCCommentMention(ZCUser user, int offset, int length) {
        this.user = user;
        this.offset = offset;
        this.length = length;
    }

    public ZCUser getUser() {
        return user;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }
}
