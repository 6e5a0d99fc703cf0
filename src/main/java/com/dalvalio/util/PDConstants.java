package com.dalvalio.util;

/**
 * Names shared with the platform: subscription kinds, the event group types and subtypes the
 * platform publishes, and the licensing and registration message types.
 */
public class PDConstants {
    /** How a profile subscribes to an event group; each value is distinct. */
    public static final int CH_EVENT_SUBSCRIBE_NORMAL = 1;
    public static final int CH_EVENT_SUBSCRIBE_PATTERN = 2;
    public static final int CH_EVENT_SUBSCRIBE_PERIODIC = 3;
    public static final int CH_EVENT_SUBSCRIBE_ONDEMAND = 4;

    public static final String CH_PF_EVENT_GROUP_TYPE_SYSLOG = "pf.Syslog";
    public static final String CH_PF_EVENT_GROUP_TYPE_DIAG = "pf.Diagnostic";
    public static final String CH_PF_EVENT_GROUP_TYPE_ENV = "pf.Environment";
    public static final String CH_PF_EVENT_GROUP_TYPE_CONFIG = "pf.Configuration";
    public static final String CH_PF_EVENT_GROUP_TYPE_TELEMETRY = "pf.Telemetry";
    public static final String CH_PF_EVENT_GROUP_TYPE_TEST = "pf.Test";
    public static final String CH_PF_EVENT_GROUP_TYPE_CRASH = "pf.Crash";
    public static final String CH_PF_EVENT_GROUP_TYPE_INVENTORY = "pf.Inventory";

    public static final String CH_PF_EVENT_CRASH_SUBTYPE_SYSTEM = "system";
    public static final String CH_PF_EVENT_INVENTORY_SUBTYPE_FULL = "full";
    public static final String CH_PF_EVENT_INVENTORY_SUBTYPE_DELTA = "delta";

    /** Licensing messages sent with chSendClientMsg. */
    public static final String CH_SL_MSG_TYPE = "license";
    public static final String CH_SL_MSG_SUBTYPE_REGISTER = "REGISTER";
    public static final String CH_SL_MSG_SUBTYPE_DEREGISTER = "DEREGISTER";
    public static final String CH_SL_MSG_SUBTYPE_ENTITLE = "ENTITLE";
    public static final String CH_SL_MSG_SUBTYPE_ACK = "ACK";
    public static final String CH_SL_MSG_SUBTYPE_METER = "METER";
    public static final String CH_SL_MSG_SUBTYPE_RENEW = "RENEW";

    /** Backend registration queries; each subtype is the one its message sends. */
    public static final String CH_REG_MSG_TYPE = "registration";
    public static final String CH_REG_MSG_SUBTYPE_STATUS = "registration_status";
    public static final String CH_REG_MSG_SUBTYPE_DETAILS = "sch_device_details";

    /**
     * Bits of a profile's report data: call-home event data, licensing data, or both.
     */
    public enum CallHomeProfileReportData {
        CH_PROFILE_REPORT_DATA_SCH(1),
        CH_PROFILE_REPORT_DATA_SL(2),
        CH_PROFILE_REPORT_DATA_ALL(3);

        private final int value;

        CallHomeProfileReportData(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
