package cn.brivovia.gamemanager.net.api;

/**
 * Result keys of the request operations that pages read.
 */
public final class Api {

    /** Reply of the report request (ReportSubmit). */
    public static final String submitReportKey = ReportSubmit.submitReportKey;

    private Api() {
    }
}
