/*
 * Carries one throttled event: its published details, an eid, a timeout time, a throttle count and
 * the first and last trigger times, all as plain mutable values. Instances order by eid ascending,
 * and ThrottleEventQueue relies on that order when it re-sorts after an add.
 */
package com.dalvalio.module.entity;

import com.dalvalio.entity.PublishEventInfo;

public class ThrottleEventInfo implements Comparable<ThrottleEventInfo>{

	private PublishEventInfo eventDetail;
	private int eid;
	private long timeoutTime;
	private int throttleCount=0;
	private long firstTriggerTime;
	private long lastTriggerTime;
	
	public PublishEventInfo getEventDetail() {
		return eventDetail;
	}
	public long getTimeoutTime() {
		return timeoutTime;
	}
	public void setTimeoutTime(long timeoutTime) {
		this.timeoutTime = timeoutTime;
	}
	public void setEventDetail(PublishEventInfo eventDetail) {
		this.eventDetail = eventDetail;
	}
	public int getEid() {
		return eid;
	}
	public void setEid(int eid) {
		this.eid = eid;
	}
	public int getThrottleCount() {
		return throttleCount;
	}
	public void setThrottleCount(int throttleCount) {
		this.throttleCount = throttleCount;
	}
	public long getFirstTriggerTime() {
		return firstTriggerTime;
	}
	public void setFirstTriggerTime(long firstTriggerTime) {
		this.firstTriggerTime = firstTriggerTime;
	}
	public long getLastTriggerTime() {
		return lastTriggerTime;
	}
	public void setLastTriggerTime(long lastTriggerTime) {
		this.lastTriggerTime = lastTriggerTime;
	}
	@Override
	public int compareTo(ThrottleEventInfo o) {
		// Subtraction gives a negative, zero or positive result: an eid of 3 against 7 yields -4,
		// so 3 sorts first, and equal eids compare as zero.
		return this.eid-o.getEid();
	}
	
}
