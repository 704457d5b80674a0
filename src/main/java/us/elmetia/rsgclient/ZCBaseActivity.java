/*
 * Shared Activity base that CommentsActivity extends and task helpers take.
 */
package us.elmetia.rsgclient;

import android.app.Activity;

public abstract class ZCBaseActivity extends Activity {
}
