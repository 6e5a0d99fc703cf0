/*
 * Mutable holder for the data needed to register one event: a type and subtype code, a severity, a
 * pattern string and an XML buffer. It is the argument type of IEventRegister's createEvent and
 * unregisterEvent. Setters store values without validation, so unset shorts read as 0 and unset
 * references as null.
 */
package com.dalvalio.module.event_processor;

import com.dalvalio.constant.Constants;

/**
 * EventRegisterInfo.java - event information need to be registered for one event.
 *
 */
public class EventRegisterInfo {
    private short               eventType;
    private short               eventSubtype;
    private Constants.EventSeverityType   severity;

    /**
     * Both strings are kept exactly as set; a getter returns null if its setter was never called.
     */
    private String              eventPattern;
    private String              eventXMLBuffer;

    public short getEventType()
    {
        return eventType;
    }

    public void setEventType(short eventType)
    {
        this.eventType = eventType;
    }

    public short getEventSubtype()
    {
        return eventSubtype;
    }

    public void setEventSubtype(short eventSubtype)
    {
        this.eventSubtype = eventSubtype;
    }

    public String getEventPattern()
    {
        return eventPattern;
    }

    public void setEventPattern(String eventPattern)
    {
        this.eventPattern = eventPattern;
    }

    public String getEventXMLBuffer()
    {
        return eventXMLBuffer;
    }

    public void setEventXMLBuffer(String eventXMLBuffer)
    {
        this.eventXMLBuffer = eventXMLBuffer;
    }
    public Constants.EventSeverityType getSeverity() {
        return severity;
    }
    public void setSeverity(Constants.EventSeverityType severity) {
        this.severity = severity;
    }
 }
