/*
 * Pulls five syslog fields out of an event's expand string by matching simple open and close tags,
 * and cuts each value to a fixed maximum length. chPfSyslogExtractEventExpand calls
 * getXmlTagContent once for each tag and stores each result in a new CHSyslogEventExpand. A field
 * is null when its tag is missing, or when the input does not start with '<'. No state is kept
 * between calls.
 */
package com.dalvalio.plugin.platform_info_collector;

public class CallHomePlatformEventExpand {
    public static final int CALLHOME_SYSLOG_CONTENT_MAX_LENGTH = 255;
    public static final int CALLHOME_SYSLOG_SEQUENCE_MAX_LENGTH = 7;
    public static final int CALLHOME_SYSLOG_TIMESTAMP_MAX_LENGTH = 63;
    public static final int CALLHOME_SYSLOG_FACILITY_MAX_LENGTH = 63;
    public static final int CALLHOME_SYSLOG_MNEMONIC_MAX_LENGTH = 63;

    /**
     * This is an inner (non-static) class, so creating one needs an enclosing
     * CallHomePlatformEventExpand. Its fields are package-private and are read directly by other
     * classes in this package.
     */
    public class CHSyslogEventExpand {
        String content;
        String sequence;
        String timestamp;
        String facility;
        String mnemonic;
    }


    public CHSyslogEventExpand chPfSyslogExtractEventExpand(String expandPart) {
        CHSyslogEventExpand chSyslogEventExpand = new CHSyslogEventExpand();
        chSyslogEventExpand.content = getXmlTagContent(expandPart, "con", CALLHOME_SYSLOG_CONTENT_MAX_LENGTH);
        chSyslogEventExpand.sequence = getXmlTagContent(expandPart, "seq", CALLHOME_SYSLOG_SEQUENCE_MAX_LENGTH);
        chSyslogEventExpand.timestamp = getXmlTagContent(expandPart, "ts", CALLHOME_SYSLOG_TIMESTAMP_MAX_LENGTH);
        chSyslogEventExpand.facility = getXmlTagContent(expandPart, "fac", CALLHOME_SYSLOG_FACILITY_MAX_LENGTH);
        chSyslogEventExpand.mnemonic = getXmlTagContent(expandPart, "mne", CALLHOME_SYSLOG_MNEMONIC_MAX_LENGTH);
        return chSyslogEventExpand;
    }

    /**
     * Uses the first start tag and the first close tag found. For example, "<seq>12345678</seq>"
     * with maxLength 7 gives "1234567", and "<seq></seq>" gives "".
     */
    private String getXmlTagContent(String expandPart, String tagName, int maxLength) {
        // The check applies to the whole string, so input that does not begin with '<' gives null
        // for every tag.
        if (!expandPart.startsWith("<")) {
            return null;
        }

        String wholeStartTag = "<" + tagName + ">";
        String wholeCloseTag = "</" + tagName + ">";

        if (expandPart.indexOf(wholeStartTag) != -1 && expandPart.indexOf(wholeCloseTag) != -1) {
            int beginIndex = expandPart.indexOf(wholeStartTag) + wholeStartTag.length();
            int endIndex = expandPart.indexOf(wholeCloseTag);
            String content = expandPart.substring(beginIndex, endIndex);
            if (content.length() > maxLength) {
                return content.substring(0, maxLength);
            } else {
                return content;
            }
        } else {
            return null;
        }
    }

}
