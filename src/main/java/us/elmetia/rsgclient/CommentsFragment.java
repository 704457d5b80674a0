/*
 * Shows and edits the comment thread of one record. onCreateView pulls the report and record from
 * MobileUtil's shared objects, makes sure the record has a ZCConversation, hands it to a
 * CommentsLayout and registers itself as that layout's data presenter. The presenter methods for
 * loading, posting, deleting and mention suggestions each run a ZCAsyncTask and push the outcome
 * back into the layout when it completes. Running tasks are tracked so onDestroy can cancel them,
 * and the record's comment count is kept in step with the conversation total.
 */
package us.elmetia.rsgclient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.framework.model.conversation.ZCComment;
import com.zoho.creator.framework.model.conversation.ZCCommentContent;
import com.zoho.creator.framework.model.conversation.ZCConversation;
import com.zoho.creator.framework.model.conversation.ZCUser;
import com.zoho.creator.framework.utils.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

public class CommentsFragment extends ZCFragment implements CommentsLayout.CommentsDataPresenter {

    private View fragmentView;
    private ZCBaseActivity mActivity;
    private CommentsLayout mCommentsLayout;
    private DefaultTaskInvokerImpl taskInvoker;
    private ZCRecord zcRecord = null;
    /**
     * Replaced in onCreateView by the report passed through MobileUtil.
     */
    private ZCReport zcReport = ZOHOCreator.getCurrentView();
    /**
     * Tasks started by executeTask and not yet finished; onTaskFinished removes each, and
     * onDestroy cancels whatever remains.
     */
    private List<ZCAsyncTask> runningTasks = new ArrayList<>(0);
    private ZCConversation zcConversation = null;
    /**
     * Limits the mention onboarding message to one showing per fragment instance.
     */
    private boolean mentionOnBoardingMsgIsShown = false;

    /**
     * If startAppFromSplashIfAppKilled reports an exit, or either shared object is missing or of
     * the wrong type, the activity is finished and an empty view returned so none of the setup
     * below runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = (ZCBaseActivity) getActivity();

        Object reportObj = MobileUtil.getUserObject("ZCReportKey");
        Object recordObj = MobileUtil.getUserObject("ZCRecordCommentsKey");

        boolean isExited = MobileUtil.startAppFromSplashIfAppKilled(mActivity);
        if (isExited || !(recordObj instanceof ZCRecord) || !(reportObj instanceof ZCReport)) {
            mActivity.finish();
            return new View(mActivity);
        }

        zcReport = (ZCReport) reportObj;
        zcRecord = (ZCRecord) recordObj;
        zcConversation = zcRecord.getConversation();
        // A record without a conversation gets a new one seeded with the record's comment count,
        // so the title can show a total before any comments load.
        if (zcConversation == null) {
            ZCConversation conversation = new ZCConversation();
            conversation.setTotalCommentsCount(zcRecord.getCommentsCount());
            zcRecord.setConversation(conversation);
            zcConversation = conversation;
        }

        fragmentView = inflater.inflate(R.layout.comments_fragment_layout,
                container, false);

        updateTitle();

        mCommentsLayout = fragmentView.findViewById(R.id.comments_layout_continer);
        mCommentsLayout.setDataPresenter(this);
        mCommentsLayout.setZCComments(zcConversation);
        mCommentsLayout.setReadOnlyComments(zcReport.isReadOnlyComments());

        // taskInvoker must exist before loadComments, because executeTask hands it to every new
        // ZCAsyncTask.
        taskInvoker = new DefaultTaskInvokerImpl(mActivity, fragmentView);

        loadComments(null, false);

        return fragmentView;
    }


    private void updateTitle() {
        if (mActivity instanceof ZCFragment.TitleBarHelper) {
            ((ZCFragment.TitleBarHelper) mActivity).setTitle(getTitleString());
        }
    }

    @Override
    void reloadComponent() {

    }

    /**
     * The plain plural label with no count is used when the total is below 1 or there is no
     * conversation; a total of 1 gives "1 " plus the singular label, 5 gives "5 " plus the plural
     * label.
     */
    private String getTitleString() {
        String title = getResources().getString(R.string.recordsummary_comment_commentslabel);
        if (zcRecord != null && zcRecord.getConversation() != null && zcRecord.getConversation().getTotalCommentsCount() >= 1) {
            if(zcRecord.getConversation().getTotalCommentsCount() == 1) {
                title = "1 " + getResources().getString(R.string.recordsummary_comment_commentlabel);
            } else{
                title = zcRecord.getConversation().getTotalCommentsCount() + " " + getResources().getString(R.string.recordsummary_comment_commentslabel);
            }
        }
        return title;
    }

    /**
     * Stays null when onCreateView took the early-exit path.
     */
    @Override
    View getFragmentView() {
        return fragmentView;
    }

    /**
     * Configures loader and error display by task type before starting: the delete task (12004)
     * sets a deleting loader text, while reply loads, further pages and user suggestions run
     * without a loading indicator. The task is tracked only after execute is called.
     */
    private void executeTask(int asyncTaskType, ZCAsyncTask.AsyncTaskCallback callback) {
        ZCAsyncTask asyncTask = new ZCAsyncTask(taskInvoker);
        if (asyncTaskType == 12004) {
            MobileUtil.setLoaderText(mActivity.getResources().getString(R.string.recordsummary_label_deleting) + "...");
            MobileUtil.setLoaderType(999);
        } else if (asyncTaskType == 12005 || asyncTaskType == 12006 ||
                asyncTaskType == 12002) {
            asyncTask.setShowLoading(false);
            asyncTask.setShowNetworkErrorType(701);
        } else if (asyncTaskType == 12003){
            MobileUtil.setLoaderType(999);
            asyncTask.setShowNetworkErrorType(702);
        } else if (asyncTaskType == 12001) {
            MobileUtil.setLoaderType(998);
        }
        asyncTask.setTaskCallback(callback);
        asyncTask.execute();
        runningTasks.add(asyncTask);
    }

    private void onTaskFinished(ZCAsyncTask task) {
        runningTasks.remove(task);
    }



    @Override
    public void loadComments(final ZCComment parentComment, final boolean isLoadMore) {
        // Replies for a parent take priority over isLoadMore; with no parent, isLoadMore picks a
        // further page over the first load.
        int taskType;
        if(parentComment != null) {
            taskType = 12006;
        } else if(isLoadMore) {
            taskType = 12002;
        } else {
            taskType = 12001;
        }
        executeTask(taskType, new ZCAsyncTask.AsyncTaskCallback<List<ZCComment>>() {
            @Override
            public List<ZCComment> doInBackground() throws ZCException {
                return ZOHOCreator.getCommentsForRecord(zcReport, zcRecord, parentComment);
            }

            @Override
            public void onPostExecute(List<ZCComment> result, Exception e, ZCAsyncTask task) {
                onTaskFinished(task);
                // A null result leaves the layout untouched; otherwise the layout also learns
                // whether the conversation reports more comments.
                if(result != null) {
                    mCommentsLayout.addComments(parentComment, result, zcConversation.hasMoreComments(), isLoadMore);
                }
                // The mention onboarding message appears only after an error-free load, once per
                // fragment, and the stored preference is cleared so later visits skip it.
                if(e == null && !mentionOnBoardingMsgIsShown && ZCViewUtil.isNeedToShowOnBoarding(mActivity, "COMMENT_MENTIONS_ON_BOARDING")) {
                    mCommentsLayout.showMentionOnBoardingMsg();
                    mentionOnBoardingMsgIsShown = true;
                    ZCViewUtil.updateOnBoardingPreference(mActivity, "COMMENT_MENTIONS_ON_BOARDING",false);
                }
            }
        });
    }

    /**
     * Cancels pending tasks and detaches the conversation from the record, so reopening the screen
     * builds a fresh conversation from the record's comment count.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (ZCAsyncTask task : runningTasks) {
            if (task != null) {
                task.cancelAsyncTask();
            }
        }
        runningTasks.clear();
        if (zcRecord != null) {
            zcRecord.setConversation(null);
        }
    }

    /**
     * Copies the conversation total back into the record's comment count whenever the screen
     * stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(zcRecord != null) {
            zcRecord.setCommentsCount(zcRecord.getConversation().getTotalCommentsCount());
        }
    }

    @Override
    public void postComment(final ZCCommentContent content, final ZCComment parentComment) {
        executeTask(12003, new ZCAsyncTask.AsyncTaskCallback<ZCComment>() {
            @Override
            public ZCComment doInBackground() throws ZCException {
                // -1L is passed for a top-level comment; a reply passes its parent's comment id.
                return ZOHOCreator.addCommentToRecord(zcReport, zcRecord, content, parentComment != null ? parentComment.getCommentId() : -1L);
            }

            @Override
            public void onPostExecute(ZCComment result, Exception e, ZCAsyncTask task) {
                onTaskFinished(task);
                // The conversation is updated before the layout is told, and the layout hears
                // about failures too, with a null result and whether the error was a ZCException.
                boolean hasAddedComment = result != null;
                if(hasAddedComment) {
                    zcConversation.addComment(result, parentComment, true);
                }
                mCommentsLayout.onCommentAdded(result, parentComment, e instanceof ZCException);
                if(hasAddedComment) {
                    afterCommentsListChanged();
                }
            }
        });
    }

    /**
     * Refreshes the title and the record's comment count after a successful add or delete.
     */
    private void afterCommentsListChanged() {
        updateTitle();
        if(zcRecord != null) {
            zcRecord.setCommentsCount(zcRecord.getConversation().getTotalCommentsCount());
        }
    }


    @Override
    public void deleteComment(final ZCComment zcComment) {
        executeTask(12004, new ZCAsyncTask.AsyncTaskCallback<Boolean>() {
            @Override
            public Boolean doInBackground() throws ZCException {
                return ZOHOCreator.deleteCommentFromRecord(zcReport, zcRecord, zcComment);
            }

            @Override
            public void onPostExecute(Boolean result, Exception e, ZCAsyncTask task) {
                onTaskFinished(task);
                // result is null when the request failed
                boolean isDeleted = Boolean.TRUE.equals(result);
                if(isDeleted) {
                    // The comment is removed locally only when the server call returned true; the
                    // layout is informed either way.
                    zcConversation.removeComment(zcComment, true);
                }
                mCommentsLayout.onCommentDeleted(zcComment, isDeleted, e instanceof ZCException);
                if(isDeleted) {
                    afterCommentsListChanged();
                }
            }
        });
    }

    @Override
    public void getUserSuggestions(final String filterText) {
        // Suggestions are fetched without a loading indicator, and the results go to the layout
        // together with the filter text they were fetched for, even when the call failed.
        executeTask(12005, new ZCAsyncTask.AsyncTaskCallback<List<ZCUser>>() {
            @Override
            public List<ZCUser> doInBackground() throws ZCException {
                return ZOHOCreator.getUsersForCommentMention(zcReport, filterText);
            }

            @Override
            public void onPostExecute(List<ZCUser> results, Exception e, ZCAsyncTask task) {
                onTaskFinished(task);
                mCommentsLayout.onUserSuggestionsFetched(results, filterText);
            }
        });
    }
}
