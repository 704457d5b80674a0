/*
 * Comment thread view: it wires the comment list, the suggestion list and the input, and sends
 * every load, post, delete and suggestion request to the presenter. setZCComments must run before
 * any call that uses the adapter, and setDataPresenter before scrolling or typing. Typing "@name"
 * right before the cursor drives suggestions. Picking a suggestion swaps the typed filter for a
 * coloured MentionSpan, and posting turns the spans left in the text into mention offsets. A
 * comment chosen with its reply button becomes the reply parent for the next post and is drawn
 * selected.
 */
package us.elmetia.rsgclient;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.creator.framework.model.conversation.ZCComment;
import com.zoho.creator.framework.model.conversation.ZCCommentContent;
import com.zoho.creator.framework.model.conversation.ZCCommentMention;
import com.zoho.creator.framework.model.conversation.ZCConversation;
import com.zoho.creator.framework.model.conversation.ZCUser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the data presenter, whose results come back through the public methods.
 */
public class CommentsLayout extends LinearLayout implements RecyclerItemClickListener, TextWatcher {

    public interface CommentsDataPresenter {
        void loadComments(ZCComment parentComment, boolean isLoadMore);

        void postComment(ZCCommentContent content, ZCComment parentComment);

        void deleteComment(ZCComment zcComment);

        void getUserSuggestions(String filterText);
    }

    private static final Pattern MENTION_FILTER = Pattern.compile("@(\\w+)$");

    private CommentsDataPresenter dataPresenter;
    private CommentsAdapter adapter;
    private RecyclerView commentsList;
    private ListView suggestionsList;
    private EditText commentInput;
    private int themeColor;
    private boolean hasMoreComments;
    /**
     * Set when a page request goes out and cleared only when a top-level page arrives in
     * addComments, so at most one page request is pending.
     */
    private boolean isLoadingMore;
    /**
     * Null means the next post is top-level; otherwise it is a reply to this comment, which is
     * also the one drawn as selected.
     */
    private ZCComment replyParentComment;
    /**
     * insertMention uses its length to find where the "@" starts, and onUserSuggestionsFetched
     * compares fetched results against it.
     */
    private String mentionFilterText;
    /**
     * Same order as the names shown in the suggestion list, so a clicked list position indexes
     * straight into it.
     */
    private List<ZCUser> suggestedUsers;

    public CommentsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TypedValue color = new TypedValue();
        // The theme accent colours mentions and is handed to the adapter.
        getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, color, true);
        themeColor = color.data;
        commentsList = findViewById(R.id.comments_list);
        commentsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Paging is driven by scrolling: once the list cannot move further down and more pages
        // exist, a null parent with isLoadMore true asks for the next top-level page.
        commentsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for once, until it comes.
                if (hasMoreComments && !isLoadingMore && !recyclerView.canScrollVertically(1)) {
                    isLoadingMore = true;
                    dataPresenter.loadComments(null, true);
                }
            }
        });
        suggestionsList = findViewById(R.id.suggestions_list);
        suggestionsList.setOnItemClickListener((parent, view, position, id) -> insertMention(suggestedUsers.get(position)));
        commentInput = findViewById(R.id.comment_input);
        commentInput.addTextChangedListener(this);
        findViewById(R.id.send_btn).setOnClickListener(v -> postComment());
    }

    public void setDataPresenter(CommentsDataPresenter dataPresenter) {
        this.dataPresenter = dataPresenter;
    }

    /**
     * Builds a fresh adapter over the conversation's comments on each call; hasMoreComments starts
     * from the conversation so paging knows whether a next page exists.
     */
    public void setZCComments(ZCConversation conversation) {
        hasMoreComments = conversation.hasMoreComments();
        adapter = new CommentsAdapter(getContext(), conversation.getComments(), this);
        adapter.setThemeColor(themeColor);
        adapter.setDefaultProfileImage(BitmapFactory.decodeResource(getResources(), R.drawable.default_profile));
        commentsList.setAdapter(adapter);
    }

    public void setReadOnlyComments(boolean isReadOnly) {
        adapter.setReadOnly(isReadOnly);
        findViewById(R.id.comment_input_bar).setVisibility(isReadOnly ? GONE : VISIBLE);
    }

    /**
     * Reply fetches and page loads both arrive here. For a reply fetch, the comments argument is
     * not used: the parent's fetch-in-progress flag is cleared and the list is redrawn. For a
     * page, the paging flags are reset and the comments are appended.
     */
    public void addComments(ZCComment parentComment, List<ZCComment> comments, boolean hasMore, boolean isLoadMore) {
        if (parentComment != null) {
            parentComment.setReplyFetchOnProgress(false);
            adapter.notifyDataChanges();
        } else {
            hasMoreComments = hasMore;
            isLoadingMore = false;
            adapter.addComments(comments, true);
        }
    }

    public void showMentionOnBoardingMsg() {
        findViewById(R.id.mention_hint).setVisibility(VISIBLE);
    }

    /**
     * After a failure the text and reply mode stay.
     */
    public void onCommentAdded(ZCComment comment, ZCComment parentComment, boolean isZCException) {
        // A null comment means the post failed.
        if (comment != null) {
            // Only a new top-level comment is appended here; replies are not added by this method.
            if (parentComment == null) {
                adapter.addComment(comment, true);
            }
            commentInput.setText("");
            setReplyParentComment(null);
            // Scrolls to the last row of the group that holds the new comment: the comment's own
            // group for a top-level post, the parent's group for a reply.
            commentsList.scrollToPosition(adapter.getLastChildAdapterPosition(parentComment == null ? comment : parentComment));
        }
    }

    public void onCommentDeleted(ZCComment comment, boolean isDeleted, boolean isZCException) {
        if (isDeleted) {
            // Only a top-level deletion removes a group; its group index comes from converting the
            // comment's adapter position.
            if (!ZCConversation.isReplyComment(comment)) {
                adapter.removeCommentAt(adapter.getItemPositionInfo(adapter.getParentCommentAdapterPosition(comment)).groupPosition);
            }
            // Reply mode ends if the deleted comment was the reply target; otherwise the same
            // target is set again, which still redraws the list.
            setReplyParentComment(comment == replyParentComment ? null : replyParentComment);
        }
    }

    /**
     * Users fetched for text that is no longer typed are not shown.
     */
    public void onUserSuggestionsFetched(List<ZCUser> users, String filterText) {
        // Null users leave the current suggestions as they were.
        if (users != null && filterText.equals(mentionFilterText)) {
            suggestedUsers = users;
            List<String> names = new ArrayList<>();
            for (ZCUser user : users) {
                names.add(user.getDisplayName());
            }
            suggestionsList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
            suggestionsList.setVisibility(users.isEmpty() ? GONE : VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * "@" and letters right before the cursor ask for suggestions.
     */
    @Override
    public void afterTextChanged(Editable text) {
        // Only the text up to the cursor is matched. getSelectionEnd is -1 when there is no
        // selection, so it is clamped to 0. With "Hi @be" and the cursor at the end, the filter is
        // "be".
        Matcher matcher = MENTION_FILTER.matcher(text.subSequence(0, Math.max(commentInput.getSelectionEnd(), 0)));
        mentionFilterText = matcher.find() ? matcher.group(1) : null;
        if (mentionFilterText != null) {
            dataPresenter.getUserSuggestions(mentionFilterText);
        } else {
            suggestionsList.setVisibility(GONE);
        }
    }

    private void insertMention(ZCUser user) {
        Editable text = commentInput.getText();
        int end = commentInput.getSelectionEnd();
        int start = end - mentionFilterText.length() - 1;
        String name = user.getDisplayName();
        text.replace(start, end, name + " ");
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the name out of the span.
        text.setSpan(new MentionSpan(user, themeColor), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Each MentionSpan still in the text becomes a mention with its start offset and length, so
     * edits made after picking a user are reflected. The text is sent as typed, and the
     * presenter's result decides what happens next.
     */
    private void postComment() {
        Editable text = commentInput.getText();
        List<ZCCommentMention> mentions = new ArrayList<>();
        for (MentionSpan span : text.getSpans(0, text.length(), MentionSpan.class)) {
            int offset = text.getSpanStart(span);
            mentions.add(new ZCCommentMention(span.getUser(), offset, text.getSpanEnd(span) - offset));
        }
        dataPresenter.postComment(new ZCCommentContent(text.toString(), mentions), replyParentComment);
    }

    /**
     * Keeps at most one comment selected: the old target is deselected before the new one is
     * marked, then the list is redrawn.
     */
    private void setReplyParentComment(ZCComment comment) {
        if (replyParentComment != null) {
            replyParentComment.setSelected(false);
        }
        replyParentComment = comment;
        if (comment != null) {
            comment.setSelected(true);
        }
        adapter.notifyDataChanges();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Tapping reply on the current target again clears reply mode.
        if (view.getId() == R.id.reply_btn) {
            ZCComment comment = adapter.getComment(position);
            setReplyParentComment(comment == replyParentComment ? null : comment);
        } else if (view.getId() == R.id.view_reply_btn) {
            ZCComment parentComment = adapter.getParentComment(position);
            parentComment.setReplyFetchOnProgress(true);
            adapter.notifyDataChanges();
            dataPresenter.loadComments(parentComment, false);
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position, BaseViewHolder holder, PointF touchPoint) {
        ZCComment comment = adapter.getComment(position);
        CharSequence[] actions = {getResources().getString(R.string.recordsummary_label_delete)};
        new AlertDialog.Builder(getContext()).setItems(actions, (dialog, which) -> dataPresenter.deleteComment(comment)).show();
        return true;
    }
}
