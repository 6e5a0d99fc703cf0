package com.dalvalio.module.event_processor;

import com.dalvalio.constant.Constants;
import com.dalvalio.entity.EventGroupInfo;
import com.dalvalio.entity.PublishEventInfo;
import com.dalvalio.module.data.storage.ConfigInfoDataMgr;
import com.dalvalio.service.entity.RegisterEventInfo;
import com.dalvalio.service.timerJob.JobScheduleManager;
import com.dalvalio.util.GCHCoreUtil;
import com.dalvalio.util.PDConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CallHome Event Manager
 */
public class EventManager {
    private static final Logger em_logger = LoggerFactory.getLogger("em_log");
    private AtomicInteger nextFreeEid   = new AtomicInteger(0);
    private Object em_database_mutex_lock  = new Object();

    private static EventManager instance = null ;
    private static Object lock = new Object();

    /**
     * This stays true only while clearupAllTasks is replacing the executor. Running handlers can
     * read it to stop early.
     */
    public static volatile boolean clearup_flag=false;

    private Thread processEventQueueThread;

    // event group list matrix for customers to subscribe
    // registered with the config file
    private List<EventGroupInfo> eventGroupList  ;

    //thread pool which create threads to handle events
    private ExecutorService executor;

    private List<ActiveEvent> activeEventList;

    // emRegEventList to store current all register event info and relative subscribe entity (GCH & external module) info
    // one registered event may be subscribed by multi subscribe entity
    private List<EmRegEvent> emRegEventList = new ArrayList<EmRegEvent>();

    /**
     * get singleton instance of Event Manager
     * @return
     */
    public static EventManager getInstance(){
        synchronized (lock){
            if(instance == null) {

                instance = new EventManager();
            }
        }
        return instance;
    }

    public int getNextEid(){return nextFreeEid.incrementAndGet();}

    /**
     * reset singleton instance of event manager
     */
    public static void resetInstance(){
        synchronized (lock){
            if (instance != null){
                // closeService clears the static instance, so keep a reference to the old one
                EventManager oldIns = instance;
                oldIns.closeService();
                // This constructor starts a new queue thread, which takes from a fresh
                // EventQueueMgr instance because closeService reset the old one.
                EventManager newIns = new EventManager();
                newIns.setEventGroupList(oldIns.getEventGroupList());
                instance = newIns;
            }
        }
    }

    /**
     * private constructor for EventManager
     * 1. thread pool with fixed number threads will be created
     * 2. start the thread to process queued event in the EventQueueMgr
     */
    private EventManager() {
        this.activeEventList = new ArrayList<ActiveEvent>();

        // All handlers run on this pool, so at most eventMgr_thread_pool_maxnum events are handled
        // at once and further ones wait in the pool's queue.
        this.executor = Executors.newFixedThreadPool(Constants.eventMgr_thread_pool_maxnum);

        this.processEventQueueThread = new Thread(){
            public void run() {
                em_logger.info("init start process event queue thread");
                EventManager.this.process_queue_event();
            }
        };
        // The timestamp keeps names distinct when resetInstance creates a second queue thread
        // while the old one is still stopping.
        processEventQueueThread.setName("process_event_queue_thread_"+System.currentTimeMillis());
        //JVM will exit directly when the only left threads are daemon threads
        processEventQueueThread.setDaemon(true);
        processEventQueueThread.start();
    }

    public void clearRegEventList(){
	emRegEventList = new ArrayList<EmRegEvent>();
	activeEventList = new ArrayList<ActiveEvent>();
    }

    /**
     * clear and check registered event list during config file processing.
     * not check the event parameters change
     */
    public void clearCheckRegEventList(){
        em_logger.info("Begin clear check register event list");
        // With nothing registered there is nothing to prune, and both lists are left as they are.
        if(emRegEventList == null || emRegEventList.size() == 0){
            em_logger.info("Empy register event list, exit clear check directly.");
            return;
        }
        ActiveEvent tmpActiveEvent = null;
        List<ProfileEvent> tmpProfileEventList = null;
        List<EmRegEvent> newEmRegEventList = new ArrayList<EmRegEvent>();
        List<ActiveEvent> newActiveEventList = new ArrayList<ActiveEvent>();
        boolean tmpExistFlg = false;
        // Entries are kept only if their eid is still active and still appears in its profile's
        // event list. The kept active entries are added in the same order as the reg entries, so
        // both new lists line up.
        for(EmRegEvent tmpEmRegEvent : emRegEventList){
            tmpExistFlg = false;
            tmpActiveEvent = getActiveEventWithEid(tmpEmRegEvent.reg_eid);
            if(tmpActiveEvent == null){
                em_logger.info("remove non-active EmRegEvent with eid : "+tmpEmRegEvent.reg_eid);
                continue;
            }
            tmpProfileEventList = tmpActiveEvent.profileEventInfo.getProfileInfo().getProfileEventList();
            if (tmpProfileEventList == null || tmpProfileEventList.size() == 0){
                em_logger.info(String.format("remove EmRegEvent with eid [%s] which previous belonged profile now have empty event list!",tmpEmRegEvent.reg_eid));
                continue;
            }
            for(ProfileEvent tmpProfileEvent : tmpProfileEventList){
                if(tmpProfileEvent.getEid() == tmpEmRegEvent.reg_eid){
                    newActiveEventList.add(tmpActiveEvent);
                    newEmRegEventList.add(tmpEmRegEvent);
                    tmpExistFlg = true;
                    break ;
                }
            }
            if(tmpExistFlg == false){
                em_logger.info(String.format("remove EmRegEvent with eid [%s] which does't exist in previous profile!",tmpEmRegEvent.reg_eid));
            }
        }

        // Both lists are replaced as a whole instead of edited in place, so no entry is removed
        // from a list while it is being iterated.
        setEmRegEventList(newEmRegEventList);
        setActiveEventList(newActiveEventList);
        em_logger.info("Finish clear check register event list");
    }

    public void closeService(){
        em_logger.info("Shut Down Event Manager Module Service");

        //wait all work threads are finished
        clearupAllTasks();

        //shut down job schedule module
        try{
            JobScheduleManager.getInstance().shutdown();
        }catch(Exception e){
            em_logger.error("JobScheduleManager shut down error",e);
        }

        //interrupt queue processing thread
        processEventQueueThread.interrupt();
        // After this runs, closeService cannot be called again on this object, because the thread
        // reference is null.
        processEventQueueThread = null;

        //reset singleton instance
        instance = null;
        EventQueueMgr.resetInstance();
    }

    /**
     * stop all current tasks in the event executor
     */
    public void clearupAllTasks(){
        em_logger.info("Begin clear tasks in event executor!");
        executor.shutdownNow();
        clearup_flag = true;
        // This busy-waits with no timeout until every interrupted task has returned. A task that
        // ignores interrupts keeps this thread spinning indefinitely.
        while(((ThreadPoolExecutor)executor).getActiveCount() != 0){}
        em_logger.info("Finish clear tasks in event executor!");
        // shutdownNow leaves the old pool unable to take tasks, so a new pool is built before
        // clearup_flag is lowered and processing goes on.
        executor = Executors.newFixedThreadPool(Constants.eventMgr_thread_pool_maxnum);
        clearup_flag=false;
        em_logger.info("Create event executor!");
    }

    public final List<EventGroupInfo> getEventGroupList() {
        return eventGroupList;
    }

    public final void setEventGroupList(List<EventGroupInfo> eventGroupList) {
        this.eventGroupList = eventGroupList;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Clone the parameter info and add it and the enum type request code to queue
     * @param req_code
     * @param req_data
     * @return
     */
    public boolean publish_queue_event(Constants.em_request_code_e req_code, PublishEventInfo req_data){
        // The queue holds a clone, so later changes the caller makes to req_data do not affect the
        // queued event.
        PublishEventInfo cloneEventInfo = req_data.clone();
        EmRequestData emRequestData = new EmRequestData();
        // An event with this exact description is routed as a periodic trigger, whatever req_code
        // the caller passed.
        if ("customized_PeriodicEventPubEventTrigger".equals(req_data.getEventDesc())){
            em_logger.info("Add periodic Event trigger Publish Event:"+req_data);
            emRequestData.setReq_code(Constants.em_request_code_e.EM_REQ_PERIODIC_EVENT_PUB_EVENT_TRIGGER);
        }else{
            emRequestData.setReq_code(req_code);
        }
        emRequestData.setReq_data(cloneEventInfo);
        return EventQueueMgr.getInstance().addEvent(emRequestData);
    }

    /**
     * get event info from queue and process it by event request code
     * each pulish event will be filtered with current registry event info
     * each timerOut pulish event will be filtered with timerout registry event info
     */
    public void process_queue_event(){
        em_logger.info("Start the thread to procee event queue");
        EmRequestData requestData = null;
        boolean breakFlg = false;
        while(true){
            // wait while the config info is being reloaded
            if (ConfigInfoDataMgr.loadFlg){
                try{
                    em_logger.info("now reload new GCH config info file");
                    TimeUnit.SECONDS.sleep(2);
                }catch(Exception e){
                    // keep the interrupt, so that getEvent below returns null and the thread stops
                    Thread.currentThread().interrupt();
                }
            }

            requestData = EventQueueMgr.getInstance().getEvent();

            // A null result means take() was interrupted. An EXIT request has no req_data, so it
            // also ends the loop here before the switch is reached.
            if(requestData == null || requestData.getReq_data() == null){
                em_logger.info("Event Queue Manager be interrupted, stop process");
                break;
            }

            // Each event is handled while holding the config lock, so a config reload cannot
            // change the registrations in the middle of filtering.
            synchronized (ConfigInfoDataMgr.loadConfigLockObj){
                switch(requestData.getReq_code()){
                    case EM_REQ_PUBLISH_EVENT:
                        em_logger.info("Process EM_REQ_PUBLISH_EVENT");
                        this.ch_em_mgr_filter_event(requestData.getReq_data());
                        break;
                    case EM_REQ_PUBLISH_CRON_PULSE:
                        em_logger.info("Process cron periodic event");
                        processCronEvent(requestData.getReq_data());
                        //handle the timeout registry event
                        //handle the lastt throttle event
                        CallHomeEventThrottle.getInstance().chEmHandleEventThrottleTimer();

                        break;
                    case EM_REQ_PERIODIC_EVENT_PUB_EVENT_TRIGGER:
                        em_logger.info("Process periodic Event internal Publish Event");
                        processCronEvent(requestData.getReq_data());
                        CallHomeEventThrottle.getInstance().chEmHandleEventThrottleTimer();
                        break;
                    // Any other request code stops this thread for good, and no further events are
                    // taken from the queue.
                    default:
                        breakFlg = true;
                        break;
                }
                if (breakFlg) {
                    em_logger.info("Exit the event queue process");
                    break;
                }
            }
        }

    }

    /**
     * process cron&periodic event
     * @param cronPubEvent
     */
    private void processCronEvent(PublishEventInfo cronPubEvent){
        // For cron and periodic pulses, expand_part holds the registered eid as decimal text. Text
        // that is not a number throws NumberFormatException and ends the queue thread.
        String eid= cronPubEvent.getExpand_part();
        EmRegEvent emRegEvent = get_reg_event(Integer.parseInt(eid));
        // An eid of 0 is never assigned, because eids start at 1, so 0 is treated the same as an
        // event that has been de-registered.
        if(Integer.parseInt(eid) == Constants.CH_INVALID_EID || emRegEvent == null){
            em_logger.error(String.format("the periodic cron event <type:%s,subtype:%s> can't be Processed,the event has been de-registered.",cronPubEvent.getPublishType(),cronPubEvent.getPublishSubtype()));
            return ;
        }
        RegisterEventInfo registerEvent = emRegEvent.reg_event_spec;
        // A new event is built from the registered spec, so type, subtype and severity come from
        // the registration. Only the parameters come from the pulse.
        PublishEventInfo publishEvent = new PublishEventInfo();
        publishEvent.setPublishType(registerEvent.getSpec_type());
        publishEvent.setPublishSubtype(registerEvent.getSpec_subtype());
        publishEvent.setSeverity(registerEvent.getSeverity());
        publishEvent.setParameters(cronPubEvent.getParameters());
        processSingleEvent(emRegEvent, publishEvent);
    }

    /**
     * check whether the registered event is configured as periodic type
     * periodic type include timer group and cron & periodic event
     * @param regEventSpec
     * @return
     */
    public boolean isEventRegAsCron(RegisterEventInfo regEventSpec){
        // Periodic and timer/cron registrations only fire through the cron path in
        // processCronEvent. ch_em_mgr_filter_event skips them.
        if (regEventSpec.getSubscribed_type() == PDConstants.CH_EVENT_SUBSCRIBE_PERIODIC){
            return true;
        }
        if (regEventSpec.getSpec_type().equals(Constants.CH_EVENT_GROUP_TYPE_TIMER)
                && regEventSpec.getSpec_subtype().equals(Constants.CH_EVENT_GROUP_TIMER_SUBTYPE_CRON)) {
            return true;
        }
        return false;
    }
    /**
     * event processing logic
     * @param publishEvent publish event obj
     */
    public void ch_em_mgr_filter_event(PublishEventInfo publishEvent){


        // This lock serialises filtering. Registration and unregistration do not take it.
        synchronized (em_database_mutex_lock){

            boolean no_event_matched = true;

            em_logger.info("filter event info: " + publishEvent.toString());

            // retrieve internal registered event info (query from each profile)
            List<EmRegEvent> emRegEventList = EventManager.getInstance().getEmRegEventList();

            RegisterEventInfo regEventSpec = null;

            // event match check
            for (EmRegEvent tmpEmRegEvent: emRegEventList ) {
                regEventSpec = tmpEmRegEvent.reg_event_spec;

                // skip events registered as periodic (cron) events
                if(isEventRegAsCron(regEventSpec)){
                    continue;
                }
                // skip events that do not match the registered event spec
                if (!matchEventCheck(regEventSpec, publishEvent)) {
                    continue;
                }
                else{
                    em_logger.info(String.format(
                                                    "Event <%s, %s> matched with eid %d.",
                                                    publishEvent.getPublishType(),
                                                    publishEvent.getPublishSubtype(),
                                                    tmpEmRegEvent.reg_eid
                                                    )
                    );

                    no_event_matched = false;

                    // send the event to the subscribing client to process
                    processSingleEvent(tmpEmRegEvent, publishEvent);
                }
            }

            if( no_event_matched ){
                em_logger.info(String.format("Event <%s, %s> doesn't match any register event info",
                        publishEvent.getPublishType(),
                        publishEvent.getPublishSubtype()));
            }
        }
    }

    /**
     * send event requirement to different modules
     * @param emRegEvent
     * @param publishEvent
     */
    private void processSingleEvent(
                                    EmRegEvent emRegEvent,
                                    PublishEventInfo publishEvent
                                    ) {

        // get the client registry id
        Constants.ch_em_client_e client_id = emRegEvent.client_id;
        int eid = emRegEvent.reg_eid;
        ProfileEvent profileEvent = EventManager.getInstance().getProfileEventWithEid(eid);
        if(profileEvent != null
            && (profileEvent.getProfileInfo().getReportData() & PDConstants.CallHomeProfileReportData.CH_PROFILE_REPORT_DATA_SCH.getValue()) ==0){
            em_logger.error(String.format("Profile %s not support SCH Data",profileEvent.getProfileInfo().getProfileName()));
            return;
        }

        if (client_id == Constants.ch_em_client_e.CH_EM_CLIENT_CH) {
            boolean result = CallHomeEventThrottle.getInstance().chEmEventThrottle(eid, publishEvent);
            //if the result is true , the thread should be avoid send the message
            if(result){
                em_logger.info(String.format("throttling one publish event with eid =" +eid+" , publishType = "+publishEvent.getPublishType()+" , publishSubType = "+publishEvent.getPublishSubtype()));
                return;
            }else{
                em_logger.info("!!!!go out the throttle module , send the message !!!! eid = "+eid);
            }
        }

        // Only Call Home clients are dispatched. Events for any other client id are dropped
        // without a log entry.
        switch (client_id){
            case CH_EM_CLIENT_CH:
                // create new thread to handle the event
                HandleEventThread handleThread = new HandleEventThread(emRegEvent, publishEvent);
                // Handling runs on the pool so the queue thread is not blocked. During
                // clearupAllTasks the old pool has been shut down and may reject this task.
                executor.execute(handleThread);
                break;
            default:
                break;
        }
    }

    /**
     * match the configured event parameters
     */
    private boolean matchEventParam(
                                        RegisterEventInfo regEventSpec,
                                        PublishEventInfo publishEvent
                                        ){

        // only pattern matched events will be filtered with event param matched
        if (regEventSpec.getSubscribed_type() != PDConstants.CH_EVENT_SUBSCRIBE_PATTERN) {
            return true;
        }

        return matchRegexPattern(regEventSpec.getEvent_param(), publishEvent.getEventDesc());
    }

    /**
     * match event expand part for publish event whose publishType is pf.Test
     * @param regEventSpec
     * @param publishEvent
     * @return
     */
    private boolean chEmMatchEventExpandpart(
            RegisterEventInfo regEventSpec,
            PublishEventInfo publishEvent){
        // When both expand parts are empty the event matches. Otherwise only the test publish type
        // compares them, and a null registered expand part then throws.
        if(StringUtils.isEmpty(regEventSpec.getExpand_part()) && StringUtils.isEmpty(publishEvent.getExpand_part())){
            return true;
        }if(publishEvent.getPublishType().equals(PDConstants.CH_PF_EVENT_GROUP_TYPE_TEST)){
            return regEventSpec.getExpand_part().equals(publishEvent.getExpand_part());
        }else{
            return true;
        }
    }

    /**
     * check whether regexPatterns configured in file is contained in the parameter string
     * @param pattern
     * @param src
     * @return
     */
    private boolean matchRegexPattern(String pattern, String src){

        em_logger.info(String.format(
                                        "Match regex pattern , pattern \"%s\", source \"%s\"",
                                        pattern,
                                        src
        ));
        return GCHCoreUtil.chMatchRegexPattern(pattern,src);
    }

    /**
     * match the configured event type and subtype & alarm level
     */
    private boolean matchEventCheck(
            RegisterEventInfo regEventSpec,
            PublishEventInfo publishEvent) {
        // check event type
        if (!regEventSpec.getSpec_type().equals(publishEvent.getPublishType())) {
            return false;
        }
        // check event subType
        if (!regEventSpec.getSpec_subtype().equals(publishEvent.getPublishSubtype())) {
            return false;
        }
        // check alarm level: the level must be the same or higher
        if (regEventSpec.getSeverity().getValue() > publishEvent.getSeverity().getValue()) {
            return false;
        }

        // check event parameters for pattern subscribed events
        if (!matchEventParam(regEventSpec, publishEvent)) {
            return false;
        }

        //for test event publish type, the expand part matter
        if(!chEmMatchEventExpandpart(regEventSpec,publishEvent)){
            return false;
        }

        return true;
    }

    /* check if the param event group is supported by any event subscriber module*/
    public boolean ch_is_event_group_supported(String type, String subtype) {

        // This returns on the first group whose type and subtype both match. A null eventGroupList
        // throws here.
        for(EventGroupInfo tmpEventGroup : eventGroupList){
            if(!type.equals(tmpEventGroup.getGroup_type())) {
                continue;
            }
            if(!subtype.equals(tmpEventGroup.getGroup_subtype())){
                continue;
            }
            else {
                return true;
            }
        }
        return false;
    }

    /**
     * check if the event group is allowed for anonymous config
     * @param type
     * @param subtype
     * @return
     */
    public boolean ch_is_event_allow_anonymous(String type, String subtype) {

        EventGroupInfo eventGroup = get_event_group(type, subtype);
        if(eventGroup == null){
            String errFmt = "Event Group <%s, %s> not found.";
            em_logger.error(String.format(errFmt, type, subtype));
            return false;
        }

        return eventGroup.isAllow_anonymous();
    }

    /**
     * get event group info
     */
    public EventGroupInfo get_event_group(String type, String subtype) {

        for(EventGroupInfo tmpGroup : eventGroupList){
            if(!type.equals(tmpGroup.getGroup_type())) {
                continue;
            }
            if(!subtype.equals(tmpGroup.getGroup_subtype())){
                continue;
            }
            return tmpGroup;
        }
        return null;
    }

    /**
     * Registration also tracks the event as active. clearCheckRegEventList later drops any reg
     * entry without a matching active entry.
     */
    public int ch_reg_event(ProfileEvent profileEventInfo){

        // register event to Event Manager
        int eid = ch_em_reg_event(profileEventInfo, Constants.ch_em_client_e.CH_EM_CLIENT_CH);

        ActiveEvent activeEvent = new ActiveEvent();
        activeEvent.eid = eid;
        activeEvent.profileEventInfo = profileEventInfo;
        activeEventList.add(activeEvent);

        return eid;
    }


    public void ch_unreg_event(ProfileEvent profileEventInfo){
        int eid = profileEventInfo.getEid();
        RegisterEventInfo registerEvent = profileEventInfo.getRegisterEvent();
        em_logger.info(String.format("Unregister event <%s, %s> from profile \"%s\"",
                        registerEvent.getSpec_type(),
                        registerEvent.getSpec_subtype(),
                        profileEventInfo.getProfileInfo().getProfileName()
        ));

        ch_em_unreg_event(eid);
        // Setting eid to 0 marks the profile event as unregistered, and ch_em_unreg_event treats 0
        // as a no-op.
        profileEventInfo.setEid(Constants.CH_INVALID_EID);

        if(registerEvent.getSubscribed_type() == PDConstants.CH_EVENT_SUBSCRIBE_PERIODIC){
            boolean removeJobResult = JobScheduleManager.getInstance().removeJob(registerEvent.getEvent_param(),profileEventInfo);
            em_logger.info(String.format("remove job <%s> from proflie <%s> <%s>",
                    profileEventInfo.getJobName(),
                    profileEventInfo.getProfileInfo().getProfileName(),
                    removeJobResult ? "success":"failed"));
        }
    }

    /**
     * Entries are found by eid and then removed from both lists, so the reg list and the active
     * list stay paired.
     */
    private void ch_em_unreg_event(int eid){
        em_logger.info(String.format("Unregister event, eid %d",eid));
        EmRegEvent emRegEvent;
        // eid 0 means the event was never registered
        if(eid == Constants.CH_INVALID_EID){
            return;
        }

        emRegEvent = get_reg_event(eid);
        if(emRegEvent == null){
            em_logger.error(String.format("Event with eid %d not found!", eid));
            return;
        }

        emRegEventList.remove(emRegEvent);
        ActiveEvent tmpActiveEvent = getActiveEventWithEid(eid);
        activeEventList.remove(tmpActiveEvent);
        em_logger.info(String.format("Unregister event with eid %d done.",eid));
    }

    public List<ActiveEvent> getActiveEventList(){
        return this.activeEventList;
    }

    public void setActiveEventList(List<ActiveEvent> activeEventList){
        this.activeEventList = activeEventList;
    }

    //including eid & core event registered info
    private class ActiveEvent{
        int eid;
        ProfileEvent profileEventInfo;
    }

    /**
     * query by event id
     * @param eid
     * @return
     */
    public ActiveEvent getActiveEventWithEid(int eid){
        for(ActiveEvent tmpActiveEvent : activeEventList){
            if(tmpActiveEvent.eid == eid){
                return tmpActiveEvent;
            }
        }
        return null;
    }

    /**
     * query profile event by event id
     * @param eid
     * @return
     */
    public ProfileEvent getProfileEventWithEid(int eid){
        ActiveEvent activeEvent = getActiveEventWithEid(eid);
        if(activeEvent != null){
            return activeEvent.profileEventInfo;
        }

        return null;
    }

    public int ch_em_reg_event(
                                    ProfileEvent  profileEvent,
                                    Constants.ch_em_client_e client_id
    ){
        RegisterEventInfo eventInfo = profileEvent.getRegisterEvent();
        em_logger.info(String.format("Start register event <%s, %s>",
                eventInfo.getSpec_type(),eventInfo.getSpec_subtype()));

        EmRegEvent emRegEvent = new EmRegEvent();
        // Eids come from the same counter as getNextEid, so they are unique and never 0 until the
        // int overflows.
        emRegEvent.reg_eid = this.nextFreeEid.incrementAndGet();
        emRegEvent.client_id = client_id;
        emRegEvent.reg_event_spec = eventInfo;
        emRegEventList.add(emRegEvent);

        // Periodic registrations also get a scheduled job keyed by event_param. ch_unreg_event
        // removes it with the same key.
        if(eventInfo.getSubscribed_type() == PDConstants.CH_EVENT_SUBSCRIBE_PERIODIC){
            JobScheduleManager.getInstance().createNewJobTask(eventInfo.getEvent_param(),profileEvent);
        }
        em_logger.info(String.format("event <%s, %s> registration done, eid %d",eventInfo.getSpec_type(),eventInfo.getSpec_subtype(),emRegEvent.reg_eid));

        return emRegEvent.reg_eid;
    }

    // internal reg event list
    public List<EmRegEvent> getEmRegEventList() {
        return emRegEventList;
    }

    public void setEmRegEventList(List<EmRegEvent> emRegEventList) {
        this.emRegEventList = emRegEventList;
    }

    private EmRegEvent get_reg_event(int eid) {

        for (EmRegEvent tmpEmRegEvent : emRegEventList) {
            if(tmpEmRegEvent.reg_eid == eid) {
                return tmpEmRegEvent;
            }
        }
        return null ;
    }

    public class EmRegEvent{

        // eid
        public int reg_eid;

        // Call Home or other service's client ID
        public Constants.ch_em_client_e client_id;

        // registered event spec
        public RegisterEventInfo reg_event_spec;
    }


    @Override
    protected void finalize(){
        executor.shutdown();
    }

    public boolean isAllTaskFinish(int count){
        // This compares the pool's completed-task count with count, so the result is true only
        // while exactly that many tasks have finished. A later task makes it false again.
        long completedTaskCount = ((ThreadPoolExecutor)executor).getCompletedTaskCount();
        em_logger.info("active count is "+completedTaskCount);
        if((int)completedTaskCount == count){
            return true;
        }
        return false;
    }
}
