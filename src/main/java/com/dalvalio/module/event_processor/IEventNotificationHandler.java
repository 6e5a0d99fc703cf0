package com.dalvalio.module.event_processor;

import com.dalvalio.module.config_manager.ProfileConfigInfo;

/**
 * Interface class for processing Event Notification
 *
 */
public interface IEventNotificationHandler
{
    /**
     * Function to receive Event Notifications from event processors.
     *
     * @param eventNotifiInfo
     * @return true means SUCCESS, false means FAIL
     */
    boolean receiveEventNotification(EventNotificationInfo eventNotifiInfo);

    /**
     * Function to create message from Event Notification
     *
     * @return the full message contents
     */
    String createMsgFromNotification();

    /**
     * Function to process on-demand request
     */
	String processOnDemandRequest(ProfileConfigInfo profileInfo, String ondemandReq);
}
