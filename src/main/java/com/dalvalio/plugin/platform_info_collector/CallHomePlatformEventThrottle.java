/*
 * Decides whether a newly published event matches a saved one. A null or empty type on the new
 * event always gives false. For syslog-type events where both expand parts are non-empty, only the
 * extracted con text is compared. In every other case the result is whether the two publish types
 * are equal.
 */
package com.dalvalio.plugin.platform_info_collector;

import com.dalvalio.entity.PublishEventInfo;
import com.dalvalio.util.PDConstants;

import java.util.Objects;

public class CallHomePlatformEventThrottle {

    public static boolean doChPfEventThrottle(PublishEventInfo publishEvent, PublishEventInfo savedEvent) {
        String targetType = publishEvent.getPublishType();
        if (null == targetType || "".equals(targetType)) {
            return false;
        }
    
        if (PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG.equals(targetType)) {
            // Both expand parts are dereferenced here, so neither may be null.
            if (!publishEvent.getExpand_part().isEmpty() && !savedEvent.getExpand_part().isEmpty()) {
                CallHomePlatformEventExpand chPfEventExpand = new CallHomePlatformEventExpand();
                CallHomePlatformEventExpand.CHSyslogEventExpand
                    publishEventExpand = chPfEventExpand.chPfSyslogExtractEventExpand(publishEvent.getExpand_part());
                CallHomePlatformEventExpand.CHSyslogEventExpand
                    savedEventExpand = chPfEventExpand.chPfSyslogExtractEventExpand(savedEvent.getExpand_part());
                // Content is null when the con tag is missing; a null content equals only another
                // null content.
                if (!Objects.equals(publishEventExpand.content, savedEventExpand.content)) {
                    return false;
                }
                return true;
            } else if (publishEvent.getPublishType().equals(savedEvent.getPublishType())) {
                return true;
            }
            return false;
        } else if (publishEvent.getPublishType().equals(savedEvent.getPublishType())) {
            return true;
        }
        return false;
    }
}
