/*
 * Turns call-home outcome codes and proxy settings into readable error text, and does no other
 * work. getErrorString picks a fixed sentence for each value of Constants.call_home_return_type
 * through one switch, with a catch-all for values it does not list.
 * getSystemPropertyProxyEmptyErrorString fills the shared format template with the system-property
 * names for one proxy type. Neither method reads or writes any state, so each result depends only
 * on its argument.
 */
package com.dalvalio.util;

import com.dalvalio.constant.Constants;

public class GCHErrorString {
	
	/**
	 * Template with three %s slots, filled in order: the proxy type, the host property name, then
	 * the port property name.
	 */
	public static final String system_property_proxy_empty_error_msg_fmt = "To use %s Proxy, please ensure set system property [%s] and [%s] all with non-empty valid value.";

	/**
	 * Matches the proxy type exactly and case-sensitively, so "http" or "Https" fall through to
	 * the empty string. Null does too, because the constant is the receiver of equals. Example:
	 * "HTTPS" yields "To use HTTPS Proxy, please ensure set system property [https.proxyHost] and
	 * [https.proxyPort] all with non-empty valid value." Callers can test the result for emptiness
	 * to tell an unsupported type from a real message.
	 */
	public static String getSystemPropertyProxyEmptyErrorString(String proxyType) {
		if ("HTTP".equals(proxyType)) {
			return String.format(system_property_proxy_empty_error_msg_fmt, proxyType, "http.proxyHost",
					"http.proxyPort");
		} else if ("HTTPS".equals(proxyType)) {
			return String.format(system_property_proxy_empty_error_msg_fmt, proxyType, "https.proxyHost",
					"https.proxyPort");
		} else {
			// An empty result marks a proxy type with no known property pair; it is not itself an
			// error message.
			return "";
		}
	}
	
    /**
     * Returns one fixed sentence per code. The success code CH_RET_OK also has text, so the result
     * describes any outcome, not only failures. A constant added to the enum without a case here
     * gets the default text rather than causing a compile error.
     */
    public static String getErrorString(Constants.call_home_return_type rc) {

        // Switching on a null enum reference throws NullPointerException before any case is
        // checked, so the default branch does not cover a null code.
        switch (rc) {

        case CH_RET_OK:
            return "Everything is OK.";

        // Shares its text with CH_RET_GENERIC below, so the returned string alone cannot tell
        // these two codes apart.
        case CH_RET_ERROR:
            return "Call-home generic error.";

        case CH_RET_CONFIG_NO_CHANGE:
            return "No configuration change.";

        case CH_RET_PROFILE_DISABLED:
            return "Call-home profile is disabled.";

        case CH_RET_PROFILE_NOT_REPORT_SCH:
        	return "Call-home profile not reporting SCH data.";
            
        case CH_RET_PROFILE_ADDR_ALREADY_EXIST:
            return "Call-home profile address already exist.";

        case CH_RET_PROFILE_ADDR_NOT_FOUND:
            return "Call-home profile address not found.";

        case CH_RET_PROFILE_HAS_NO_ADDR:
            return "Call-home profile has no address configured.";

        case CH_RET_PROFILE_HAS_NO_WORK_ADDR:
            return "Call-home profile has no work address configured.";

        // The reserved names appear only in this text; nothing in this method checks them.
        case CH_RET_PROFILE_NAME_INVALID:
            return "Call-home profile name should not be a, al, all.";

        case CH_RET_PROFILE_ALLOW_ONE_PERIODIC:
            return "Only one periodic subscription is allowed per one event type in a profile.";

        case CH_RET_SUBSCRIBE_EVENT_ALREADY_EXIST:
            return "Call-home profile already has this event subscribed.";

        case CH_RET_SUBSCRIBE_EVENT_NOT_FOUND:
            return "Call-home subscribe event cannot be found.";

        case CH_RET_PROFILE_ALREADY_EXIST:
            return "Call-home profile already existed.";

        case CH_RET_PROFILE_NOT_FOUND:
            return "Call-home profile not found in database.";

        case CH_RET_NO_PROFILE_FOR_ONDENAMD_MSG:
            return "No qualified profile found for ondemand msg send.";

        case CH_RET_COULD_NOT_RM_TAC:
            return "Could not remove Cisco TAC profile.";

        case CH_RET_COULD_NOT_MODIFY_TAC:
            return "This change is not allowed for Cisco TAC profile.";

        case CH_RET_EVENT_GROUP_NOT_FOUND:
            return "Event group not found.";

        case CH_RET_INVALID_INPUT_TRANSPORT_METHOD:
            return "Input transport method is invalid.";

        case CH_RET_INVALID_REGEX_PATTERN:
            return "Invalid Regular Expression pattern.";

        case CH_RET_INVALID_CRON_STR:
            return "Invalid cron string.";

        case CH_RET_INVALID_PARAM:
            return "Invalid parameter.";

        case CH_RET_INVALID_HTTP_RESPONSE:
            return "Invalid http response.";

        case CH_RET_INVALID_RATE_LIMIT_THRESHOLD:
            return "Invalid rate-limit threshold.";
            
        case CH_RET_INVALID_MAIL_SERVER_PRIORITY:
        	return "Invalid mail server priority.";
        	
        case CH_RET_MAIL_SERVER_NOT_FOUND:
        	return "Mail server not found in database.";
        	
        case CH_RET_MAIL_SERVER_EXCEED_MAX_CNT:
        	return "Could not configure any more mail server.";
        	
        case CH_RET_EVENT_NOT_SUPPORT_ANONYMOUS:
        	return "Anonymous reporting isn't allowed for the event.";                    

        case CH_RET_BUILD_MSG_FAILED:
            return "Fail to build out call-home msg.";

        case CH_RET_SEND_MSG_FAILED:
            return "Fail to send out call-home msg.";

        case CH_RET_SERVICE_DISABLED:
            return "Call-home global service is disabled.";

        case CH_RET_ACTIVE_USER_PROFILE_EXISTS:
            return "Active user profile is found.";

        case CH_RET_SL_MSG_DISABLED:
            return "Smart-licesning msg is disabled.";

        case CH_RET_CONTACT_EMAIL_NOT_SET:
            return "Call-home contact email address not yet set up.";

        case CH_RET_GET_PROFILE_ADDR_FAIL:
        	return "Fail to get profile's destination address.";
        	
        case CH_RET_PARSE_RESP_FAIL:
        	return "Call-home failed to parse HTTP response.";
        	
        case CH_RET_SCH_PROCESS_FAIL:
        	return "Call-home failed to process SCH HTTP response.";
        	
        case CH_RET_TAC_PROFILE_NOT_FOUND:
            return "Cisco TAC profile not found in database.";

        case CH_RET_ALLOW_ONE_ACTIVE_PROFILE_REPORT_SL:
            return "Only one active profile is allowed to report Smart-licensing data.";

        case CH_RET_TEST_PROFILE_ABORT:
            return "Abort profile test progress.";

        case CH_RET_REGEX_PTN_NOT_MATCH:
            return "Regex pattern matched none.";

        case CH_RET_REGEX_PTN_RUN_FAIL:
            return "Failed to execute regex.";

        case CH_RET_EVENT_GROUP_HAS_NO_ACTION:
            return "Event group has no action.";
            
        // The IPC codes from here to CH_RET_IPC_TIMEDOUT each have their own text for a general
        // error, a failed call, missing initialization and a timeout. This lets a caller report
        // which of these happened.
        case CH_RET_IPC_ERROR:
            return "Call-home IPC error.";

        case CH_RET_IPC_FAILED:
            return "Call-home IPC failed.";

        case CH_RET_IPC_NOT_INIT:
            return "Call-home IPC not initialized yet.";

        case CH_RET_RESOURCE_ERROR:
            return "Call-home failed to request system resource.";

        case CH_RET_IPC_TIMEDOUT:
            return "Call-home IPC time out.";

        case CH_RET_CREATE_TTY_FAIL:
            return "Call-home failed to create TTY.";

        case CH_RET_NOT_INIT:
            return "Call-home failed to initialize.";

        case CH_RET_GENERIC:
            return "Call-home generic error.";

        // CH_RET_DS is the only code in the DS group whose text reports success; every DS code
        // after it describes a failure.
        case CH_RET_DS:
            return "DS is OK.";

        case CH_RET_DS_ACTION_ERROR:
            return "Error in DS action.";

        case CH_RET_DS_ACTION_FAIL:
            return "Failed to execute DS action.";

        case CH_RET_DS_CANNOT_RUN:
            return "Can't run DS.";

        case CH_RET_DS_ENTRY_CLONE_FAIL:
            return "Failed to clone DS entry.";

        case CH_RET_DS_ENV_NOT_FOUND:
            return "Failed to find DS environment varible.";

        case CH_RET_DS_EVENT_NOT_EXIST:
            return "DS event does not exist.";

        case CH_RET_DS_EVENT_REG_FAIL:
            return "Failed to register DS event.";

        case CH_RET_DS_EVENT_SCRIPT_NOT_SUPPORT:
            return "DS event script is not supported.";

        case CH_RET_DS_EVENT_SPEC_COMPOSER_NOT_FOUND:
            return "Failed to find DS event composer.";

        case CH_RET_DS_EVENT_SPEC_NOT_COMPLETE:
            return "Failed to complete DS event sepc.";

        case CH_RET_DS_EXCEED_EXEC_LIMIT:
            return "Exceeded DS execution limit.";

        case CH_RET_DS_FILE_WRITE_FAIL:
            return "Failed to write file.";

        case CH_RET_DS_ID_INVALID:
            return "Invalid DS ID.";

        case CH_RET_DS_INVALID:
            return "Invlaid DS.";

        case CH_RET_DS_INVALID_EVENT_SPEC_TAG:
            return "Invalid DS event spec tag.";

        case CH_RET_DS_INVALID_TIMER_TYPE_TAG:
            return "Invalid DS timer type tag.";

        case CH_RET_DS_NOT_EXIST:
            return "DS does not exist.";

        case CH_RET_DS_OVER_LENGTH:
            return "DS over length.";

        case CH_RET_DS_PARSE_FAIL:
            return "Failed to parse DS xml.";

        case CH_RET_DS_PATH_ERROR:
            return "Failed to get DS file directory.";

        case CH_RET_DS_REG_FAIL:
            return "Failed to register DS.";

        case CH_RET_DS_REG_MULTI_EVENT_FAIL:
            return "Failed to register multiple event.";

        case CH_RET_DS_REG_SINGLE_EVENT_FAIL:
            return "Failed to register single event.";

        case CH_RET_DS_REQUISITE_ALREADY_EXISTS:
            return "DS requisite already exists.";

        case CH_RET_DS_REQUISITE_EXECUTION_SKIP:
            return "DS requistite execution is skipped.";

        case CH_RET_DS_SCRIPT_FILE_FAIL:
            return "DS failed to create script temp file.";

        case CH_RET_DS_VAR_NAME_INVALID:
            return "DS variable's name is invalid.";

        case CH_RET_DS_VAR_NOT_ALL_RESOLVED:
            return "DS contains unresolved variables.";

        case CH_RET_DS_XML_TAG_NOT_SUPPORTED:
            return "XML tag is not supported.";

        case CH_RET_DS_PROMPT_VAR_INVALID_VALUE:
            return "DS prompt variable contains invalid value.";

        case CH_RET_DS_PROMPT_VAR_NOT_FOUND:
            return "DS prompt variable cannot be found.";

        case CH_RET_DS_SIGN_VERIFY_FAILED:
            return "Failed to verify DS sign.";  
            
    	// This constant lacks the CH_RET_ prefix of the others, but it is a member of the same
    	// enum and is handled like any other.
    	case CH_PROFILE_REG_SUB_EVENT_FAILED:
    		return "Profile Subscribe Event Failed!";

        // Reached for every enum constant not named above. It gives one generic sentence instead
        // of null, so callers can print the result without a null check.
        default:
            return "Unknown error code.";
        }
    }
}
