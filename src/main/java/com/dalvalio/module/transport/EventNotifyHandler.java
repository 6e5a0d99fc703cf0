/*
 * Turns a published event into a call-home message and delivers it to one profile over HTTP and
 * email, recording statistics for each transport. A handler is built either from a registered
 * event, whose profile is looked up by eid when eventHandler runs, or directly from a profile for
 * on-demand sends. Both paths end in sendEventMessage. That method assembles a PropertyMgr from
 * global contact settings, the host name, platform system info and event-action attachments, and
 * has MessageFactory build one message from it. It then hands the rendered text to the HTTP sender
 * and then the email sender. Each sender counts queued, dropped, succeeded and failed sends under
 * a StatisticEntity keyed by the registered event spec and a transport code.
 */
package com.dalvalio.module.transport;

import com.dalvalio.constant.CallHomeConst;
import com.dalvalio.constant.Constants;
import com.dalvalio.entity.EventActionInfo;
import com.dalvalio.entity.EventGroupInfo;
import com.dalvalio.entity.PublishEventInfo;
import com.dalvalio.entity.RunningInfoEntity;
import com.dalvalio.entity.SystemInfoEntity;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.interfaces.PDInfoCollectorInterface;
import com.dalvalio.module.config_manager.GlobalConfigHandler;
import com.dalvalio.module.config_manager.GlobalConfigInfo;
import com.dalvalio.module.config_manager.ProfileConfigInfo;
import com.dalvalio.module.data.statistics.StatisticsMgr;
import com.dalvalio.module.event_processor.EventManager;
import com.dalvalio.module.event_processor.ProfileEvent;
import com.dalvalio.module.message_processor.BaseMessage;
import com.dalvalio.module.message_processor.MessageFactory;
import com.dalvalio.module.transport.email.EmailTransport;
import com.dalvalio.module.transport.http.HttpTransport;
import com.dalvalio.plugin.platform_info_collector.PDInfoCollectorFactory;
import com.dalvalio.service.entity.RegisterEventInfo;
import com.dalvalio.service.entity.StatisticEntity;
import com.dalvalio.util.GCHCoreUtil;
import com.dalvalio.util.PropertyMgr;
import com.dalvalio.util.ValidationUtil;

import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventNotifyHandler {

	/**
	 * Looked up by name, so every logger requested under this name writes to the same log
	 * category.
	 */
	private final static Logger event_msg_sender_logger = LoggerFactory.getLogger("event_msg_sender_log");
    /**
     * Set only by the registered-event constructor; its reg_eid is what eventHandler resolves to a
     * live profile.
     */
    private EventManager.EmRegEvent emRegEvent;
    private PublishEventInfo publishEvent;
    /**
     * Platform collector used for the host name, system info, event actions and running info;
     * obtained once when the handler is constructed.
     */
    private PDInfoCollectorInterface pdInfoClient=PDInfoCollectorFactory.getPDInfoCollector();
    /**
     * Set only by the on-demand constructor; on the registered path the profile is passed to
     * sendEventMessage instead.
     */
    private ProfileConfigInfo profileInfo;
    /**
     * Set by both constructors; supplies type, subtype and subscribe type for every statistics
     * entry written by the two senders.
     */
    private RegisterEventInfo registerEventInfo;

    /**
     * Used on the registered-event path; eventHandler needs emRegEvent, so only instances made
     * here can call it.
     */
    public EventNotifyHandler(EventManager.EmRegEvent emRegEvent, PublishEventInfo publishEvent){

        this.emRegEvent  = emRegEvent;
        this.publishEvent = publishEvent;
        // Dereferences emRegEvent at once, so passing null fails here with NullPointerException.
        this.registerEventInfo = this.emRegEvent.reg_event_spec;

    }

    /**
     * Used for on-demand sends; emRegEvent stays null, so call ondemandSendEventMsgOneProfile
     * rather than eventHandler.
     */
    public EventNotifyHandler(ProfileConfigInfo profileInfo, PublishEventInfo publishEvent, RegisterEventInfo registerEventInfo){

        this.profileInfo  = profileInfo;
        this.publishEvent = publishEvent;
        this.registerEventInfo = registerEventInfo;

    }

    /**
     * Main handler
     */
    public void eventHandler(){
        event_msg_sender_logger.info(String.format("In new thread to notify event <%s, %s>, eid %d", publishEvent.getPublishType(), publishEvent.getPublishSubtype(), emRegEvent.reg_eid));
        
        // The profile is looked up by eid at send time, so an event unregistered after this
        // handler was created yields null and is skipped.
        ProfileEvent profileEvent = EventManager.getInstance().getProfileEventWithEid(emRegEvent.reg_eid);
        // Either an invalid eid or a missing profile ends the call before anything is built, sent
        // or counted.
        if(emRegEvent.reg_eid == Constants.CH_INVALID_EID || profileEvent == null){
        	event_msg_sender_logger.error(String.format("the event <%s, %s> has been unregistered, can't be processed", publishEvent.getPublishType(), publishEvent.getPublishSubtype()));
        	return;
        }
        // Uses the profile held by the live ProfileEvent, not the profileInfo field, which is null
        // on this path.
        sendEventMessage(profileEvent.getProfileInfo());
    }

    public void ondemandSendEventMsgOneProfile(){
        event_msg_sender_logger.info(String.format("Sending ondemand event <%s, %s> for profile %s", publishEvent.getPublishType(), publishEvent.getPublishSubtype(), this.profileInfo.getProfileName()));
        sendEventMessage(profileInfo);
    }

    /**
     * Builds the message once and renders it separately for each transport. A failure while
     * creating or rendering the message returns early, so a render failure on the HTTP branch also
     * stops email delivery. An exception from createPropertyMgr is not caught here and leaves this
     * method.
     */
    public void sendEventMessage(ProfileConfigInfo profileInfo){
        event_msg_sender_logger.info("Profile info is: " + profileInfo);
        // Properties are gathered before the message type is resolved, so platform calls and event
        // actions run even if MessageFactory fails afterwards.
        PropertyMgr propMgr=createPropertyMgr();
        String  requestEventMsg = null;
        // The same PropertyMgr is switched to anonymous before it is attached to the message and
        // passed to both transports.
        if(profileInfo.isAnonymous()){
        	propMgr.changePropertyMgrToAnonymous();
        }
        // create base message
        BaseMessage baseMsg = null;
        
        try{
            event_msg_sender_logger.info("Begin create event message!");
            // The message type comes from the publish type and subtype pair; the subtype is also
            // passed to the factory directly.
            baseMsg = MessageFactory.create(GCHCoreUtil.getMessageType(this.publishEvent.getPublishType(),
                    this.publishEvent.getPublishSubtype()),this.publishEvent.getPublishSubtype());

            event_msg_sender_logger.info("Finish create event message!");
        }catch (Exception e){
            event_msg_sender_logger.error("get event message type failed:"+e.getMessage());
            return;
        }
                
        // Attached before either buildRequestMessage call below.
        baseMsg.setConfig(propMgr); 
        // building event message
               
        event_msg_sender_logger.info("Begin send event message!");
       
        // HTTP is used only when its flag is on and the URL list is non-null and non-empty.
        if(profileInfo.isHttpTransportFlg() && profileInfo.getHttpURLList() != null && profileInfo.getHttpURLList().size() > 0){
        	try {
				requestEventMsg = baseMsg.buildRequestMessage();
				
            event_msg_sender_logger.info("http event msg is :\n"+requestEventMsg);
	            // When this system property names a path, a copy of the rendered HTTP message is
	            // written there.
	            if(!StringUtils.isEmpty(System.getProperty(Constants.TMP_EVENT_MSG_XML_PATH)))
	            	GCHCoreUtil.writeTmpFile(System.getProperty(Constants.TMP_EVENT_MSG_XML_PATH), requestEventMsg);
            
			} catch (Exception e) {
				event_msg_sender_logger.error("build http event message failed:"+e.getMessage());
				return;
			}
        	
        	
        	// Called outside the try; transport failures are handled inside sendEventMsgHttp, so
        	// email still follows.
        	sendEventMsgHttp(profileInfo, propMgr, requestEventMsg);
        }else{
        	event_msg_sender_logger.info("bypass http msg send!");
        }
        
        
        // send event message out
        
        if(profileInfo.isEmailTransportFlg() && profileInfo.getEmailAddrList() != null && profileInfo.getEmailAddrList().size()>0){
        	// Rendered again here, so email has its own text even when the HTTP branch was skipped
        	// and requestEventMsg is still null.
        	try {
        		requestEventMsg = baseMsg.buildRequestMessage();
        		
        		event_msg_sender_logger.info("smtp event msg is :\n"+requestEventMsg);
        		
        	}catch (CallHomeException e) {
					event_msg_sender_logger.error("build smtp email event message failed:"+e.getMessage());
					return;
			}
        	sendEventMsgEmail(profileInfo, propMgr, requestEventMsg);
        }
    }

    // send email message to multi email address
    private void sendEventMsgEmail(ProfileConfigInfo profileInfo, PropertyMgr propMgr, String requestEventMsg) {

        // As for HTTP, a creation failure ends email sending without touching any statistics.
        EmailTransport transport = null;
        try {
			// A creation failure returns before any counter is written.
			transport = (EmailTransport)TransportFactory.create(CallHomeConst.TransportType.SMTP, propMgr);
		} catch (CallHomeException e) {
			e.printStackTrace();
			return;
		}
        
        // create condition entry
        StatisticEntity conditionEntry= new StatisticEntity();
        conditionEntry.setType(this.registerEventInfo.getSpec_type());
        conditionEntry.setSubtype(this.registerEventInfo.getSpec_subtype());
        conditionEntry.setSubscribe_type(this.registerEventInfo.getSubscribed_type());
        // Transport code 1 marks email entries; the HTTP sender uses 2.
        conditionEntry.setTransportMethod(1);
        

        // count the queued mail: one message goes to the whole list
        StatisticsMgr.updateStatistics(conditionEntry, profileInfo, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_INQUEUE, 1);
        
        // Total is 1 to match the single queued count, and exactly one of ok, fail or drop ends at
        // 1.
        int url_total_cnt = 1;
        int url_ok_cnt = 0;
        int url_fail_cnt = 0;
        int url_drop_cnt = 0;

        // When the global rate limit is reached, nothing is sent and the drop counter is written
        // at once; success and failure are written after the branch.
        if(GlobalConfigHandler.getInstance().checkIsRateLimitThreshold()){             
    		event_msg_sender_logger.info(String.format("Rate limit drop msg for [%s]",transport.getToList()));
    		StatisticsMgr.updateStatistics(conditionEntry, profileInfo, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_DROP, 1);
    		url_drop_cnt++;
    	}else{
    		try {
    			// check anonymous from
            	if(profileInfo.isAnonymous() && StringUtils.isEmpty(transport.getFrom()))
            		transport.setFrom(Constants.CH_CONTACT_EMAIL_ANONYMOUS);
            	
            	// Attaches the body and the profile's address list, then sends once. An exception
            	// from any step counts as one failure.
            	transport.addBody(requestEventMsg).addToList(profileInfo.getEmailAddrList()).send();
				url_ok_cnt++;
    		} catch (CallHomeException e) {
    			e.printStackTrace(); 
    			url_fail_cnt++;
    		}
    		
		}
		   
		String rltFmt = "Send event msg to email list \n %s \n done.\n total %d, success %d, fail %d, drop %d ";
		event_msg_sender_logger.info(String.format(rltFmt,transport.getToList(), url_total_cnt, url_ok_cnt, url_fail_cnt,url_drop_cnt ) );
		// Success and failure are written on every path, even with zero counts. For example, a
		// drop writes DROP 1, SUCCESS 0 and FAILED 0.
		StatisticsMgr.updateStatistics(conditionEntry, profileInfo, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_SUCCESS, url_ok_cnt);
		StatisticsMgr.updateStatistics(conditionEntry, profileInfo, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_FAILED, url_fail_cnt);
		
	}

    // send event message to multi http url
    private void sendEventMsgHttp(ProfileConfigInfo profileInfo, PropertyMgr propMgr, String requestEventMsg){
        String responseData;

        HttpTransport httpTransport = null;
        try {
			httpTransport = (HttpTransport)TransportFactory.create(CallHomeConst.TransportType.HTTP,propMgr);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
        
        // create condition entry
        StatisticEntity conditionEntry= new StatisticEntity();
        conditionEntry.setType(this.registerEventInfo.getSpec_type());
        conditionEntry.setSubtype(this.registerEventInfo.getSpec_subtype());
        conditionEntry.setSubscribe_type(this.registerEventInfo.getSubscribed_type());
        // Transport code 2 marks HTTP entries.
        conditionEntry.setTransportMethod(2);

        // SEND TO EACH URL
        String tmpHttpUrl = null;
        List<String> httpURLList = profileInfo.getHttpURLList();
        
        // sendEventMessage already requires a non-empty list. This check still returns before any
        // statistic is recorded.
        if(httpURLList.size()== 0) {
        	event_msg_sender_logger.error(String.format("The http URL List in profile [%s] is empty",profileInfo.getProfileName()));
        	return;
        }
        
       
        // get total number of url
        StatisticsMgr.updateStatistics(conditionEntry, profileInfo, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_INQUEUE, httpURLList.size());
        
        // Every URL adds to the total and to exactly one of ok, fail or drop, so total equals ok +
        // fail + drop. For example, three URLs where the first succeeds, the second throws and the
        // third hits the rate limit end as total 3, ok 1, fail 1, drop 1.
        int url_total_cnt = 0;
        int url_ok_cnt = 0;
        int url_fail_cnt = 0;
        int url_drop_cnt = 0;

    	for (String s: httpURLList) {
    		url_total_cnt++;
        	tmpHttpUrl = s;
        	// One transport is reused for all URLs. Its URL is reset before each send, so URLs are
        	// tried one after another in list order.
        	httpTransport.setUrlStr(tmpHttpUrl);
        	String msgFmt = "Profile [%s] send \n[%s]\n to URL [%s] : [%s]";
        		
            // The rate limit is checked per URL, so one call can send to some URLs and drop
            // others.
            if(GlobalConfigHandler.getInstance().checkIsRateLimitThreshold()){             
        		event_msg_sender_logger.info(String.format("Rate limit drop msg for [%s]",tmpHttpUrl));
        		StatisticsMgr.updateStatistics(conditionEntry, profileInfo, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_DROP, 1);
        		url_drop_cnt++;
        		continue;
        	}
            try {
				responseData = httpTransport.send(requestEventMsg);
				
				event_msg_sender_logger.info(String.format(msgFmt, profileInfo.getProfileName(), this.publishEvent.toString(), tmpHttpUrl, responseData) );
			    url_ok_cnt++;
			} catch (Exception e) {
				// Catching any Exception keeps one failing URL from stopping the rest of the loop.
				event_msg_sender_logger.error("exception",e);
				event_msg_sender_logger.error(String.format(msgFmt, profileInfo.getProfileName(), this.publishEvent.toString(), tmpHttpUrl, "fail") );
				url_fail_cnt++;
			}
        	
    	}
    	
		String rltFmt = "Send event msg to url list \n %s \n done.\n total %d, success %d, fail %d, drop %d ";
		event_msg_sender_logger.info(String.format(rltFmt,httpURLList.toString(), url_total_cnt, url_ok_cnt, url_fail_cnt,url_drop_cnt ) );
		// Success and failure totals are written once after the loop, while drops were already
		// recorded inside it.
		StatisticsMgr.updateStatistics(conditionEntry, profileInfo, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_SUCCESS, url_ok_cnt);
		StatisticsMgr.updateStatistics(conditionEntry, profileInfo, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_FAILED, url_fail_cnt);
    }

    /**
     * Collects every value the message builder reads into flat Properties keyed by call-home field
     * names. The values come from global config, the platform collector, the event's action group
     * and the publish event.
     */
    private PropertyMgr createPropertyMgr(){
        // The event group for this type and subtype supplies the action list used for attachments.
        EventGroupInfo eventGroupInfo = EventManager.getInstance().get_event_group(this.publishEvent.getPublishType(), this.publishEvent.getPublishSubtype());
        GlobalConfigInfo globalConfigInfo = GlobalConfigHandler.getInstance().getGlobalConfigInfo();
        Properties props = new Properties();

        // trimToEmpty turns a null into "" and strips blanks. This matters because Properties,
        // being a Hashtable, throws NullPointerException on a null value. The contact email fills
        // both the contact email field and the contact field.
        props.put("CallHome_CustomerData_SystemInfo_ContactEmail", StringUtils.trimToEmpty(globalConfigInfo.getContactEmailAddr()));
        props.put("CallHome_CustomerData_SystemInfo_Contact", StringUtils.trimToEmpty(globalConfigInfo.getContactEmailAddr()));
        props.put("CallHome_CustomerData_UserData_Email", StringUtils.trimToEmpty(globalConfigInfo.getRelplyToAddr()));
        props.put("CallHome_CustomerData_SystemInfo_ContactPhoneNumber", StringUtils.trimToEmpty(globalConfigInfo.getPhoneNumber()));
        props.put("CallHome_CustomerData_SystemInfo_StreetAddress", StringUtils.trimToEmpty(globalConfigInfo.getStreetAddress()));
        props.put("CallHome_CustomerData_ContractData_CustomerID", StringUtils.trimToEmpty(globalConfigInfo.getCustomerId()));
        props.put("CallHome_CustomerData_ContractData_ContractID", StringUtils.trimToEmpty(globalConfigInfo.getContractId()));
        props.put("CallHome_CustomerData_ContractData_SiteID", StringUtils.trimToEmpty(globalConfigInfo.getSiteId()));
        
		// The host name depends on the data-privacy setting and the event parameters, using the
		// blank scrub format.
		String hostName=GCHCoreUtil.getHostName(pdInfoClient,globalConfigInfo.getDataPrivacy(), false, Constants.CallHomeScrubbedHostNameFmt.CH_SCRUB_FMT_BLANK, this.publishEvent.getParameters());
		props.put("CallHome_CustomerData_SystemInfo_Name", StringUtils.trimToEmpty(hostName));

		// A system-info failure is logged and ignored, so the message is built without some or all
		// of the chassis fields.
		try{
			this.getPfSysInfo(props);
		}catch(Exception e){
			event_msg_sender_logger.error("fail to getPfSysInfo when createPropertyMgr", e);
		}
		// Unlike system info, an action failure is not caught here and propagates out of
		// createPropertyMgr.
		this.getEventActionInfo(props, eventGroupInfo);

		// The description and severity are added only when present; the severity is stored as the
		// text of its value.
		if(!StringUtils.isEmpty(this.publishEvent.getEventDesc()))
			props.put("CallHome_MessageDescription", this.publishEvent.getEventDesc());
		if(this.publishEvent.getSeverity() != null ) 
			props.put("Block_Header_Severity", this.publishEvent.getSeverity().getValue()+"");
 
        return new PropertyMgr(props);
    }

    // get event action and running info
    private void getEventActionInfo(Properties props,EventGroupInfo eventGroupInfo){
        event_msg_sender_logger.info("Begin to get event action");
        List<EventActionInfo> actionInfoList = eventGroupInfo.getActions();
        
        String actionRlt =null;
        // One index, starting at 1, is shared by all action kinds, so running-info attachments
        // continue the numbering after command and file results.
        int i = 1;
        String actionRltFmt = "The result of Event Action : [%s] is [%s]";
        for(EventActionInfo tmpActionInfo : actionInfoList){
        	switch(tmpActionInfo.getAction_type()){
        	// get action info
        	case CH_EVENT_ACTION_TYPE_CMD:
				
        	// The CMD case has no body and falls through, so command and file actions are both run
        	// by the collector with the current data-privacy value.
        	case CH_EVENT_ACTION_TYPE_FILE:
        		actionRlt = pdInfoClient.runEventAction(tmpActionInfo,
        				GlobalConfigHandler.getInstance().getDataPrivacy().getValue(), this.publishEvent.getParameters());
        		
        		// The attachment name is the action parameter; the data is the trimmed result, or
        		// empty when the result is null.
        		props.put("Attachment_Name:" + i, tmpActionInfo.getAction_param());
        		props.put("Attachment_Data:" + i, StringUtils.trimToEmpty(actionRlt));
        		event_msg_sender_logger.info(String.format(actionRltFmt, tmpActionInfo.getAction_param() , actionRlt) );
        		i++;
        		break;
        	// get running info list, adopt index from prevous step
        	case CH_EVENT_ACTION_TYPE_RUNNING_INFO_LIST:
        		// Running info expands into one attachment per entity, fetched for the current
        		// publish event.
        		event_msg_sender_logger.info("Begin to Fetch System Running info list");
        	    //for those running information we need dynamically create the parameter
        	    List<RunningInfoEntity> systemRunningInfoList = pdInfoClient.getRunningInfoList(this.publishEvent,
        	    		GlobalConfigHandler.getInstance().getDataPrivacy().getValue());
        	    String runningInfoFmt = "The Running Entity Info is [%s] >>> [%s]";
        	    for(RunningInfoEntity tmpEntity : systemRunningInfoList){
        	        props.put("Attachment_Name:"+i, tmpEntity.getName());
        	        props.put("Attachment_Data:"+i, tmpEntity.getValue());
        	        event_msg_sender_logger.info(String.format(runningInfoFmt,tmpEntity.getName(),tmpEntity.getValue()));
        	        i++;
        	    }
        	    break;
        	// Other action types add no attachment.
        	default:
        		break;
        	}	
        }
        // attachNum is the next free index, one more than the number of attachments. For example,
        // two file actions and three running entries use indexes 1 to 5 and give attachNum 6. With
        // no actions it is 1.
        props.put("attachNum", Integer.toString(i));
        event_msg_sender_logger.info("Finish get event action");

    }

    // get event action and running info
    private void getEventActionInfo_old(Properties props,EventGroupInfo eventGroupInfo){
        // Runs every action through runEventAction regardless of its type, then always appends
        // running info fetched with a null event. It numbers attachments and sets attachNum the
        // same way as getEventActionInfo.
        event_msg_sender_logger.info("Begin to get event action");
        List<EventActionInfo> actionInfoList = eventGroupInfo.getActions();
        
        String actionRlt =null;
        int i = 1;
        String actionRltFmt = "The result of Event Action : [%s] is [%s]";
        for(EventActionInfo tmpActionInfo : actionInfoList){

            actionRlt = pdInfoClient.runEventAction(tmpActionInfo,
            		GlobalConfigHandler.getInstance().getDataPrivacy().getValue(), this.publishEvent.getParameters());
            
            props.put("Attachment_Name:" + i, tmpActionInfo.getAction_param());
            props.put("Attachment_Data:" + i, StringUtils.trimToEmpty(actionRlt));
            event_msg_sender_logger.info(String.format(actionRltFmt, tmpActionInfo.getAction_param() , actionRlt) );
            i++;
        }
        // get running info list, adopt index from prevous step
        event_msg_sender_logger.info("Begin to Fetch System Running info list");
        //for those running information we need dynamically create the parameter
        List<RunningInfoEntity> systemRunningInfoList = pdInfoClient.getRunningInfoList(null,
        		GlobalConfigHandler.getInstance().getDataPrivacy().getValue());
        String runningInfoFmt = "The Running Entity Info is [%s] >>> [%s]";
        for(RunningInfoEntity tmpEntity : systemRunningInfoList){
            props.put("Attachment_Name:"+i, tmpEntity.getName());
            props.put("Attachment_Data:"+i, tmpEntity.getValue());
            event_msg_sender_logger.info(String.format(runningInfoFmt,tmpEntity.getName(),tmpEntity.getValue()));
            i++;
        }

        props.put("attachNum", Integer.toString(i));
        event_msg_sender_logger.info("Finish get event action");

    }


    private void getPfSysInfo(Properties props) throws CallHomeException {
        // Validation runs before any field is written.
        SystemInfoEntity chSysInfo = pdInfoClient.getSystemInfo(this.publishEvent.getParameters());
        ValidationUtil.checkPDSystemInfo(chSysInfo, event_msg_sender_logger);
        // add to system info
        
        //set product series
        props.put("CallHome_Event_Series", chSysInfo.getProductSeries());
       
        // The model prefers the product id and falls back to the product name when the id is
        // empty.
        if(StringUtils.isEmpty(chSysInfo.getProductId()))
            props.put("CallHome_Device_Chassis_Model", chSysInfo.getProductName());
        else
            props.put("CallHome_Device_Chassis_Model", chSysInfo.getProductId());
        
        // The hardware version falls back to fixed placeholder text when it is empty.
        if(!StringUtils.isEmpty(chSysInfo.getHwVersion()))
            props.put("CallHome_Device_Chassis_HardwareVersion", chSysInfo.getHwVersion());
        else
            props.put("CallHome_Device_Chassis_HardwareVersion", "empty hw ver");
        
        props.put("CallHome_Device_Chassis_SerialNumber", chSysInfo.getProductSerialNumber());


    }

}
