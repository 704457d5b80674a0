// Stand-in for the records service SDK's ZOHOCreator and its service, in memory for the process.
// Answers are built afresh. Sign-in is not rebuilt: the first of USERS is the signed-in user.
package com.zoho.creator.framework.utils;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.framework.model.conversation.ZCComment;
import com.zoho.creator.framework.model.conversation.ZCCommentContent;
import com.zoho.creator.framework.model.conversation.ZCCommentMention;
import com.zoho.creator.framework.model.conversation.ZCUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class ZOHOCreator {
    private static final int PAGE_SIZE = 10;
    private static final List<ZCUser> USERS = Arrays.asList(
            new ZCUser(1001, "Ada Brooks", "ada@example.com"),
            new ZCUser(1002, "Ben Carter", "ben@example.com"),
            new ZCUser(1003, "Chloe Diaz", "chloe@example.com"),
            new ZCUser(1004, "Dev Patel", "dev@example.com"));
    private static final Map<Long, List<ZCComment>> STORED = new HashMap<>();
    private static long lastCommentId;
    private static final ZCReport CURRENT_VIEW;

    static {
        List<ZCComment> seed = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 23; i++) {
            store(seed, -1, USERS.get(i % 4), "Comment " + i, Collections.emptyList(), now - (40 - i) * 3600000L);
        }
        store(seed, 1, USERS.get(2), "Totals checked with Ben Carter<br>All good",
                Collections.singletonList(new ZCCommentMention(USERS.get(1), 20, 10)), now);
        for (int i = 2; i <= 12; i++) {
            store(seed, 1, USERS.get(i % 4), "Reply " + i, Collections.emptyList(), now);
        }
        store(seed, 2, USERS.get(3), "Reply 1", Collections.emptyList(), now);
        STORED.put(1L, seed);
        CURRENT_VIEW = new ZCReport(Collections.singletonList(new ZCRecord(1, seed.size())));
    }

    private static ZCComment store(List<ZCComment> stored, long parentId, ZCUser author, String text, List<ZCCommentMention> mentions, long created) {
        ZCComment comment = new ZCComment(++lastCommentId, parentId, author, new ZCCommentContent(text, mentions),
                new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US).format(new Date(created)));
        stored.add(comment);
        return comment;
    }

    private static List<ZCComment> stored(ZCRecord record) {
        return STORED.computeIfAbsent(record.getRecordId(), id -> new ArrayList<>());
    }

    private static List<ZCComment> replies(ZCRecord record, long parentId) {
        return stored(record).stream().filter(c -> c.getParentCommentId() == parentId).collect(Collectors.toList());
    }

    private static ZCComment answer(ZCRecord record, ZCComment stored) {
        ZCComment comment = new ZCComment(stored.getCommentId(), stored.getParentCommentId(), stored.getAuthor(),
                new ZCCommentContent(stored.getContent().getValue(), new ArrayList<>(stored.getContent().getMentions())), stored.getCreatedDate());
        comment.setTotalRepliesCount(replies(record, stored.getCommentId()).size());
        return comment;
    }

    public static ZCReport getCurrentView() {
        return CURRENT_VIEW;
    }

    /**
     * The next page that the client does not hold, added to what it holds.
     */
    public static synchronized List<ZCComment> getCommentsForRecord(ZCReport report, ZCRecord record, ZCComment parent) throws ZCException {
        List<ZCComment> held = parent == null ? record.getConversation().getComments() : parent.getReplies();
        List<ZCComment> all = replies(record, parent == null ? -1 : parent.getCommentId());
        List<ZCComment> page = new ArrayList<>();
        for (ZCComment stored : all) {
            if (held.stream().noneMatch(c -> c.getCommentId() == stored.getCommentId()) && page.size() <= PAGE_SIZE) {
                page.add(answer(record, stored));
            }
        }
        // One past the page tells that there are more.
        boolean hasMore = page.size() > PAGE_SIZE;
        page = page.subList(0, Math.min(page.size(), PAGE_SIZE));
        held.addAll(page);
        if (parent == null) {
            record.getConversation().setTotalCommentsCount(stored(record).size());
            record.getConversation().setHasMoreComments(hasMore);
        } else {
            parent.setFetchedRepliesCount(parent.getFetchedRepliesCount() + page.size());
            parent.setTotalRepliesCount(all.size());
            parent.setHasMoreReplies(hasMore);
        }
        return page;
    }

    public static synchronized ZCComment addCommentToRecord(ZCReport report, ZCRecord record, ZCCommentContent content, long parentId) throws ZCException {
        if (content.getValue().trim().isEmpty()) {
            throw new ZCException("Enter a comment to post");
        }
        return answer(record, store(stored(record), parentId, USERS.get(0), content.getValue(),
                new ArrayList<>(content.getMentions()), System.currentTimeMillis()));
    }

    public static synchronized Boolean deleteCommentFromRecord(ZCReport report, ZCRecord record, ZCComment comment) throws ZCException {
        ZCComment stored = stored(record).stream().filter(c -> c.getCommentId() == comment.getCommentId()).findFirst().orElse(null);
        if (stored == null) {
            throw new ZCException("The comment no longer exists");
        }
        stored(record).removeIf(c -> c == stored || c.getParentCommentId() == stored.getCommentId());
        return Boolean.TRUE;
    }

    public static List<ZCUser> getUsersForCommentMention(ZCReport report, String text) throws ZCException {
        return USERS.stream().filter(user -> (user.getDisplayName() + "\n" + user.getEmail()).toLowerCase(Locale.ROOT)
                .contains(text.toLowerCase(Locale.ROOT))).collect(Collectors.toList());
    }

    public static String getUserProfileImageURL(long zuid) {
        return "http://localhost:8080/profile/" + zuid;
    }
}
