package com.dalvalio.entity;

import com.dalvalio.constant.CallHomeEventSeverity;

import java.util.Arrays;

/**
 * An event the platform publishes. Its type and subtype select the subscriptions it matches, its
 * parameters go to the platform collector, and expand_part carries the eid of a cron pulse or the
 * profile name of a test event.
 */
public class PublishEventInfo implements Cloneable {
    private String publishType;
    private String publishSubtype;
    private CallHomeEventSeverity severity;
    private TimeSpec publish_time;
    private String eventDesc;
    private String expand_part = "";
    private String[] parameters;
    private int throttleCount;

    public PublishEventInfo() {
    }

    /**
     * The source argument is part of the publisher's form of an event; nothing in the library
     * reads it.
     */
    public PublishEventInfo(String publishType, String publishSubtype, CallHomeEventSeverity severity,
            TimeSpec publish_time, String source, String eventDesc, String expand_part) {
        this.publishType = publishType;
        this.publishSubtype = publishSubtype;
        this.severity = severity;
        this.publish_time = publish_time;
        this.eventDesc = eventDesc;
        this.expand_part = expand_part;
    }

    /**
     * The queue keeps this copy, so the parameter array is copied too and later changes the
     * publisher makes to its array do not reach the queued event.
     */
    @Override
    public PublishEventInfo clone() {
        try {
            PublishEventInfo cloneObj = (PublishEventInfo) super.clone();
            if (parameters != null) {
                cloneObj.parameters = parameters.clone();
            }
            return cloneObj;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getPublishType() {
        return publishType;
    }

    public void setPublishType(String publishType) {
        this.publishType = publishType;
    }

    public String getPublishSubtype() {
        return publishSubtype;
    }

    public void setPublishSubtype(String publishSubtype) {
        this.publishSubtype = publishSubtype;
    }

    public CallHomeEventSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(CallHomeEventSeverity severity) {
        this.severity = severity;
    }

    public String[] getParameters() {
        return parameters;
    }

    public void setParameters(String[] parameters) {
        this.parameters = parameters;
    }

    public String getExpand_part() {
        return expand_part;
    }

    public void setExpand_part(String expand_part) {
        this.expand_part = expand_part;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public void setPublish_time(TimeSpec publish_time) {
        this.publish_time = publish_time;
    }

    /**
     * Set when a throttled event is finally sent: how many repeats were held back.
     */
    public void setThrottleCount(int throttleCount) {
        this.throttleCount = throttleCount;
    }

    @Override
    public String toString() {
        return "PublishEventInfo [publishType=" + publishType + ", publishSubtype=" + publishSubtype
                + ", severity=" + severity + ", eventDesc=" + eventDesc + ", expand_part=" + expand_part
                + ", parameters=" + Arrays.toString(parameters) + ", throttleCount=" + throttleCount + "]";
    }
}
