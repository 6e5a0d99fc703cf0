/*
 * Suppresses repeated events and re-publishes them later as a single event that carries a repeat
 * count. Incoming events are sorted into a queue per publish type. Each queue entry holds the
 * first event seen for an eid, and later matching events only add to that entry's count and push
 * back its deadline. Expiry runs when a new event arrives and when the periodic timer method is
 * called. An expired or evicted entry that absorbed repeats is handed to the registered
 * EventManager handler on its executor.
 */
package com.dalvalio.module.event_processor;

import com.dalvalio.entity.PublishEventInfo;
import com.dalvalio.module.config_manager.GlobalConfigHandler;
import com.dalvalio.module.entity.ThrottleEventInfo;
import com.dalvalio.module.entity.ThrottleEventQueue;
import com.dalvalio.plugin.platform_info_collector.CallHomePlatformEventThrottle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallHomeEventThrottle 
{	
	/**
	 * The window is in milliseconds (300000 by default). Each suppressed repeat resets the
	 * deadline to now plus this value, so the window slides from the last trigger and not the
	 * first.
	 */
	private long timeoutInterval = 5 * 60 * 1000; //5min
	private static Object lock = new Object();
	private static final Logger logger = LoggerFactory.getLogger("em_log");
		
	/**
	 * Only read when a queue is first created. Changing it later leaves existing queues at the
	 * size they were built with.
	 */
	private int maxQueueSize;

	/**
	 * @param timeoutInterval the timeoutInterval to set
	 */
	public void setTimeoutInterval(long timeoutInterval) {
		this.timeoutInterval = timeoutInterval;
	}

	/**
	 * Collects every entry removed by expiry or eviction. Nothing in this class ever clears it.
	 */
	private List<ThrottleEventInfo> throttleEventList = new ArrayList<ThrottleEventInfo>();			
	private static Map<String, ThrottleEventQueue> throttleQueueMap;
	
	/**
	 * @return the throttleEventList
	 */
	public List<ThrottleEventInfo> getThrottleEventList() {
		return throttleEventList;
	}

	/**
	 * @return the maxQueueSize
	 */
	public int getMaxQueueSize() {
		return maxQueueSize;
	}

	/**
	 * @param maxQueueSize the maxQueueSize to set
	 */
	public void setMaxQueueSize(int maxQueueSize) {
		this.maxQueueSize = maxQueueSize;
	}
	
	//return single instance
	public static CallHomeEventThrottle getInstance(){
		return CallHomeEventThrottleInstance.instance;
	}
	/**
	 * The holder class is initialised on the first getInstance call, which builds the single
	 * instance lazily under the JVM's class-init locking.
	 */
	static class CallHomeEventThrottleInstance{
		private static CallHomeEventThrottle instance = new CallHomeEventThrottle();
	}
	private CallHomeEventThrottle(){
		// Although the map is static, it is assigned here, so it exists only once the singleton
		// has been constructed.
		throttleQueueMap = new ConcurrentHashMap<String, ThrottleEventQueue>();
		
	};

	/**
	 * @return the throttleQueueMap
	 */
	public static Map<String, ThrottleEventQueue> getThrottleQueueMap() {
		return throttleQueueMap;
	}

	/**
	 * Returns true only when the event matched a live entry and was counted as a repeat. It
	 * returns false when throttling is off, when no queue is found, or when the event is new and
	 * has just been stored.
	 */
	public boolean chEmEventThrottle(int eid, PublishEventInfo publishEvent)
	{
		if(!GlobalConfigHandler.getInstance().getGlobalConfigInfo().isEventThrottleOn())
		{
			return false;
		}
		
		String eventType = publishEvent.getPublishType();
		ThrottleEventQueue currentEventQueue = getEventQueue(eventType);	
		
		if(null == currentEventQueue)
		{
			logger.info("getting event queue for this type failed");	
			return false;
		}

		return doEventThrottle(currentEventQueue, eid, publishEvent);
	}		
	
	private boolean doEventThrottle(ThrottleEventQueue eventQueue, int eid, PublishEventInfo publishEvent)
	{
		// Expiring first means a repeat that arrives after the window is stored as a fresh entry,
		// while the old entry's count is flushed out through notification.
		removeExpiredThrottleEvent(eventQueue);	
		
		for (ThrottleEventInfo eventInfo : eventQueue)
		{
			if(eventInfo.getEid() == eid)
			{
				// A match needs both the same eid and the platform-specific comparison against the
				// stored event detail. The first entry that satisfies both wins.
				boolean result = CallHomePlatformEventThrottle.doChPfEventThrottle(publishEvent, eventInfo.getEventDetail());
				if(result)
				{
					updateThrottleEventToLatest(eventInfo);
					return true;
				}
			}
		}
		
		saveThrottleEvent(eventQueue, eid, publishEvent);
		return false;
	}
	
	private void updateThrottleEventToLatest(ThrottleEventInfo eventInfo)
	{
		// Example: with the default interval, an event at t=1000 times out at 301000. A repeat at
		// t=200000 makes the count 1 and the timeout 500000.
		eventInfo.setThrottleCount(eventInfo.getThrottleCount()+1);
		long curTime = System.currentTimeMillis();
		eventInfo.setLastTriggerTime(curTime);
		eventInfo.setTimeoutTime(curTime + timeoutInterval);
	}	

	private ThrottleEventQueue getEventQueue(String eventType)
	{
		Map<String,ThrottleEventQueue> throttleMap = getThrottleQueueMap();
		ThrottleEventQueue eventQueue = throttleMap.get(eventType);
		if(null == eventQueue )
		{
			eventQueue = new ThrottleEventQueue(maxQueueSize);
			throttleMap.put(eventType, eventQueue);
		}		
		
		return eventQueue;
	}

	private void removeExpiredThrottleEvent(ThrottleEventQueue eventQueue)
	{
		long curTime = System.currentTimeMillis();
		// Iterates over a copy, since expired entries are removed from the queue itself.
		for (ThrottleEventInfo eventInfo : new ArrayList<ThrottleEventInfo>(eventQueue))
		{
			// The comparison is strict, so an entry whose timeout equals the current time survives
			// until the next check.
			if(eventInfo.getTimeoutTime() < curTime)
			{
				logger.info("remove expired event : eid = " + eventInfo.getEid());
				removeThrottleEvent(eventQueue, eventInfo);
			}			
		}	
	}
	
	private void removeThrottleEvent(ThrottleEventQueue eventQueue, ThrottleEventInfo eventInfo)
	{
		throttleEventList.add(eventInfo);
		eventQueue.remove(eventInfo);
		// Entries that never absorbed a repeat (count 0) are dropped silently. The event itself
		// was already passed through when it first arrived.
		if(eventInfo.getThrottleCount()> 0)
		{
			notifyRemoveThrottleEvent(eventInfo);
		}
	}
	
	private void notifyRemoveThrottleEvent(ThrottleEventInfo eventInfo)
	{	
		logger.info("*****notify event: eid = " + eventInfo.getEid() + " and throttle count = " + eventInfo.getThrottleCount());		

		PublishEventInfo publishEvent = eventInfo.getEventDetail();
		// The count is written onto the stored first occurrence, so the re-published event is that
		// original one with the total number of suppressed repeats.
		publishEvent.setThrottleCount(eventInfo.getThrottleCount());
		
		EventManager.EmRegEvent currentEmRegEvent = null;
		int eid = eventInfo.getEid();		
		EventManager eventManager= EventManager.getInstance();

		// There is no break, so when several registrations share the eid, the last one in the list
		// is used.
		for(EventManager.EmRegEvent emRegEvent: eventManager.getEmRegEventList())
		{
			if(emRegEvent.reg_eid == eid)
			{
				currentEmRegEvent = emRegEvent;
			}
		}
		
		if(null != currentEmRegEvent)
		{
			HandleEventThread handleThread = new HandleEventThread(currentEmRegEvent, publishEvent);
			eventManager.getExecutor().execute(handleThread);
		}
		else
		{
			logger.info("emRegEvent is null===");
		}
	}
	
	private void removeOldestThrottleEvent(ThrottleEventQueue eventQueue)
	{
		// The earliest timeout belongs to the entry triggered least recently, since each timeout
		// is its last trigger plus the interval. An evicted entry is also notified if it has
		// repeats.
		ThrottleEventInfo oldestEvent = eventQueue.get(0);
		for (ThrottleEventInfo eventInfo : eventQueue)
		{
			if(eventInfo.getTimeoutTime() < oldestEvent.getTimeoutTime())
			{
				oldestEvent = eventInfo;
			}			
		}	
		
		if(null != oldestEvent)
		{
			logger.info("remove oldest event: eid = " + oldestEvent.getEid());
			removeThrottleEvent(eventQueue, oldestEvent);
		}
	}
	
	private void saveThrottleEventInQueue(ThrottleEventQueue eventQueue, ThrottleEventInfo eventInfo)
	{
		if(eventQueue.isFull())
		{
			// Eviction happens before the add so the queue never goes past its capacity.
			removeOldestThrottleEvent(eventQueue);
		}
		
		eventQueue.add(eventInfo);
	}
	
	private void saveThrottleEvent(ThrottleEventQueue eventQueue, int eid, PublishEventInfo publishEvent)
	{
		ThrottleEventInfo eventInfo = new ThrottleEventInfo(); 
		eventInfo.setEventDetail(publishEvent);
		eventInfo.setEid(eid);
		eventInfo.setThrottleCount(0);
		
		long curTime = System.currentTimeMillis();
		eventInfo.setTimeoutTime(curTime + timeoutInterval);
		eventInfo.setLastTriggerTime(curTime);
		eventInfo.setFirstTriggerTime(curTime);	
			
		saveThrottleEventInQueue(eventQueue, eventInfo );
	}
		
	//for Timer check
	public void chEmHandleEventThrottleTimer()	{
		ThrottleEventQueue currentQueue;
		
		// The key-set iterator of ConcurrentHashMap is weakly consistent, so queues added by
		// concurrent callers during the sweep do not make it throw.
		Iterator<String> iterator= throttleQueueMap.keySet().iterator();
		while(iterator.hasNext()){
			currentQueue = throttleQueueMap.get(iterator.next());
			removeExpiredThrottleEvent(currentQueue);
			
		}
	};


	
	public void chEmInitEventThrottle(boolean enable, int maxQueueSize) {

		// The enable flag lives in the global config, so chEmEventThrottle reads it on every call.
		// The size applies only to queues created after this call.
		GlobalConfigHandler.getInstance().getGlobalConfigInfo().setEventThrottleOn(enable);		
		this.maxQueueSize = maxQueueSize;//Event Queue Size
		
		logger.info("init Event Throttle :" + (enable?"enabled,":"disabled,") + " maxQueueSize=" + maxQueueSize);
	}

}
