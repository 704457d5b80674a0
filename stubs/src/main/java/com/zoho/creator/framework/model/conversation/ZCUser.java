// Stand-in for the records service SDK's ZCUser.
package com.zoho.creator.framework.model.conversation;

public class ZCUser {
    private final long zuid;
    private final String displayName;
    private final String email;

    public ZCUser(long zuid, String displayName, String email) {
        this.zuid = zuid;
        this.displayName = displayName;
        this.email = email;
    }

    public long getZuid() {
        return zuid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
