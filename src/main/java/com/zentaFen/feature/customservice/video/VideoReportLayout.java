package com.zentaFen.feature.customservice.video;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds one video view of the call, remembering the uid whose stream it shows.
 */
public class VideoReportLayout extends FrameLayout {
    private int reportUid;

    public VideoReportLayout(Context context) {
        super(context);
    }

    public int getReportUid() {
        return reportUid;
    }

    public void setReportUid(int reportUid) {
        this.reportUid = reportUid;
    }
}
