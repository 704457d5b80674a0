/*
 * Colours mentioned names and keeps the mentioned user, so posting can rebuild mentions from spans
 * still in the text.
 */
package us.elmetia.rsgclient;

import android.text.style.ForegroundColorSpan;

import com.zoho.creator.framework.model.conversation.ZCUser;

public class MentionSpan extends ForegroundColorSpan {

    private final ZCUser user;

    public MentionSpan(ZCUser user, int color) {
        super(color);
        this.user = user;
    }

    public ZCUser getUser() {
        return user;
    }
}
