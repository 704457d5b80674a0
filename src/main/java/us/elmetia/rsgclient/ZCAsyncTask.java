/*
 * Runs one callback's work off the main thread and reports back on it. The loader is shown before
 * the work and hidden after. A failure is shown through DefaultTaskInvokerImpl, and then the
 * callback gets the result and exception together. Set the callback and options before execute.
 */
package us.elmetia.rsgclient;

import android.os.AsyncTask;

import com.zoho.creator.framework.exception.ZCException;

public class ZCAsyncTask extends AsyncTask<Void, Void, Object> {

    public interface AsyncTaskCallback<T> {
        T doInBackground() throws ZCException;

        void onPostExecute(T result, Exception e, ZCAsyncTask task);
    }

    private final DefaultTaskInvokerImpl taskInvoker;
    private boolean showLoading = true;
    private int networkErrorType;
    private AsyncTaskCallback callback;
    private Exception exception;

    public ZCAsyncTask(DefaultTaskInvokerImpl taskInvoker) {
        this.taskInvoker = taskInvoker;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setShowNetworkErrorType(int networkErrorType) {
        this.networkErrorType = networkErrorType;
    }

    public void setTaskCallback(AsyncTaskCallback callback) {
        this.callback = callback;
    }

    public void cancelAsyncTask() {
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        if (showLoading) {
            taskInvoker.showLoading();
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            return callback.doInBackground();
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (showLoading) {
            taskInvoker.hideLoading();
        }
        if (exception != null) {
            taskInvoker.showError(exception, networkErrorType);
        }
        // Reached on success and failure alike, after any error has been shown.
        callback.onPostExecute(result, exception, this);
    }
}
