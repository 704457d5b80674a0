// Stand-in for the records service SDK's ZCConversation.
package com.zoho.creator.framework.model.conversation;

import java.util.ArrayList;
import java.util.List;

public class ZCConversation {
    private final List<ZCComment> comments = new ArrayList<>();
    private int totalCommentsCount;
    private boolean hasMoreComments;

    public List<ZCComment> getComments() {
        return comments;
    }

    public int getTotalCommentsCount() {
        return totalCommentsCount;
    }

    public void setTotalCommentsCount(int totalCommentsCount) {
        this.totalCommentsCount = totalCommentsCount;
    }

    public boolean hasMoreComments() {
        return hasMoreComments;
    }

    public void setHasMoreComments(boolean hasMoreComments) {
        this.hasMoreComments = hasMoreComments;
    }

    public static boolean isReplyComment(ZCComment comment) {
        return comment.getParentCommentId() != -1;
    }

    public void addComment(ZCComment comment, ZCComment parent, boolean updateTotal) {
        if (parent == null) {
            comments.add(comment);
        } else {
            parent.getReplies().add(comment);
            parent.setTotalRepliesCount(parent.getTotalRepliesCount() + 1);
        }
        if (updateTotal) {
            totalCommentsCount++;
        }
    }

    public void removeComment(ZCComment comment, boolean updateTotal) {
        int removed = 1;
        if (!isReplyComment(comment)) {
            comments.remove(comment);
            removed += comment.getTotalRepliesCount();
        } else {
            for (ZCComment parent : comments) {
                if (parent.getReplies().remove(comment)) {
                    parent.setTotalRepliesCount(parent.getTotalRepliesCount() - 1);
                }
            }
        }
        if (updateTotal) {
            totalCommentsCount -= removed;
        }
    }
}
