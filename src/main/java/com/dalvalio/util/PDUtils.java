package com.dalvalio.util;

import com.dalvalio.util.PDConstants.CallHomeProfileReportData;

/**
 * Helpers for platform-facing values.
 */
public class PDUtils {

    /**
     * Names the report data bits for logs: "SCH", "SL", "SCH|SL", or "NONE" when no bit is set.
     */
    public static String getReportDataString(int reportData) {
        StringBuilder sb = new StringBuilder();
        if ((reportData & CallHomeProfileReportData.CH_PROFILE_REPORT_DATA_SCH.getValue()) != 0) {
            sb.append("SCH");
        }
        if ((reportData & CallHomeProfileReportData.CH_PROFILE_REPORT_DATA_SL.getValue()) != 0) {
            sb.append(sb.length() > 0 ? "|" : "").append("SL");
        }
        return sb.length() > 0 ? sb.toString() : "NONE";
    }
}
