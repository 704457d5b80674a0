/*
 * Shows and hides a fragment's loader view and reports task errors for ZCAsyncTask. Loader text
 * and type are read from MobileUtil's shared state.
 */
package us.elmetia.rsgclient;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class DefaultTaskInvokerImpl {

    private final ZCBaseActivity activity;
    private final View loader;
    private final TextView loaderText;

    public DefaultTaskInvokerImpl(ZCBaseActivity activity, View fragmentView) {
        this.activity = activity;
        loader = fragmentView.findViewById(R.id.loader);
        loaderText = fragmentView.findViewById(R.id.loader_text);
    }

    /**
     * Loader type 999 shows the loader text.
     */
    void showLoading() {
        loaderText.setText(MobileUtil.getLoaderText());
        // Any other type keeps the text set but hidden.
        loaderText.setVisibility(MobileUtil.getLoaderType() == 999 ? View.VISIBLE : View.GONE);
        loader.setVisibility(View.VISIBLE);
    }

    void hideLoading() {
        loader.setVisibility(View.GONE);
        // Cleared so a later task does not show this task's text.
        MobileUtil.setLoaderText(null);
    }

    /**
     * Network error type 701 shows a Toast, the others a dialog.
     */
    void showError(Exception e, int networkErrorType) {
        if (networkErrorType == 701) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            // A dialog with the exception message and one OK button that only closes it.
            new AlertDialog.Builder(activity).setMessage(e.getMessage()).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
