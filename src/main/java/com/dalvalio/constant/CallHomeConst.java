/*
 * Constant names and small lookup enums for call-home messaging: configuration property keys,
 * transport and message type codes, URL environment choices, and the property names and values
 * used when filling and reading messages. Nothing here holds state; each value is a compile-time
 * string or an enum constant. The two coded enums, TransportType and MessageType, convert a short
 * id back to a constant by scanning all values and fall back to UNDEFINED, so an unknown id never
 * throws. The nested MessageConst class groups the message-level names apart from the top-level
 * configuration keys.
 */
package com.dalvalio.constant;

public class CallHomeConst {

    /**
     * One-letter prefixes for message and group identifiers; changing them changes every
     * identifier built from them.
     */
    public static final String message_id_prefix = "M";
    public static final String group_id_prefix = "G";
    public static final String error_msg_empty_serial_num =
            "Cannot get serial number value, please check PD Info Collector Class!";

    /**
     * Configuration key names: each constant's value is the literal key text, for example URL_STR
     * is the key "urlStr". The URL, cert store, password and alias keys come in production, stage
     * and dev sets, one set per UrlType constant.
     */
    public static final String URL_STR = "urlStr";
    public static final String CONNECT_TIMEOUT_SECS = "conTimeoutSecs";
    public static final String TARGET_URL_TYPE = "targetUrlType";
    public static final String PRODUCTION_URL = "productionUrl";
    public static final String STAGE_URL = "stageUrl";
    public static final String DEV_URL = "devUrl";
    public static final String PROD_CERT_STORE = "prodCertStore";
    public static final String STAGE_CERT_STORE = "stageCertStore";
    public static final String DEV_CERT_STORE = "devCertStore";
    public static final String PROD_CERT_STORE_PWD = "prodCertStorePswd";
    public static final String STAGE_CERT_STORE_PWD = "stageCertStorePswd";
    public static final String DEV_CERT_STORE_PWD = "devCertStorePswd";
    public static final String PROD_CERT_ALIAS = "prodCertAlias";
    public static final String STAGE_CERT_ALIAS = "stageCertAlias";
    public static final String DEV_CERT_ALIAS = "devCertAlias";

    /**
     * Wire codes are kept as short ids that are separate from the ordinal, so reordering the
     * constants does not change any code.
     */
    public enum TransportType {
        UNDEFINED(0),
        HTTP(1),
        SMTP(2);

        private short id;
        private TransportType(int val) {
            // The int argument is narrowed to short; every declared id fits, but an id above 32767
            // would wrap to a negative value.
            id = (short) val;
        }

        public short getId() {
            return id;
        }

        /**
         * Overloads the compiler-generated valueOf(String) and does a linear scan: valueOf((short)
         * 2) returns SMTP, while valueOf((short) 5) matches nothing and returns UNDEFINED instead
         * of throwing.
         */
        public static TransportType valueOf(short id) {
            for (TransportType type : TransportType.values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return UNDEFINED;
        }
    }

    /**
     * Ids are grouped in spaced ranges (1 to 6, then 10, 11, 21, 31 to 32, 41, 51, 61, 71, 100,
     * 110 to 111), so any gap value such as 7 or 20 has no constant of its own.
     */
    public enum MessageType {
        UNDEFINED(0),
        LIC_REGISTER(1),
        LIC_DEREGISTER(2),
        LIC_ENTITLE(3),
        LIC_ACK(4),
        LIC_METER(5),
        LIC_RENEW(6),

        SYSLOG(10),

        CONFIG(11),

        CRASH(21),

        DIAG(31),
        TEST(32),

        ENVIRON(41),

        INVENTORY(51),

        PERFORM(61),

        TELEMETRY(71),

        PREPARED_XML(100),

        REG_STATUS(110),
        DEV_DETAILS(111);

        private short id;
        private MessageType(int val) {
            id = (short) val;
        }

        public short getId() {
            return id;
        }

        /**
         * Same scan and fallback as TransportType: 31 returns DIAG and 7 returns UNDEFINED. With a
         * duplicated id, the first constant declared would win, so new ids must be unique.
         */
        public static MessageType valueOf(short id) {
            for (MessageType type : MessageType.values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return UNDEFINED;
        }
    }


    /**
     * Has no explicit id, so only the ordinal (PRODUCTION 0, STAGE 1, DEV 2) and the name identify
     * a constant; the trailing comma after DEV is legal Java.
     */
    public enum UrlType {
        PRODUCTION,
        STAGE,
        DEV,
    }

    /**
     * Static nested holder, so the constants are reached as CallHomeConst.MessageConst.NAME
     * without needing an instance.
     */
    public static class MessageConst {

        /** CallHome message property name and value */
        // boolean value
        public static final String CH_VALUE_TRUE = "true";
        /**
         * Boolean and message-type values are kept as text, so they must be compared as strings,
         * with exact case, and not parsed.
         */
        public static final String CH_VALUE_FALSE = "false";
        public static final String CH_MSGTYPE_VALUE_FULL = "full";

        // xml message blocks
        public static final String AML_SESSION_TO = "Session_To";
        /**
         * Block and event property names are made of underscore-joined segments that run from the
         * outer group to the field, as in Block_Header_BlockGroup_Number.
         */
        public static final String AML_SESSION_VIA = "Session_Path_Via";
        public static final String AML_SESSION_FROM = "Session_From";
        public static final String AML_BLOCK_TYPE = "Block_Header_Type";
        public static final String AML_BUILDER_NAME = "Block_Header_Builder_Name";
        public static final String AML_BUILDER_VERSION = "Block_Header_Builder_Version";

        public static final String AML_BLOCK_SEVERITY = "Block_Header_Severity";
        public static final String AML_BLOCK_GROUP_NUM = "Block_Header_BlockGroup_Number";
        public static final String AML_LAST_MSG = "Block_Header_BlockGroup_IsLast";
        public static final String AML_PRIMARY_MSG = "Block_Header_BlockGroup_IsPrimary";
        public static final String AML_WAIT_FOR_PRIMARY = "Block_Header_BlockGroup_WaitForPrimary";

        public static final String CH_MSG_DESCRIPTION = "CallHome_MessageDescription";
        public static final String CH_EVENT_TYPE = "CallHome_Event_Type";
        public static final String CH_EVENT_BRAND = "CallHome_Event_Brand";
        public static final String CH_EVENT_SERIES = "CallHome_Event_Series";

        // customer info
        public static final String CH_USER_EMAIL_ADDR = "CallHome_CustomerData_UserData_Email";
        public static final String CH_DEV_ID_PRODUCT_MODEL = "CallHome_CustomerData_ContractData_DeviceId_Type";
        public static final String CH_DEV_ID_SERIAL_ID = "CallHome_CustomerData_ContractData_DeviceId_SID";
        public static final String CH_DEV_ID_SERIAL_NUM = "CallHome_CustomerData_ContractData_DeviceId_Serial";
        // system info
        public static final String CH_SYSINFO_NAME = "CallHome_CustomerData_SystemInfo_Name";
        public static final String CH_SYSINFO_CONTACT = "CallHome_CustomerData_SystemInfo_Contact";
        public static final String CH_SYSINFO_CONTACT_EMAIL = "CallHome_CustomerData_SystemInfo_ContactEmail";
        // PD info
        public static final String CH_DEVICE_MODEL = "CallHome_Device_Chassis_Model";
        public static final String CH_DEVICE_HW_VER = "CallHome_Device_Chassis_HardwareVersion";
        public static final String CH_DEVICE_SERIAL_NUM = "CallHome_Device_Chassis_SerialNumber";


        public static final String CH_EVENT_SUBTYPE = "CallHome_Event_SubType";

        public static final String CH_CUSTOMER_ID = "CallHome_CustomerData_ContractData_CustomerID";
        public static final String CH_SITE_ID = "CallHome_CustomerData_ContractData_SiteID";
        public static final String CH_CONTRACT_ID = "CallHome_CustomerData_ContractData_ContractID";
        public static final String CH_SYSINFO_CONTACT_PHONE = "CallHome_CustomerData_SystemInfo_ContactPhoneNumber";
        public static final String CH_SYSINFO_CONTACT_ADDR = "CallHome_CustomerData_SystemInfo_StreetAddress";
        public static final String CH_CCO_ID = "CallHome_CustomerData_CCOID";
        public static final String CH_ID_TOKEN = "CallHome_CustomerData_idToken";


        // parameters that must be replaced in message template
        public static final String ATTACH_NAME = "Attachment_Name";
        public static final String ATTACH_NAME_VALUE_DEFAULT = "No name";
        public static final String ATTACH_NAME_VALUE_SMART_LICENSE = "smart_licensing_data";
        /**
         * Each _VALUE_ constant that follows a key lists one accepted value for it: inline or
         * external for ATTACH_TYPE, and plain or base64 for ATTACH_ENCODING. Only these two keys
         * contain '@'.
         */
        public static final String ATTACH_TYPE = "Attachment@Attribute";
        public static final String ATTACH_TYPE_VALUE_INLINE = "inline";
        public static final String ATTACH_TYPE_VALUE_EXTERN = "external";
        public static final String ATTACH_ENCODING = "Attachment_Data@Encoding";
        public static final String ATTACH_ENCODING_VALUE_PLAIN = "plain";
        public static final String ATTACH_ENCODING_VALUE_BASE64 = "base64";
        public static final String ATTACH_DATA = "Attachment_Data";
        /**
         * Unlike the other keys in this class, ATTACH_NUM here and CARD_NUM below are lower camel
         * case rather than underscore segments.
         */
        public static final String ATTACH_NUM = "attachNum";

    /* message body, for each card, a serial of parameters is needed to be replaced  */
        public static final String CARD_MODEL = "Card_Model";
        /**
         * Card keys form one group of values per card, so a message with several cards repeats
         * this whole set, with CARD_NUM as the companion count key.
         */
        public static final String CARD_SERIAL_NUM = "Card_SerialNumber";
        public static final String CARD_SLOT_NUM = "Card_LocationWithinContainer";
        public static final String CARD_PART_NUM = "Card_PartNumber";
        public static final String CARD_HW_VERSION = "Card_HardwareVersion";
        public static final String CARD_SW_VERSION = "Card_SoftwareIdentity_VersionString";
        public static final String CARD_NUM = "cardNum";

        /**
         * Values for receiving response, and used to get response status and check the
         * status of communications
         */
        public static final String RESPONSE_DATA = "response";
        /**
         * RESPONSE_RESULT is read from the data under RESPONSE_DATA, and only the exact strings
         * "succeeded" and "failed" count as known outcomes.
         */
        public static final String RESPONSE_RESULT = "result";
        public static final String RESPONSE_RESULT_VALUE_SUCCESS = "succeeded";
        public static final String RESPONSE_RESULT_VALUE_FAILURE = "failed";

    }

}
