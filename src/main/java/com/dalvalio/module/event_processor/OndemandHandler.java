/*
 * Sends call-home messages on request instead of waiting for a real event. ondemandSendEventMsg
 * first runs ondemandSendEventMsgCheck, then builds a publish event stamped with the current time
 * and debug severity, and passes it to EventNotifyHandler. It sends either to the one named
 * profile or to each profile that ProfileManager reports as qualified for that event group.
 * ondemandTestProfile leaves validation to ProfileManager and then puts a test event on
 * EventManager's publish queue. The class is a lazily created singleton reached through
 * getInstance.
 */
package com.dalvalio.module.event_processor;

import com.dalvalio.constant.CallHomeEventSeverity;
import com.dalvalio.constant.Constants;
import com.dalvalio.entity.PublishEventInfo;
import com.dalvalio.entity.TimeSpec;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.module.config_manager.GlobalConfigHandler;
import com.dalvalio.module.config_manager.ProfileConfigInfo;
import com.dalvalio.module.config_manager.ProfileManager;
import com.dalvalio.module.transport.EventNotifyHandler;
import com.dalvalio.service.entity.RegisterEventInfo;
import com.dalvalio.util.PDConstants;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OndemandHandler {
    /**
     * Logs through the named channel "ondemand_handler_log" rather than a logger tied to this
     * class.
     */
    private static Logger ondemand_handler_logger = LoggerFactory.getLogger("ondemand_handler_log");

    private OndemandHandler() {}

    /**
     * Created on the first getInstance call; lockObj serialises that creation so concurrent first
     * callers share one instance.
     */
    private static OndemandHandler instance = null;
    private static Object lockObj = new Object();

    public static OndemandHandler getInstance()
    {
        synchronized(lockObj)
        {
            if (instance == null)
            {
                instance = new OndemandHandler();
            }
        }
        return instance;
    }

    //profileName: the profile name specified by the user if the profile name is not null string
    public Constants.call_home_return_type ondemandSendEventMsg(String eventType, String eventSubType, String profileName) throws CallHomeException {
        // Shared by the Begin and Finish log lines so both report the same four values.
        String msgFmt = "%s Ondemand send event message : [Event Type: %s; Event SubType: %s; Profile: %s]";
        ondemand_handler_logger.info(String.format(msgFmt, "Begin", eventType, eventSubType, profileName));
        // Validation runs before anything is built or sent; any non-OK code is returned unchanged,
        // and no message goes out.
        Constants.call_home_return_type rlt = this.ondemandSendEventMsgCheck(eventType, eventSubType, profileName);
        if(Constants.call_home_return_type.CH_RET_OK != rlt)
            return rlt;
        // One event object and one registration object are built and reused for every profile in
        // the loop below, so all recipients see the same publish time.
        PublishEventInfo publishEventInfo = fillFakeEventInfo(eventType, eventSubType);
        RegisterEventInfo registerEventInfo = new RegisterEventInfo();
        registerEventInfo.setSpec_type(eventType);
        registerEventInfo.setSpec_subtype(eventSubType);
        // Marks the registration as an on-demand subscription, as opposed to a normal event
        // subscription.
        registerEventInfo.setSubscribed_type(PDConstants.CH_EVENT_SUBSCRIBE_ONDEMAND);
        // isEmpty is true for both null and "", so either value sends to all qualified profiles
        // rather than to a named one.
        if(!StringUtils.isEmpty(profileName)){
            // The profile is looked up again by name; the earlier check returned PROFILE_NOT_FOUND
            // if this lookup gave null at that time.
            ProfileConfigInfo tmpProfileInfo =
                    ProfileManager.getInstance().getProfile(profileName);
            EventNotifyHandler eventNotifyHandler = new EventNotifyHandler(tmpProfileInfo, publishEventInfo, registerEventInfo);
            eventNotifyHandler.ondemandSendEventMsgOneProfile();
            ondemand_handler_logger.info(String.format(msgFmt, "Finish", eventType, eventSubType, profileName));
            return Constants.call_home_return_type.CH_RET_OK;
        }else{
            // The qualified list is fetched again; the check already rejected a null or empty
            // list. Once the check passes, this branch returns CH_RET_OK whatever happens for each
            // profile.
            List<ProfileConfigInfo> qualifiedProfileList =
                    ProfileManager.getInstance().getProfileForOndemandEventMsg(eventType, eventSubType);
            for(ProfileConfigInfo tmpProfileInfo : qualifiedProfileList){
                ondemand_handler_logger.info(String.format("Sending ondemand event <%s, %s> for profile %s", eventType, eventSubType, tmpProfileInfo.getProfileName()));
                EventNotifyHandler eventNotifyHandler = new EventNotifyHandler(tmpProfileInfo, publishEventInfo, registerEventInfo);
                eventNotifyHandler.ondemandSendEventMsgOneProfile();
            }
            ondemand_handler_logger.info(String.format(msgFmt, "Finish", eventType, eventSubType, profileName));
            return Constants.call_home_return_type.CH_RET_OK;
        }
    }

    /**
     * The built event carries only the type, the subtype, the current time in milliseconds and
     * debug severity, with no description text.
     */
    private PublishEventInfo fillFakeEventInfo(String eventType, String eventSubType){
        PublishEventInfo publishEventInfo = new PublishEventInfo();
        publishEventInfo.setPublishType(eventType);
        publishEventInfo.setPublishSubtype(eventSubType);
        TimeSpec publishTime = new TimeSpec();
        publishTime.setTimeMillis(System.currentTimeMillis());
        publishEventInfo.setPublish_time(publishTime);
        publishEventInfo.setSeverity(CallHomeEventSeverity.CH_EVENT_SEVERITY_DEBUG);
        return publishEventInfo;
    }

    /**
     * Checks run in a fixed order and the first failure decides the code, for example an inactive
     * service reports SERVICE_DISABLED even when the event group is also unknown.
     */
    private Constants.call_home_return_type ondemandSendEventMsgCheck(String eventType, String eventSubType, String profileName) throws CallHomeException{

        //0. service status
        if(!GlobalConfigHandler.getInstance().getCallHomeServiceStatus()){
            ondemand_handler_logger.error("Call Home Service Inactive!");
            return Constants.call_home_return_type.CH_RET_SERVICE_DISABLED;
        }

        //1. event group cannot be found
        if(!EventManager.getInstance().ch_is_event_group_supported(eventType, eventSubType))
        {
            ondemand_handler_logger.error("Event Group Not Found!");
            return Constants.call_home_return_type.CH_RET_EVENT_GROUP_NOT_FOUND;
        }

        //2. profile cannot be found
        if(StringUtils.isEmpty(profileName)){
            List<ProfileConfigInfo> qualifiedProfileList =
                    ProfileManager.getInstance().getProfileForOndemandEventMsg(eventType, eventSubType);
            if(qualifiedProfileList == null || qualifiedProfileList.size() == 0){
                ondemand_handler_logger.error("Cannot find qualifed profile for ondemand use");
                return Constants.call_home_return_type.CH_RET_NO_PROFILE_FOR_ONDENAMD_MSG;
            }
            return Constants.call_home_return_type.CH_RET_OK;
        }else{
            ProfileConfigInfo profileInfo = ProfileManager.getInstance().getProfile(profileName);
            if(profileInfo == null)
            {
                ondemand_handler_logger.error("Profile Not Found!");
                return Constants.call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
            }

            //3. profile disabled
            if(!profileInfo.isEnableFlg())
            {
                ondemand_handler_logger.error("Profile Disabled!");
                return Constants.call_home_return_type.CH_RET_PROFILE_DISABLED;
            }

            //4. contact email is not set.
            if(!profileInfo.isAnonymous()){
                if(StringUtils.isEmpty(GlobalConfigHandler.getInstance().getContactEmailAddr()))
                {
                    ondemand_handler_logger.error("Call Home Contact Email Not Set!");
                    return Constants.call_home_return_type.CH_RET_CONTACT_EMAIL_NOT_SET;
                }
            }
            //5. profile has no work email and http address
            if(!ProfileManager.checkProfileHasWorkAddr(profileInfo))
            {
                ondemand_handler_logger.error("Profile has no work http/email address!");
                return Constants.call_home_return_type.CH_RET_PROFILE_HAS_NO_WORK_ADDR;
            }
            //6. profile is anonymous but cannot support anonymous.
            if(profileInfo.isAnonymous()){
                if(!EventManager.getInstance().ch_is_event_allow_anonymous(eventType, eventSubType)){
                    ondemand_handler_logger.error("Event cannot support Anonymous");
                    return Constants.call_home_return_type.CH_RET_EVENT_NOT_SUPPORT_ANONYMOUS;
                }
            }
            return Constants.call_home_return_type.CH_RET_OK;
        }
    }

    /**
     * Any non-OK code from ProfileManager's check of the named profile is returned unchanged, and
     * no test event is queued.
     */
    public Constants.call_home_return_type ondemandTestProfile(String testMsg, String profileName) throws CallHomeException{
        String msgFmt = "%s ondemand send test message # %s # for profile %s!";
        ondemand_handler_logger.info(String.format(msgFmt, "Begin", testMsg, profileName));
        Constants.call_home_return_type result = ProfileManager.getInstance().ondemandTestProfile(profileName);
        if(Constants.call_home_return_type.CH_RET_OK != result)
            return result;

        this.publishTestEvent(testMsg, profileName);
        ondemand_handler_logger.info(String.format(msgFmt, "Finish", testMsg, profileName));
        return Constants.call_home_return_type.CH_RET_OK;
    }

    /**
     * A null or empty testMsg is replaced by the default text. The subtype is set to "", the
     * profile name goes into expand_part, and the severity comes from
     * Constants.testEventSpecTemplate.
     */
    private void publishTestEvent(String testMsg, String profileName){
        PublishEventInfo testPublishEvent = new PublishEventInfo();
        if(StringUtils.isEmpty(testMsg))
            testMsg = "Call-Home Test Message";
        testPublishEvent.setPublishType(PDConstants.CH_PF_EVENT_GROUP_TYPE_TEST);
        testPublishEvent.setPublishSubtype("");
        testPublishEvent.setEventDesc(testMsg);
        testPublishEvent.setExpand_part(profileName);
        testPublishEvent.setSeverity(Constants.testEventSpecTemplate.getSeverity());
        TimeSpec publishTime = new TimeSpec();
        publishTime.setTimeMillis(System.currentTimeMillis());
        testPublishEvent.setPublish_time(publishTime);
        // The event goes through EventManager's publish queue with request code
        // EM_REQ_PUBLISH_EVENT, not straight to an EventNotifyHandler as in ondemandSendEventMsg.
        EventManager.getInstance().publish_queue_event(Constants.em_request_code_e.EM_REQ_PUBLISH_EVENT, testPublishEvent);
    }
}
