// Stand-in for the records service SDK's ZCCommentContent.
package com.zoho.creator.framework.model.conversation;

import java.util.List;

public class ZCCommentContent {
    private final String value;
    private final List<ZCCommentMention> mentions;
    private CharSequence displayValue;

    public ZCCommentContent(String value, List<ZCCommentMention> mentions) {
        this.value = value;
        this.mentions = mentions;
    }

    public String getValue() {
        return value;
    }

    public List<ZCCommentMention> getMentions() {
        return mentions;
    }

    public CharSequence getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(CharSequence displayValue) {
        this.displayValue = displayValue;
    }
}
