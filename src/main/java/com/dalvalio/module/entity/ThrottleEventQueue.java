/*
 * A linked list of throttle events kept in eid order by re-sorting after add. Its capacity is only
 * reported by isFull, so callers check it themselves.
 */
package com.dalvalio.module.entity;

import java.util.Collections;
import java.util.LinkedList;

public class ThrottleEventQueue extends LinkedList<ThrottleEventInfo>{

	private int maxSize;

	public ThrottleEventQueue(int maxSize) {
		super();
		this.maxSize=maxSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	
	/**
	 * Sort list by eid in ascending order
	 * 
	 * @param throttleEventQueue
	 */
	public static void sortByEid(ThrottleEventQueue throttleEventQueue) {
		if (null == throttleEventQueue || throttleEventQueue.size() == 0) {
			return;
		}
		Collections.sort(throttleEventQueue);
	}
	public boolean isFull(){
		// This is true once the size reaches maxSize, as with 5 items when maxSize is 5, and
		// always true when maxSize is 0.
		return super.size()>=maxSize;
	}
	@Override
	public boolean add(ThrottleEventInfo eventInfo) {
		boolean result=super.add(eventInfo);
		if(result){
			// The full sort moves the newly appended item from the tail to its eid position.
			sortByEid(this);
		}
		return result;
	}
	
	
}
