/*
 * Backs a RecyclerView with a two-level comment thread: top-level ZCComment objects are groups and
 * their replies are children, with the mapping between group, child and adapter positions supplied
 * by ExpandableRecyclerAdapter. View type 1 renders a top-level comment and type 2 a reply; both
 * use one holder class and one layout, and replies are only indented. onBindViewHolder reads each
 * comment's reply counts and fetch state to decide whether to show a reply-count or
 * view-more-replies button, or a spinner while replies load. Comment text is built once into a
 * spannable with mention spans and cached on the content object. Row clicks, long clicks and
 * button taps go to the RecyclerItemClickListener passed in.
 */
package us.elmetia.rsgclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;
import com.zoho.android.zmlpagebuilder.util.RoundedCornerImageTransformation;
import com.zoho.creator.framework.model.conversation.ZCComment;
import com.zoho.creator.framework.model.conversation.ZCCommentContent;
import com.zoho.creator.framework.model.conversation.ZCCommentMention;
import com.zoho.creator.framework.model.conversation.ZCConversation;
import com.zoho.creator.framework.utils.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends ExpandableRecyclerAdapter {

    private int themeColor = Color.BLACK;
    private boolean isReadOnly;
    /**
     * Placeholder for profile images while Picasso loads them; stays null until
     * setDefaultProfileImage is called.
     */
    private RoundedBitmapDrawable defaultProfileDrawable = null;
    private final LayoutInflater inflater;
    private long commentIdToAnimate = -1;
    private int displayType = 4001;
    private Context mContext;
    /**
     * Top-level comments only, in display order; replies live inside each ZCComment, and an index
     * here is the group position used by the base adapter.
     */
    private List<ZCComment> zcComments = new ArrayList<>();
    private RecyclerItemClickListener itemClickListener;
    /**
     * Chooses which reply-count rule isExpanded applies.
     */
    private boolean isExpandedDefault = true;

    /**
     * The listener is set before any holder exists because each holder captures it at creation;
     * the initial list is added without a change notification.
     */
    public CommentsAdapter(Context context, List<ZCComment> zcComments, RecyclerItemClickListener itemClickListener) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        setItemClickListener(itemClickListener);
        addComments(zcComments, false);
    }

    public void setReadOnly(boolean readOnlyComments) {
        isReadOnly = readOnlyComments;
    }

    public void setDefaultExpandState(boolean isExpandedDefault) {
        this.isExpandedDefault = isExpandedDefault;
    }

    /**
     * Wraps the bitmap in a circular, anti-aliased drawable so the placeholder matches the rounded
     * profile photos Picasso produces.
     */
    public void setDefaultProfileImage(Bitmap bitmap) {
        defaultProfileDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
        defaultProfileDrawable.setAntiAlias(true);
        defaultProfileDrawable.setCircular(true);
    }

    /**
     * Only holders created after this call get the new listener, since getCommentItemViewHolder
     * passes it into each holder's constructor.
     */
    public void setItemClickListener(RecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A null list is ignored; otherwise every comment is appended as a new group, and when asked
     * notifyDataChanges refreshes the list rather than a ranged insert.
     */
    public void addComments(List<ZCComment> addedComments, boolean notifyChanges) {
        if(addedComments != null) {
            zcComments.addAll(addedComments);
            if(notifyChanges) {
                notifyDataChanges();
            }
        }
    }

    /**
     * lastPos is read before the add, so it is the position the new row takes at the end of the
     * list; for example with 3 rows showing, the new one is inserted at 3. Null is ignored.
     */
    public void addComment(ZCComment zcComment, boolean notifyChanges) {
        if(zcComment != null) {
            int lastPos = getItemCount();
            zcComments.add(zcComment);
            if(notifyChanges) {
                notifyItemInserted(lastPos);
            }
        }
    }

    @Override
    public int getGroupCount() {
        return zcComments.size();
    }

    /**
     * Out-of-range indices report zero children; otherwise the count comes from getRepliesCount,
     * not getTotalRepliesCount.
     */
    @Override
    public int getChildCount(int groupIndex) {
        if(groupIndex >= 0 && groupIndex < zcComments.size()) {
            ZCComment zcComment = zcComments.get(groupIndex);
            return zcComment.getRepliesCount();
        } else {
            return 0;
        }
    }

    /**
     * With isExpandedDefault a group counts as expanded whenever it holds replies; otherwise it
     * also needs fetched replies and a positive total, so a comment holding 2 replies with 0
     * fetched reads as collapsed. Out-of-range indices report true.
     */
    @Override
    public boolean isExpanded(int groupIndex) {
        if(groupIndex >= 0 && groupIndex < zcComments.size()) {
            ZCComment zcComment = zcComments.get(groupIndex);
            if(isExpandedDefault) {
                return zcComment.getRepliesCount() > 0;
            } else {
                return zcComment.getFetchedRepliesCount() > 0 && zcComment.getTotalRepliesCount() > 0;
            }
        } else {
            return true;
        }
    }

    /**
     * Only view types 1 and 2 bound to a CommentItemViewHolder are filled in; any other row is
     * left as created.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ExpandableItemPositionInfo positionInfo) {
        ZCComment zcComment = null;
        int type = positionInfo.viewType;
        // 1: parent comment, 2: reply
        if(type == 1 || type == 2) {
            if(!(holder instanceof CommentItemViewHolder)) {
                return;
            }
            ZCComment parentComment = getParentCommentFromList(positionInfo.groupPosition);
            zcComment = parentComment;
            // For a reply row, childPosition indexes into the parent's replies list.
            if(positionInfo.viewType == 2 && parentComment != null) {
                zcComment = parentComment.getReplies().get(positionInfo.childPosition);
            }
            if(zcComment == null) {
                return;
            }

            // The profile image is resized to a square of this size and center-cropped.
            int imgSize = (int) mContext.getResources().getDimension(R.dimen.comment_item_profile_size);

            CommentItemViewHolder commentHolder = (CommentItemViewHolder) holder;
            // Drives the StateListDrawable from getReplySelectionDrawable, which fills the row
            // with the selection color only while selected.
            commentHolder.itemView.setSelected(zcComment.isSelected());

            // The profile image is looked up by the author's zuid, with defaultProfileDrawable
            // shown until the load completes.
            RequestCreator reqCreator = MobileUtil.getPicassoInstance().load(ZOHOCreator.getUserProfileImageURL(zcComment.getAuthor().getZuid()));
            reqCreator.placeholder(defaultProfileDrawable);
            reqCreator.resize(imgSize,imgSize);
            reqCreator.centerCrop();
            reqCreator.transform(new RoundedCornerImageTransformation(true));
            reqCreator.into(commentHolder.profile);

            commentHolder.displayName.setText(zcComment.getAuthor().getDisplayName());
            commentHolder.commentText.setText(getCommentText(zcComment.getContent()));
            commentHolder.dateView.setText(zcComment.getCreatedDate());
            boolean isLastChild = false;
            // Among replies, only the last reply row of a thread can carry the view-more-replies
            // button.
            if(ZCConversation.isReplyComment(zcComment)) {
                ExpandedGroupInfo groupInfo = positionInfo.groupInfo;
                // With group info, the last child is found by adapter position; without it, by
                // comparing childPosition with repliesCount - 1, e.g. childPosition 2 of 3 held
                // replies.
                isLastChild = groupInfo != null ? positionInfo.adapterPosition == groupInfo.lastChildAdapterPosition : (parentComment.getReplies() != null && positionInfo.childPosition == parentComment.getRepliesCount() - 1);

                // Shown when the parent reports more replies, or when none were fetched yet and
                // the held count differs from a positive total (e.g. 1 held, total 4).
                if(isLastChild && (parentComment.hasMoreReplies() || (parentComment.getFetchedRepliesCount() == 0 && parentComment.getRepliesCount() != parentComment.getTotalRepliesCount() && parentComment.getTotalRepliesCount() > 0))) {
                    commentHolder.replyBtnViewSwitcher.setVisibility(View.VISIBLE);
                    commentHolder.viewReplyBtn.setText(mContext.getString(R.string.recordsummary_comment_viewmorereplies));
                    // Child 1 of the switcher shows while the parent's replies are being fetched,
                    // child 0 (the button) otherwise.
                    if (parentComment.isReplyFetchOnProgress()) {
                        commentHolder.replyBtnViewSwitcher.setDisplayedChild(1);
                    } else {
                        commentHolder.replyBtnViewSwitcher.setDisplayedChild(0);
                    }
                } else {
                    commentHolder.replyBtnViewSwitcher.setVisibility(View.GONE);
                }
            } else  if(positionInfo.groupInfo == null && parentComment.getTotalRepliesCount() > 0 && parentComment.getFetchedRepliesCount() == 0) {
                // Top-level comment with no group info that has replies in its total but none
                // fetched: the button shows a reply count.
                commentHolder.replyBtnViewSwitcher.setVisibility(View.VISIBLE);

                // Singular label for exactly one reply, plural above one; e.g. a total of 3 gives
                // "3 " plus the replies label.
                if (zcComment.getTotalRepliesCount() == 1) {
                    commentHolder.viewReplyBtn.setText(zcComment.getTotalRepliesCount() + " " + mContext.getString(R.string.recordsummary_comment_replylabel));
                } else if (zcComment.getTotalRepliesCount() > 1) {
                    commentHolder.viewReplyBtn.setText(zcComment.getTotalRepliesCount() + " " + mContext.getString(R.string.recordsummary_comment_replieslabel));
                }
                if (zcComment.isReplyFetchOnProgress()) {
                    commentHolder.replyBtnViewSwitcher.setDisplayedChild(1);
                } else {
                    commentHolder.replyBtnViewSwitcher.setDisplayedChild(0);
                }
            } else  {
                commentHolder.replyBtnViewSwitcher.setVisibility(View.GONE);
            }

            // Only top-level comments can be replied to, and none at all in read-only mode.
            if(!isReadOnly && !ZCConversation.isReplyComment(zcComment)){
                commentHolder.replyBtn.setVisibility(View.VISIBLE);
            } else {
                commentHolder.replyBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * View types other than 1 and 2 get an empty placeholder view.
     */
    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1 || viewType == 2) {
            return getCommentItemViewHolder(parent, viewType);
        } else {
            return new BaseViewHolder(new View(mContext), null);
        }
    }

    /**
     * Builds one row layout for both types; the reply indent, button ripples, text color and
     * selection background are set once per holder here, not on each bind.
     */
    private CommentItemViewHolder getCommentItemViewHolder(ViewGroup parent, int viewType) {
        View commentLayout = inflater.inflate(R.layout.comment_layout, parent, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if(viewType == 2) {
            // Indent replies past the parent's profile image
            int leftPadding = (int)(mContext.getResources().getDimension(R.dimen.comment_item_profile_size) + mContext.getResources().getDimension(R.dimen.comment_item_profile_right_margin));
            commentLayout.setPadding(leftPadding, 0, 0, 0);
        }
        // MATCH_PARENT width and WRAP_CONTENT height replace the layout params produced by the
        // inflate.
        commentLayout.setLayoutParams(lp);

        CommentItemViewHolder holder = new CommentItemViewHolder(commentLayout, itemClickListener);
        holder.replyBtn.setBackground(MobileUtil.getCircleSelector(mContext.getResources().getColor(R.color.black_ripple_color), true, null));
        holder.viewReplyBtn.setBackground(MobileUtil.getRoundedSelector(mContext.getResources().getColor(R.color.black_ripple_color),MobileUtil.dp2px(1,mContext)));
        holder.viewReplyBtn.setTextColor(themeColor);
        holder.itemView.setBackground(getReplySelectionDrawable());
        return holder;
    }

    /**
     * Only the selected state gets a color; in any other state the row has no background fill.
     */
    private Drawable getReplySelectionDrawable() {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(mContext.getResources().getColor(R.color.reply_selection_color)));
        return selector;
    }

    /**
     * Returns the cached display value when one exists; otherwise builds it once from the raw
     * value, mentions and line breaks, stores it on the content and returns what the content then
     * reports.
     */
    private CharSequence getCommentText(ZCCommentContent zcContent) {
        if(zcContent == null) {
            return "";
        }
        CharSequence commentText = zcContent.getDisplayValue();
        if(commentText == null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(zcContent.getValue());
            // Mentions are spanned on the raw text's offsets, and one whose range overruns the
            // text is skipped: offset 3 with length 4 fits a 7-character value (3+4=7), offset 5
            // with length 4 does not.
            if(zcContent.getMentions() != null  && zcContent.getMentions().size() > 0) {
                for(ZCCommentMention commentMention : zcContent.getMentions()) {
                    int offset = commentMention.getOffset();
                    int length = commentMention.getLength();
                    if(offset >= 0 && (offset + length) <= ssb.length()) {
                        ssb.setSpan(new MentionSpan(commentMention.getUser(), themeColor), commentMention.getOffset(), commentMention.getOffset() + commentMention.getLength(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // Turns <br>, <br/>, <br > and <br /> tags into newlines after the spans are placed.
            MobileUtil.replaceRegex(ssb, "<br ?\\/?>", "\n");

            zcContent.setDisplayValue(ssb);
            commentText = zcContent.getDisplayValue();
        }
        return commentText;
    }

    /**
     * Affects only holders created and comment texts built after this call; cached display values
     * keep the mention color they were built with.
     */
    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    /**
     * Expansion cannot be toggled here: this returns false in every case, and isExpanded derives
     * the state from reply counts.
     */
    @Override
    public boolean setExpanded(int groupPosition, boolean isExpanded) {
        return false;
    }

    /**
     * Gives the top-level comment of the row, even when the row is a reply.
     */
    public ZCComment getParentComment(int adapterPosition) {
        return getComment(getItemPositionInfo(adapterPosition), true);
    }

    public ZCComment getComment(int adapterPosition) {
        return getComment(getItemPositionInfo(adapterPosition), false);
    }

    /**
     * Null when the group index is out of range; a group request or a type 1 row yields the
     * parent, any other row the reply at childPosition.
     */
    private ZCComment getComment(ExpandableItemPositionInfo positionInfo, boolean isGroup) {
        ZCComment zcComment = getParentCommentFromList(positionInfo.groupPosition);
        if(zcComment == null) {
            return null;
        }
        if(isGroup || positionInfo.viewType == 1) {
            return zcComment;
        } else {
            return zcComment.getReplyAt(positionInfo.childPosition);
        }
    }

    /**
     * Returns null outside 0..size-1 instead of throwing.
     */
    public ZCComment getParentCommentFromList(int index) {
        if(index >= 0 && index < zcComments.size()) {
            return zcComments.get(index);
        } else {
            return null;
        }
    }

    /**
     * Sums the left margin, profile size and profile right margin, truncating to whole pixels once
     * after the sum.
     */
    public int getChildCommentLeftMargin() {
        return (int) (mContext.getResources().getDimension(R.dimen.comment_item_left_margin) +
                mContext.getResources().getDimension(R.dimen.comment_item_profile_size) +
                mContext.getResources().getDimension(R.dimen.comment_item_profile_right_margin));
    }

    public int getParentCommentLeftMargin() {
        return (int) mContext.getResources().getDimension(R.dimen.comment_item_left_margin);
    }

    /**
     * Out-of-range indices are ignored; only the backing list changes, with no notify call made
     * here.
     */
    public void removeCommentAt(int groupIndex) {
        if(groupIndex >= 0 && groupIndex < zcComments.size()) {
            zcComments.remove(groupIndex);
        }
    }

    /**
     * Finds the group with indexOf, so matching follows ZCComment.equals; -1 when absent,
     * otherwise the group index is converted through getVisibleItemCountTillGroupIndex.
     */
    public int getParentCommentAdapterPosition(ZCComment zcComment) {
        int groupPosition = zcComments.indexOf(zcComment);
        if(groupPosition != -1) {
            return getVisibleItemCountTillGroupIndex(groupPosition);
        } else {
            return -1;
        }
    }

    public int getLastChildAdapterPosition(ZCComment zcComment) {
        int parentAdapterPosition = getParentCommentAdapterPosition(zcComment);

        return getLastChildAdapterPosition(parentAdapterPosition);
    }
    /**
     * Returns -1 for -1; when the parent row has no group info, the parent's own position is
     * returned as the last row of its thread.
     */
    public int getLastChildAdapterPosition(int parentAdapterPosition) {
        if(parentAdapterPosition != -1) {
            ExpandableItemPositionInfo positionInfo = getItemPositionInfo(parentAdapterPosition);
            return positionInfo.groupInfo != null ? positionInfo.groupInfo.lastChildAdapterPosition : positionInfo.adapterPosition;
        } else {
            return -1;
        }
    }

    /**
     * The row, the reply button and the view-reply button all use this holder as click listener;
     * touch coordinates are kept so a long click can report where the press happened.
     */
    private static class CommentItemViewHolder extends BaseViewHolder implements View.OnTouchListener{
        final ImageView profile;
        final TextView displayName;
        final TextView commentText;
        final TextView dateView;
        final TextView replyBtn;
        final TextView viewReplyBtn;
        final ViewSwitcher replyBtnViewSwitcher;
        /**
         * Last ACTION_DOWN position within the row, overwritten by each new touch.
         */
        final PointF touchPoint = new PointF();

        CommentItemViewHolder(View itemView, RecyclerItemClickListener clickListener) {
            super(itemView, clickListener);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setOnTouchListener(this);

            profile = itemView.findViewById(R.id.profile_image);
            displayName = itemView.findViewById(R.id.displayname);
            commentText = itemView.findViewById(R.id.comment);
            dateView = itemView.findViewById(R.id.comment_date);
            replyBtn = itemView.findViewById(R.id.reply_btn);
            replyBtn.setOnClickListener(this);
            viewReplyBtn = itemView.findViewById(R.id.view_reply_btn);
            viewReplyBtn.setOnClickListener(this);
            replyBtnViewSwitcher = itemView.findViewById(R.id.reply_btn_viewswitcher);
        }

        /**
         * Returns false so the touch still reaches click and long-click handling.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchPoint.set(event.getX(), event.getY());
            }
            return false;
        }

        /**
         * Returns the listener's result, or false when no listener is set, leaving the long press
         * unconsumed.
         */
        @Override
        public boolean onLongClick(View v) {
            if(getClickListener() != null) {
                return getClickListener().onItemLongClick(v, getAdapterPosition(), this, touchPoint);
            }
            return false;
        }
    }
}
