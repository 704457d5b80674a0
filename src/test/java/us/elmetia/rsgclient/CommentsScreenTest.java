/*
 * Robolectric tests that drive the comments screen end to end through StartApp. Each test launches
 * the activity, runs queued tasks with runTasks, and then checks views, titles, dialogs and the
 * shared record. Rows are reached by scrolling the list and idling the main looper so a holder
 * exists. Helpers post by typing into the input and pressing send, and delete through the first
 * item of the long-press dialog. The last two tests build a CommentsAdapter directly over
 * hand-made comments to check position mapping, expand modes and text rendering.
 */
package us.elmetia.rsgclient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.elmetia.rsgclient.StartApp.runTasks;
import static us.elmetia.rsgclient.StartApp.text;

import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.conversation.ZCComment;
import com.zoho.creator.framework.model.conversation.ZCCommentContent;
import com.zoho.creator.framework.model.conversation.ZCCommentMention;
import com.zoho.creator.framework.model.conversation.ZCUser;
import com.zoho.creator.framework.utils.ZOHOCreator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

// The service keeps its data for the process: tests change only comments they post.
@RunWith(RobolectricTestRunner.class)
public class CommentsScreenTest {

    private ActivityController<CommentsActivity> controller;
    private CommentsActivity activity;
    private RecyclerView list;
    private final ZCRecord record = ZOHOCreator.getCurrentView().getRecords().get(0);

    @After
    public void leave() {
        // Read-only state lives on the shared view, so it is undone here or later tests would open
        // without input.
        ZOHOCreator.getCurrentView().setReadOnlyComments(false);
        controller.close();
    }

    private void start() {
        controller = StartApp.launch();
        activity = controller.get();
        list = activity.findViewById(R.id.comments_list);
    }

    private void open() {
        start();
        runTasks();
    }

    private CommentsAdapter adapter() {
        return (CommentsAdapter) list.getAdapter();
    }

    /**
     * Idling the main looper after scrolling lets layout bind the row before its holder is looked
     * up.
     */
    private View row(int position) {
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View row(ZCComment comment) {
        return row(adapter().getParentCommentAdapterPosition(comment));
    }

    private EditText input() {
        return activity.findViewById(R.id.comment_input);
    }

    /**
     * A new top-level comment is expected at the group index equal to the old group count,
     * appended after the loaded groups.
     */
    private ZCComment post(String text) {
        int groups = adapter().getGroupCount();
        input().append(text);
        activity.findViewById(R.id.send_btn).performClick();
        runTasks();
        return adapter().getParentCommentFromList(groups);
    }

    private void delete(ZCComment comment) {
        row(comment).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    private String title() {
        return activity.getTitle().toString();
    }

    @Test
    public void opensRecordComments() {
        start();
        // Before tasks run, the loader is visible with type 998, so its text stays hidden.
        assertTrue(activity.findViewById(R.id.loader).isShown());
        assertEquals(998, MobileUtil.getLoaderType());
        runTasks();
        assertFalse(activity.findViewById(R.id.loader).isShown());
        // The title is the record's comment count followed by " Comments".
        assertEquals(record.getCommentsCount() + " Comments", title());
        View row = row(0);
        assertEquals("Ben Carter Comment 1 " + adapter().getComment(0).getCreatedDate(),
                text(row, R.id.displayname) + " " + text(row, R.id.comment) + " " + text(row, R.id.comment_date));
        assertTrue(((RoundedBitmapDrawable) ((ImageView) row.findViewById(R.id.profile_image)).getDrawable()).isCircular());
    }

    @Test
    public void refusesToOpenWithoutItsObjects() {
        // A wrong-typed object under the record key makes the activity finish with only an empty
        // View from the fragment.
        MobileUtil.setUserObject("ZCRecordCommentsKey", "not a record");
        controller = Robolectric.buildActivity(CommentsActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        assertEquals(View.class, controller.get().getFragmentManager().findFragmentById(android.R.id.content).getView().getClass());

        open();
        // Clearing the context makes recreation look like a fresh process, so the activity
        // finishes and the main launch intent starts.
        MobileUtil.setAppContext(null);
        controller.recreate();
        assertTrue(controller.get().isFinishing());
        assertEquals(Intent.ACTION_MAIN, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void loadsTheNextPageOnceAtTheEnd() {
        open();
        // Reaching the end requests one page. Moving up and back down before tasks run must not
        // request another, so the group count is exactly 20 afterwards.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        runTasks();
        assertEquals(20, adapter().getGroupCount());
        assertEquals("Comment 20", adapter().getParentCommentFromList(19).getContent().getValue());
    }

    @Test
    public void showsRepliesOnTap() {
        open();
        // The first comment has 12 replies. Tapping shows progress; then replies fill rows 1 to
        // 10, indented, with "View more replies" on row 10. A second tap loads up to reply 12,
        // which has no link.
        assertEquals("12 replies", text(row(0), R.id.view_reply_btn));
        row(0).findViewById(R.id.view_reply_btn).performClick();
        assertEquals(1, ((ViewSwitcher) row(0).findViewById(R.id.reply_btn_viewswitcher)).getDisplayedChild());
        runTasks();
        View reply = row(10);
        assertTrue(reply.getPaddingLeft() > 0);
        assertEquals("Reply 10 View more replies", text(reply, R.id.comment) + text(reply, R.id.reply_btn) + " " + text(reply, R.id.view_reply_btn));
        reply.findViewById(R.id.view_reply_btn).performClick();
        runTasks();
        assertEquals("Reply 12 ", text(row(12), R.id.comment) + " " + text(row(12), R.id.view_reply_btn));
    }

    @Test
    public void postsAComment() {
        open();
        int count = record.getCommentsCount();
        assertEquals("Looks right", text(row(post("Looks right")), R.id.comment));
        assertEquals((count + 1) + " Comments", title());
        assertEquals(count + 1, record.getCommentsCount());
    }

    @Test
    public void repliesToASelectedComment() {
        open();
        ZCComment parent = post("Needs a reply");
        row(parent).findViewById(R.id.reply_btn).performClick();
        // Tapping reply selects the parent. A successful reply clears the selection and lands as
        // the parent's last visible child.
        assertTrue(row(parent).isSelected());
        post("Here it is");
        assertFalse(row(parent).isSelected());
        assertEquals("Here it is", text(row(adapter().getLastChildAdapterPosition(parent)), R.id.comment));
    }

    @Test
    public void deletesACommentUnlessTheServiceRefuses() throws Exception {
        open();
        String title = title();
        ZCComment comment = post("Delete me");
        delete(comment);
        // While the delete task runs, the loader shows its text; once tasks finish, the shared
        // loader text is cleared.
        assertEquals("Deleting...", text(activity.findViewById(R.id.loader), R.id.loader_text));
        runTasks();
        assertNull(MobileUtil.getLoaderText());
        assertEquals(-1, adapter().getParentCommentAdapterPosition(comment));
        assertEquals(title, title());

        comment = post("Deleted elsewhere");
        // Deleting on the service first makes the screen's delete fail, so an error dialog appears
        // and the row stays.
        ZOHOCreator.deleteCommentFromRecord(ZOHOCreator.getCurrentView(), record, comment);
        delete(comment);
        runTasks();
        assertEquals("The comment no longer exists", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(adapter().getParentCommentAdapterPosition(comment) >= 0);
    }

    @Test
    public void mentionsAPickedUserAndSkipsStaleSuggestions() {
        open();
        input().append("Hi @be");
        runTasks();
        ListView suggestions = activity.findViewById(R.id.suggestions_list);
        assertEquals(1, suggestions.getCount());
        suggestions.performItemClick(null, 0, 0);
        // The "@ch" fetch finishes its background work, but the following space clears the filter.
        // Its delivered result is stale and the list stays hidden.
        input().append("@ch");
        StartApp.BACKGROUND.runAll();
        input().append(" ");
        shadowOf(getMainLooper()).idle();
        assertFalse(suggestions.isShown());

        ZCComment comment = post("thanks");
        ZCCommentMention mention = comment.getContent().getMentions().get(0);
        // The posted mention starts at offset 3, right after "Hi ", and spans the inserted name.
        assertEquals("1002 3 10", mention.getUser().getZuid() + " " + mention.getOffset() + " " + mention.getLength());
        Spanned shown = (Spanned) ((TextView) row(comment).findViewById(R.id.comment)).getText();
        assertEquals(3, shown.getSpanStart(shown.getSpans(0, 24, MentionSpan.class)[0]));
    }

    @Test
    public void showsTheMentionHintOnce() {
        open();
        // The hint shows on the first open only; the second open finds it hidden.
        assertTrue(activity.findViewById(R.id.mention_hint).isShown());
        controller.pause().stop().destroy();
        open();
        assertFalse(activity.findViewById(R.id.mention_hint).isShown());
    }

    @Test
    public void readOnlyCommentsShowWithoutReplyOrInput() {
        ZOHOCreator.getCurrentView().setReadOnlyComments(true);
        open();
        assertEquals("Comment 1", text(row(0), R.id.comment) + text(row(0), R.id.reply_btn));
        assertFalse(input().isShown());
    }

    @Test
    public void leavingWritesTheCountBackAndCancelsTasks() {
        open();
        post("Counted");
        // With the count zeroed, stopping must write the conversation's total back to the record.
        record.setCommentsCount(0);
        controller.pause().stop();
        assertEquals(record.getConversation().getTotalCommentsCount(), record.getCommentsCount());
        // A page request started after stop must come to nothing: destroy drops the conversation,
        // and running tasks afterwards shows no toast.
        list.scrollBy(0, 100000);
        controller.destroy();
        assertNull(record.getConversation());
        runTasks();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aRefusalShowsOnceAndTheScreenStaysAsItWas() {
        open();
        int groups = adapter().getGroupCount();
        // Posting only spaces brings one refusal dialog and no toast, and leaves the list and the
        // typed text unchanged.
        post("  ");
        assertEquals("Enter a comment to post", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("999 0", MobileUtil.getLoaderType() + " " + ShadowToast.shownToastCount());
        assertEquals(groups, adapter().getGroupCount());
        assertEquals("  ", input().getText().toString());
    }

    private static final ZCUser USER = new ZCUser(7, "Ann Lee", "");

    /**
     * Builds a top-level comment with the given number of reply objects, the given fetched count
     * and a total of 3 replies. Its text uses several forms of the br tag that should become line
     * breaks.
     */
    private static ZCComment comment(int replies, int fetched, ZCCommentMention... mentions) {
        ZCComment comment = new ZCComment(1, -1, USER, new ZCCommentContent("Ann Lee<br>b<br >c<br/>d<br />e", Arrays.asList(mentions)), "");
        for (int i = 0; i < replies; i++) {
            comment.getReplies().add(new ZCComment(2, 1, USER, null, ""));
        }
        comment.setFetchedRepliesCount(fetched);
        comment.setTotalRepliesCount(3);
        return comment;
    }

    @Test
    public void adapterPositionsAndExpandModes() {
        open();
        ZCComment fetched = comment(2, 2);
        ZCComment posted = comment(1, 0);
        // With both groups expanded, rows 0 to 2 are the first comment and its two replies, and
        // rows 3 and 4 are the second comment and its reply. Removing group 0 moves the second
        // comment to position 0.
        CommentsAdapter adapter = new CommentsAdapter(activity, Arrays.asList(fetched, posted), null);
        assertSame(fetched.getReplyAt(1), adapter.getComment(2));
        assertSame(fetched, adapter.getParentComment(2));
        assertEquals(4, adapter.getLastChildAdapterPosition(posted));
        adapter.setDefaultExpandState(false);
        assertEquals(3, adapter.getLastChildAdapterPosition(posted));
        adapter.removeCommentAt(0);
        assertEquals(-1, adapter.getParentCommentAdapterPosition(fetched));
        assertEquals(0, adapter.getParentCommentAdapterPosition(posted));
    }

    @Test
    public void commentTextBreaksLinesSkipsOutOfRangeMentionsAndIsBuiltOnce() {
        open();
        // The second mention starts at 30, beyond the 15 characters of the display text, so it
        // must be dropped.
        ZCComment comment = comment(0, 0, new ZCCommentMention(USER, 0, 7), new ZCCommentMention(USER, 30, 5));
        CommentsAdapter adapter = new CommentsAdapter(activity, Arrays.asList(comment), null);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 1);
        adapter.onBindViewHolder(holder, 0);
        Spanned text = (Spanned) ((TextView) holder.itemView.findViewById(R.id.comment)).getText();
        assertEquals("Ann Lee\nb\nc\nd\ne", text.toString());
        MentionSpan[] mentions = text.getSpans(0, 15, MentionSpan.class);
        assertEquals("1 7", mentions.length + " " + text.getSpanEnd(mentions[0]));
        // Binding again must reuse the display text cached on the content instead of rebuilding
        // it.
        CharSequence built = comment.getContent().getDisplayValue();
        adapter.onBindViewHolder(holder, 0);
        assertSame(built, comment.getContent().getDisplayValue());
    }
}
