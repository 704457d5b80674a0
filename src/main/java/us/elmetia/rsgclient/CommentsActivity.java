/*
 * On first creation, records the app context and, when launched as the main entry, seeds the
 * shared report and record objects itself. It then adds the comments fragment over the content
 * view.
 */
package us.elmetia.rsgclient;

import android.content.Intent;
import android.os.Bundle;

import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.framework.utils.ZOHOCreator;

// Other screens put the report and record in the user objects; from home it does so itself
public class CommentsActivity extends ZCBaseActivity implements ZCFragment.TitleBarHelper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, where the fragment manager restores the existing fragment
        // instead.
        if (savedInstanceState == null) {
            MobileUtil.setAppContext(getApplicationContext());
            if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
                ZCReport report = ZOHOCreator.getCurrentView();
                MobileUtil.setUserObject("ZCReportKey", report);
                MobileUtil.setUserObject("ZCRecordCommentsKey", report.getRecords().get(0));
            }
            getFragmentManager().beginTransaction().add(android.R.id.content, new CommentsFragment()).commit();
        }
    }
}
