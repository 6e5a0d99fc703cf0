/*
 * Holds the details of one event notification as plain mutable fields, each with a getter and a
 * setter that do no checks or conversion, so every field stays null, or 0 for the index, until its
 * setter is called.
 */
package com.dalvalio.module.event_processor;

import com.dalvalio.constant.Constants;

import java.util.Date;

/**
 * event message details for callhome instance
 *
 */
public class EventNotificationInfo {
    private String eventType;
    private String eventSubtype;
    /**
     * A primitive int, so it reads as 0 rather than null when never set, and callers cannot tell
     * an unset index from a real 0.
     */
    private int registeredEventIndex;
    private String eventName;
    private Constants.EventSeverityType eventSeverity;
    private Date eventPubTime;
    private String eventPublishXmlBuffer;
    private String eventDescription;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventSubtype() {
        return eventSubtype;
    }

    public void setEventSubtype(String eventSubtype) {
        this.eventSubtype = eventSubtype;
    }

    public int getRegisteredEventIndex() {
        return registeredEventIndex;
    }

    public void setRegisteredEventIndex(int registeredEventIndex) {
        this.registeredEventIndex = registeredEventIndex;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventPublishXmlBuffer() {
        return eventPublishXmlBuffer;
    }

    public void setEventPublishXmlBuffer(String eventPublishXmlBuffer) {
        this.eventPublishXmlBuffer = eventPublishXmlBuffer;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public Constants.EventSeverityType getEventSeverity() {
        return eventSeverity;
    }

    public void setEventSeverity(Constants.EventSeverityType eventSeverity) {
        this.eventSeverity = eventSeverity;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes the time
     * held here.
     */
    public Date getEventPubTime() {
        return eventPubTime;
    }

    /**
     * Keeps the caller's Date reference rather than a copy, so later changes to that Date by the
     * caller show through here.
     */
    public void setEventPubTime(Date eventPubTime) {
        this.eventPubTime = eventPubTime;
    }
}
