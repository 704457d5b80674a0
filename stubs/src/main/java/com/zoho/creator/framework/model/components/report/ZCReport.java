// Stand-in for the records service SDK's ZCReport.
package com.zoho.creator.framework.model.components.report;

import java.util.List;

public class ZCReport {
    private final List<ZCRecord> records;
    private boolean readOnlyComments;

    public ZCReport(List<ZCRecord> records) {
        this.records = records;
    }

    public List<ZCRecord> getRecords() {
        return records;
    }

    public boolean isReadOnlyComments() {
        return readOnlyComments;
    }

    public void setReadOnlyComments(boolean readOnlyComments) {
        this.readOnlyComments = readOnlyComments;
    }
}
