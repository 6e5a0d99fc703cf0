/*
 * Holds the shared constants and mutable static settings for a call-home service. These are
 * property-key strings looked up in configuration files, default values that pair with some of
 * those keys, logger names, anonymous placeholder identities and the enums for requests,
 * transports, severities and return codes. Many fields are non-final statics, such as the ports,
 * pool size, class names and a flag word. They act as process-wide state that any class can
 * overwrite, and every reader sees the last value assigned. The config_property_set_flag_enum
 * values are distinct powers of two, so they combine into config_property_set_flgs with bitwise
 * OR.
 */
package com.dalvalio.constant;

import com.dalvalio.service.entity.RegisterEventInfo;
import com.dalvalio.util.PDConstants;

public class Constants {
    /**
     * Protocol name in the form accepted by javax.net.ssl.SSLContext.getInstance.
     */
    public static final String SSL_PROTOCOL = "TLS";
    public static final String all_profile_keyword = "all";
    public static final String CH_MD5_BASE_STR = "CH_MD5_BASE_PLACEHOLDER";
    /**
     * These four strings are the names of the standard JVM networking system properties for HTTP
     * and HTTPS proxies, so they work with System.getProperty and System.setProperty.
     */
    public static final String http_proxyHost_str = "http.proxyHost";
    public static final String http_proxyPort_str = "http.proxyPort";
    public static final String https_proxyHost_str = "https.proxyHost";
    public static final String https_proxyPort_str = "https.proxyPort";
    public static final String https_proxy_type_str = "HTTPS";
    public static final String http_proxy_type_str = "HTTP";
    /**
     * A single instance is built when the class loads and is shared by every reader. The field is
     * not final, so it can be reassigned, and three of its string arguments are empty.
     */
    public static RegisterEventInfo testEventSpecTemplate = new RegisterEventInfo(PDConstants.CH_PF_EVENT_GROUP_TYPE_TEST,
            "",
            PDConstants.CH_EVENT_SUBSCRIBE_NORMAL,
            CallHomeEventSeverity.CH_EVENT_SEVERITY_DEBUG,
            "",
            "");
    /**
     * The test-profile results are bit flags: 0 means no problem, and each failure is a distinct
     * power of two. For example, call home disabled plus no working address gives 1 | 8 = 9, and
     * (9 & 8) != 0 detects the missing address.
     */
    public static final int CH_TEST_PROFILE_OK = 0;
    public static final int CH_TEST_PROFILE_CH_DISABLED = 1;
    public static final int CH_TEST_PROFILE_CONTACT_EMAIL_NOT_SET = 2;
    public static final int CH_TEST_PROFILE_PROFILE_DISABLED = 4;
    public static final int CH_TEST_PROFILE_HAS_NO_ADDR_WORK = 8;
    public static final int CH_TEST_PROFILE_HAS_NO_SUBSCRIPTION_WORK = 16;
    // <GCH BEGIN>
    /**
     * Path for GCH properties file
     */
    public static final String gch_prop_file_path = "gch_prop_file_path";

    public static final String profileEvent_job_name = "profileEvent_job_name";
    // <GCH END>

    public static int eventMgr_thread_pool_maxnum = 50;
    /**
     * Non-final, so the limit of 5 can be changed at runtime by any class.
     */
    public static int CH_MAIL_SERVER_CNT_MAX = 5;
    public static String CH_CONTACT_EMAIL_ANONYMOUS = "sch-anonymous@callhome.example";
    public static final int CH_INVALID_EID = 0;
    public static final int CH_RATE_LIMIT_DEFAULT_THRESHOLD = 20;

    public static final String TAC_PROFILE_DEFAULT_HTTP_ADDR = "https://tac.callhome.example/its/service/oddce/services/DDCEService";
    public static final String default_tac_profile_name = "CiscoTAC-1";

    /**
     * Each logger-name constant has a value equal to its own field name, so the string passed to a
     * logger lookup matches the field that holds it.
     */
    public static final String common_log = "common_log";

    public static final String em_log = "em_log";

    public static final String event_msg_sender_log = "event_msg_sender_log";

    public static final String profile_mgr_log = "profile_mgr_log";

    public static final String send_client_msg_log = "send_client_msg_log";

    public static final String ondemand_handler_log = "ondemand_handler_log";

    public static final String statis_log = "statis_log";

    public static final String global_conf_log = "global_conf_log";

    public static final String gch_job_log = "gch_job_log";

    public static final String gch_event_msg_builder_log = "gch_event_msg_builder_log";

    public static final String config_properties_name = "GCH_config.properties";

    public static final String default_config_properties_name = "default_config.properties";
    public static final String system_info_collector_impl_class = "system_info_collector_impl_class";

    /**
     * Carriage return plus line feed rather than the platform separator, so text built with it has
     * the same line ending on every operating system.
     */
    public static final String new_line = "\r\n";

    public static final String ssl_cert_path = "ssl_cert_path";

    /**
     * Property key, with its fallback value of 3 declared just below.
     */
    public static final String connect_refused_retry_count = "connect_refused_retry_count";

    public static final int default_connect_refused_retry_count = 3;

    public static final String connect_refused_retry_wait_time = "connect_refused_retry_wait_time";

    /**
     * Converts a seconds count to milliseconds: the default of 20 gives 20 * 1000 = 20000.
     */
    public static final int MILLIS_PER_SECOND = 1000;
    public static final String connect_time_out = "connect_time_out";

    public static final int default_connect_time_out = 20;

    public static final String connect_read_time_out = "connect_read_time_out";

    public static final int default_connect_read_time_out = 20;

    /**
     * The trailing colon lets a detail message be appended directly after this label.
     */
    public static final String cert_validity_error = "cert validity error:";

    /**
     * Mutable shared state rather than a constant. It starts at 0, which is also what
     * File.lastModified returns for a file that does not exist.
     */
    public static long trustStoreFileLastModifiedTime = 0;

    public static final String CALL_HOME_SMART_LICENSE_CONTACT_EMAIL_ADDR = "sch-smart-licensing@callhome.example";

    public static final String fail_install_self_signed_cert = "Cannot auto install self-signed Certificate";

    /**
     * Non-final, so it holds 9090 unless reassigned. The string below is the property key with the
     * same name in upper case.
     */
    public static int ipc_ch_server_port = 9090;
    public static final String IPC_CH_SERVER_PORT_STRING = "ipc_ch_server_port";

    public static int ipc_pd_server_port = 9080;
    public static final String IPC_PD_SERVER_PORT_STRING = "ipc_pd_server_port";

    /**
     * Both timer strings are non-final and can be replaced at runtime.
     */
    public static String CH_EVENT_GROUP_TYPE_TIMER = "ch_em_timer";
    public static String CH_EVENT_GROUP_TIMER_SUBTYPE_CRON = "cron";

    /**
     * Holds the same text as CH_CONTACT_EMAIL_ANONYMOUS, but this one is final, while the earlier
     * field can be reassigned.
     */
    public static final String CH_SYSINFO_CONTACT_EMAIL_ANONYMOUS = "sch-anonymous@callhome.example";
    public static final String CH_SYSINFO_CONTACT_ANONYMOUS = "anonymous";
    public static final String CH_SYSINFO_NAME_ANONYMOUS = "anonymous";
    /**
     * SYSTEM_NAME_BLANK is empty and SYSTEM_NAME_XXX is six X characters. By name they pair with
     * CH_SCRUB_FMT_BLANK and CH_SCRUB_FMT_XXX.
     */
    public static final String SYSTEM_NAME_BLANK = "";
    public static final String SYSTEM_NAME_XXX = "XXXXXX";
    public static final String SYSTEM_NAME_ANONYMOUS = "anonymous";
    public static final String SYSTEM_NAME_NULL = "UNKNOWN";

    /**
     * Non-final flag that defaults to true.
     */
    public static boolean isLibVersionGCH = true;

    public static String TMP_EVENT_MSG_XML_PATH = "tmp_event_msg_xml_path";
    public static String TMP_SL_MSG_XML_PATH = "tmp_sl_msg_xml_path";

    /**
     * The file name and the three key names below are non-final, unlike most keys in this class.
     */
    public static String CALL_HOME_PROPERTY_FILE = "callhome_config.properties";
    public static String PLATFORM_INFO_COLLECTOR_IMPLEMENTATION_KEY = "platform_info_collect_implementation_class";
    public static String TRUST_POOL_IMPLEMENTATION_KEY = "tp_impl_class";
    public static String DEFAULT_CA_FILE_PATH_KEY = "default_ca_file_path";

    /**
     * These have no initializer, so they are null until some class assigns them. Readers must
     * handle null.
     */
    public static String PLATFORM_INFO_COLLECTOR_IMPLEMENTATION_CLASS_NAME;
    public static String TRUST_POOL_IMPLEMENTATION_CLASS_NAME;
    public static String PERIODICEVENTPUBEVENTTRIGGERINTERFACE_IMPLEMENTATION_CLASS;
    public static String DEFAULT_CA_FILE_PATH;
    /**
     * Starts at 0, meaning no flag is set. After the trust pool class and the CA file are recorded
     * it would be 2 | 8 = 10, and (10 & 2) != 0 confirms the trust pool bit.
     */
    public static int config_property_set_flgs = 0;
    public static String PERIODICEVENTPUBEVENTTRIGGERINTERFACE_IMPLEMENTATION_KEY = "periodicEventPubEventTriggerInterface_implementation_class";

    /**
     * Fully qualified class name, in the form that Class.forName takes.
     */
    public static final String DEFAULT_TRUSTPOOL_CLASS_NAME = "com.dalvalio.plugin.trustpool.DefaultTrustPool";

    public static final String DEFAULT_IPC_PLATFORM_COLLECTOR_CLASS_NAME = "";

    public static final String DEFAULT_LIB_PLATFORM_COLLECTOR_CLASS_NAME = "";

    /**
     * The two supported formats for a scrubbed host name.
     */
    public enum CallHomeScrubbedHostNameFmt {
        CH_SCRUB_FMT_XXX,
        CH_SCRUB_FMT_BLANK
        ;
    }

    /**
     * Event Manager request information
     */
    public enum em_request_code_e {
        /**
         * Declaration order fixes ordinal() and compareTo: EM_REQ_PUBLISH_EVENT is 0 and EXIT is
         * 3. Inserting or reordering values changes both.
         */
        EM_REQ_PUBLISH_EVENT, EM_REQ_PUBLISH_CRON_PULSE, EM_REQ_PERIODIC_EVENT_PUB_EVENT_TRIGGER, EXIT
    }

    public enum ch_em_client_e {
        CH_EM_CLIENT_CH, CH_EM_CLIENT_DS, CH_EM_CLIENT_DS_MULTI, CH_EM_CLIENT_INTERNAL_CRON
    }

    public enum SysRunningInfoActionType {
        EVENT_RUN_INFO_READ_FILE, EVENT_RUN_INFO_CMD
    }

    /**
     * Valid names for Enum.valueOf are exactly EMAIL, HTTP and HTTPS. Any other string, including
     * a lower-case one, throws IllegalArgumentException.
     */
    public enum TransportMethod {
        EMAIL, HTTP, HTTPS
    }

    /**
     * Ordered from UNKNOWN (ordinal 0) up to CATASTROPHIC (ordinal 10). Because compareTo follows
     * declaration order, MAJOR.compareTo(MINOR) is positive, and reordering would change any
     * ranking done this way.
     */
    public enum EventSeverityType {
        UNKNOWN, DEBUG, NORMAL, NOTIFICATION, WARNING, MINOR, MAJOR, CRITICAL, FATAL, DISASTER, CATASTROPHIC
    }

    /**
     * Success is not ordinal 0 here, because the first constant is CALL_HOME_SL_MSG_DISABLED.
     * CALL_HOME_CLIENT_OK and CH_RET_OK are separate success values, so a check against one does
     * not match the other.
     */
    public enum call_home_return_type {
        /**
         * Return error code for smart license messages
         */
        CALL_HOME_SL_MSG_DISABLED, CALL_HOME_SERVICE_DISABLED,

        /**
         * Return error code for get active profile's http destination
         */
        CALL_HOME_NO_CONTACT_EMAIL_ADDRESS, CALL_HOME_NO_DESTINATION_EXIST, CALL_HOME_TAC_PROFILE_NOT_FOUND,
        CALL_HOME_ACTIVE_USER_PROFILE_FOUND, CALL_HOME_CLIENT_GET_HTTP_DEST_FAIL,

        /**
         * Return error code for send msg from ch_client
         */

        CALL_HOME_CLIENT_OK, CALL_HOME_CLIENT_MALLOC_ERROR, CALL_HOME_CLIENT_INPUT_INVALID,
        CALL_HOME_CLIENT_CALL_HOME_DISABLED, CALL_HOME_CLIENT_CONTACT_EMAIL_NOT_SET,
        CALL_HOME_CLIENT_PROFILE_NO_HTTP_DESTINATION, CALL_HOME_CLIENT_ACTIVE_USER_PROFILE_EXISTS,
        CALL_HOME_CLIENT_MSG_DISABLED, CALL_HOME_CLIENT_MSG_BUILD_FAIL, CALL_HOME_CLIENT_MSG_SEND_FAIL,
        CALL_HOME_CLIENT_RESPONSE_FAIL, CALL_HOME_CLIENT_SCH_PROCESS_FAIL,
        CH_RET_PROFILE_NOT_FOUND, CH_RET_COULD_NOT_MODIFY_TAC, CH_RET_EVENT_GROUP_NOT_FOUND,
        CH_RET_INVALID_REGEX_PATTERN, CH_RET_INVALID_CRON_STR, CH_RET_SUBSCRIBE_EVENT_ALREADY_EXIST,
        CH_RET_SUBSCRIBE_EVENT_NOT_FOUND, CH_PROFILE_REG_SUB_EVENT_FAILED, CH_RET_OK, CH_RET_ERROR,
        CH_RET_CONFIG_NO_CHANGE, CH_RET_PROFILE_DISABLED, CH_RET_PROFILE_NOT_REPORT_SCH,
        CH_RET_PROFILE_ADDR_ALREADY_EXIST, CH_RET_PROFILE_ADDR_NOT_FOUND, CH_RET_PROFILE_HAS_NO_ADDR,
        CH_RET_PROFILE_HAS_NO_WORK_ADDR, CH_RET_PROFILE_ALLOW_ONE_PERIODIC, CH_RET_PROFILE_ALREADY_EXIST,
        CH_RET_PROFILE_NAME_INVALID, CH_RET_NO_PROFILE_FOR_ONDENAMD_MSG, CH_RET_COULD_NOT_RM_TAC,
        CH_RET_INVALID_INPUT_TRANSPORT_METHOD, CH_RET_INVALID_PARAM, CH_RET_INVALID_HTTP_RESPONSE,
        CH_RET_INVALID_RATE_LIMIT_THRESHOLD, CH_RET_INVALID_MAIL_SERVER_PRIORITY, CH_RET_MAIL_SERVER_NOT_FOUND,
        CH_RET_MAIL_SERVER_EXCEED_MAX_CNT, CH_RET_EVENT_NOT_SUPPORT_ANONYMOUS, CH_RET_BUILD_MSG_FAILED,
        CH_RET_SEND_MSG_FAILED, CH_RET_SERVICE_DISABLED, CH_RET_ACTIVE_USER_PROFILE_EXISTS,
        CH_RET_SL_MSG_DISABLED, CH_RET_CONTACT_EMAIL_NOT_SET, CH_RET_GET_PROFILE_ADDR_FAIL,
        CH_RET_PARSE_RESP_FAIL, CH_RET_SCH_PROCESS_FAIL,

        CH_RET_TAC_PROFILE_NOT_FOUND, CH_RET_ALLOW_ONE_ACTIVE_PROFILE_REPORT_SL, CH_RET_TEST_PROFILE_ABORT,
        CH_RET_REGEX_PTN_NOT_MATCH, CH_RET_REGEX_PTN_RUN_FAIL, CH_RET_EVENT_GROUP_HAS_NO_ACTION,

        CH_RET_IPC_ERROR, CH_RET_IPC_FAILED, CH_RET_IPC_NOT_INIT, CH_RET_RESOURCE_ERROR, CH_RET_IPC_TIMEDOUT, CH_RET_CREATE_TTY_FAIL,

        CH_RET_NOT_INIT,
        /**
         * Generic error code
         */
        CH_RET_GENERIC,
        /**
         * Return code for DS
         */
        CH_RET_DS,
        CH_RET_DS_ACTION_ERROR,
        CH_RET_DS_ACTION_FAIL,
        CH_RET_DS_CANNOT_RUN,
        CH_RET_DS_ENTRY_CLONE_FAIL,
        CH_RET_DS_ENV_NOT_FOUND,
        CH_RET_DS_EVENT_NOT_EXIST,
        CH_RET_DS_EVENT_REG_FAIL,
        CH_RET_DS_EVENT_SCRIPT_NOT_SUPPORT,
        CH_RET_DS_EVENT_SPEC_COMPOSER_NOT_FOUND,
        CH_RET_DS_EVENT_SPEC_NOT_COMPLETE,
        CH_RET_DS_EXCEED_EXEC_LIMIT,
        CH_RET_DS_FILE_WRITE_FAIL,
        CH_RET_DS_ID_INVALID,
        CH_RET_DS_INVALID,
        CH_RET_DS_INVALID_EVENT_SPEC_TAG,
        CH_RET_DS_INVALID_TIMER_TYPE_TAG,
        CH_RET_DS_NOT_EXIST,
        CH_RET_DS_OVER_LENGTH,
        CH_RET_DS_PARSE_FAIL,
        CH_RET_DS_PATH_ERROR,
        /**
         * DS Register error Code
         */
        CH_RET_DS_REG_FAIL,
        CH_RET_DS_REG_MULTI_EVENT_FAIL,
        CH_RET_DS_REG_SINGLE_EVENT_FAIL,
        CH_RET_DS_REQUISITE_ALREADY_EXISTS,
        CH_RET_DS_REQUISITE_EXECUTION_SKIP,
        CH_RET_DS_SCRIPT_FILE_FAIL,
        CH_RET_DS_VAR_NAME_INVALID,
        CH_RET_DS_VAR_NOT_ALL_RESOLVED,
        CH_RET_DS_XML_TAG_NOT_SUPPORTED,
        CH_RET_DS_PROMPT_VAR_INVALID_VALUE,
        CH_RET_DS_PROMPT_VAR_NOT_FOUND,
        CH_RET_DS_SIGN_VERIFY_FAILED;

    }

    /**
     * Constants for Event Types
     */
    public enum EventType {
        /**
         * Constant names are lower case and must be matched exactly. Enum.valueOf("Syslog") throws
         * IllegalArgumentException, while "syslog" succeeds.
         */
        syslog, enviromental, inventory, diagnostic, crash, license
    }

    /**
     * Constants for Event Sub Types
     */
    public enum EventSubType {
        /**
         * License subtypes are upper case and the others lower case. syslog here is a different
         * constant from EventType.syslog, so the two never compare equal.
         */
        REGISTER, DEREGISTER, ENTITLE, ACK, METER, RENEW,  // License Event sub Types
        syslog, fan_failture, temprature_failture, hardware_intertion, hardware_removal, diagnostic_failture, system_crash, module_crash, traceback
    }

    public enum config_property_set_flag_enum {
        /**
         * Each value equals 1 << ordinal(), but it is stored explicitly, so reordering the
         * constants would not change their bits.
         */
        pd_info_collector_class_flg(1), tp_class_flg(2), periodic_event_pub_class_flg(4), defautl_ca_file_flg(8);

        private final int value;

        /**
         * Enum constructors are implicitly private, so the modifier changes nothing. The only
         * values are the four literals above.
         */
        private config_property_set_flag_enum(int value) {
            this.value = value;
        }

        /**
         * Returns the stored bit rather than ordinal(). For tp_class_flg that is 2, the mask to OR
         * into or test against config_property_set_flgs.
         */
        public int intValue() {
            return value;
        }
    }
}
