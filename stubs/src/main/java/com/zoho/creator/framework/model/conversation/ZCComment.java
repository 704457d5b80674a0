// Stand-in for the records service SDK's ZCComment.
package com.zoho.creator.framework.model.conversation;

import java.util.ArrayList;
import java.util.List;

public class ZCComment {
    private final long commentId;
    private final long parentCommentId;
    private final ZCUser author;
    private final ZCCommentContent content;
    private final String createdDate;
    private final List<ZCComment> replies = new ArrayList<>();
    private int fetchedRepliesCount;
    private int totalRepliesCount;
    private boolean hasMoreReplies;
    private boolean selected;
    private boolean replyFetchOnProgress;

    public ZCComment(long commentId, long parentCommentId, ZCUser author, ZCCommentContent content, String createdDate) {
        this.commentId = commentId;
        this.parentCommentId = parentCommentId;
        this.author = author;
        this.content = content;
        this.createdDate = createdDate;
    }

    public long getCommentId() {
        return commentId;
    }

    public long getParentCommentId() {
        return parentCommentId;
    }

    public ZCUser getAuthor() {
        return author;
    }

    public ZCCommentContent getContent() {
        return content;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public List<ZCComment> getReplies() {
        return replies;
    }

    public int getRepliesCount() {
        return replies.size();
    }

    public ZCComment getReplyAt(int index) {
        return index >= 0 && index < replies.size() ? replies.get(index) : null;
    }

    public int getFetchedRepliesCount() {
        return fetchedRepliesCount;
    }

    public void setFetchedRepliesCount(int fetchedRepliesCount) {
        this.fetchedRepliesCount = fetchedRepliesCount;
    }

    public int getTotalRepliesCount() {
        return totalRepliesCount;
    }

    public void setTotalRepliesCount(int totalRepliesCount) {
        this.totalRepliesCount = totalRepliesCount;
    }

    public boolean hasMoreReplies() {
        return hasMoreReplies;
    }

    public void setHasMoreReplies(boolean hasMoreReplies) {
        this.hasMoreReplies = hasMoreReplies;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isReplyFetchOnProgress() {
        return replyFetchOnProgress;
    }

    public void setReplyFetchOnProgress(boolean replyFetchOnProgress) {
        this.replyFetchOnProgress = replyFetchOnProgress;
    }
}
