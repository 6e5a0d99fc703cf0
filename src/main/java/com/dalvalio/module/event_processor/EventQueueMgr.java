package com.dalvalio.module.event_processor;

import com.dalvalio.constant.Constants;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventQueueMgr {
    private static final Logger em_logger = LoggerFactory.getLogger("em_log");

    // instance of mgr
    private static EventQueueMgr instance = null;

    // queued event BlockingQueue
    private BlockingQueue<EmRequestData> eventQueue;

    private static Object lockObj = new Object();


    /**
     * private constructor
     */
    private EventQueueMgr(){
        em_logger.info("Initilize the event block queue");
        eventQueue = new LinkedBlockingQueue<EmRequestData>();
    }

    /**
     * get the one EventQueueMgr instance from JVM
     * @return
     */
    public static EventQueueMgr getInstance(){

        synchronized (lockObj){
            if(instance == null){
                instance = new EventQueueMgr();
            }
        }
        return instance;

    }

    /**
     * reset Event Queue Manger instance
     */
    public static void resetInstance(){
        synchronized (lockObj){
            if (instance != null){
                em_logger.info("reset event queue mgr"+instance);
                instance = null;
            }

        }
    }

    /**
     * add one exit request event
     */
    public void addExitEvent(){

        EmRequestData exitRequest = new EmRequestData();
        exitRequest.setReq_code(Constants.em_request_code_e.EXIT);
        addEvent(exitRequest);
    }

    /**
     * Add one event request to block queue
     * @param eventInfo parameter of queue event
     */
    public boolean addEvent(EmRequestData eventInfo){

        try {
            // A null eventInfo throws a NullPointerException here, before put is reached.
            em_logger.info("AddEvent : "+eventInfo.toString()+instance);
            eventQueue.put(eventInfo);
        } catch (InterruptedException e) {
            em_logger.error(e.getMessage());
            return false;
        }
        finally {
            em_logger.info("finish AddEvent : "+eventInfo.toString());
        }
        return true;
    }

    /**
     * get event obj from queue monitored by EventMgr
     *@see EventManager
     * @return
     */
    public EmRequestData getEvent() {

        try {
            em_logger.info("bgein get event"+Thread.currentThread().getName()+instance);
            // take blocks until an event arrives. On interrupt this returns null, and the consumer
            // treats null as a signal to stop.
            return eventQueue.take();
        } catch (InterruptedException e) {
            em_logger.error("getEvent intrruptedExcepption",e);
        }
        finally {
            em_logger.info("finish get event"+Thread.currentThread().getName());
        }
        return null;
    }
}
