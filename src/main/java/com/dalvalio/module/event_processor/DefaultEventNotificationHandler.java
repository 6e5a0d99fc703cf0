/*
 * Placeholder notification handler. It accepts every notification by returning true, and returns
 * null for both message creation and on-demand requests, so callers get no message text.
 */
package com.dalvalio.module.event_processor;

import com.dalvalio.module.config_manager.ProfileConfigInfo;

public class DefaultEventNotificationHandler implements IEventNotificationHandler {
	
	public DefaultEventNotificationHandler() {
		
	}	

	//Event Notification
	public boolean receiveEventNotification(EventNotificationInfo eventNotifiInfo)
	{
		return true;
	}
	
	//create message according to event
	public String createMsgFromNotification() {
		return null;
		
	}
	
	//process on-demand request
	public String processOnDemandRequest(ProfileConfigInfo profileInfo, String ondemandReq) {
		
		return null;
	}

}
