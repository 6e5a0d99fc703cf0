package com.dalvalio.entity;

/**
 * One action of an event group; the parameter is the command or file handed to the platform
 * collector and also names the attachment that holds its output.
 */
public class EventActionInfo {
    private EventActionType action_type;
    private String action_param;

    /**
     * The two flags are part of the platform's form of an action; nothing in the library reads
     * them.
     */
    public EventActionInfo(EventActionType action_type, boolean flag1, boolean flag2, String action_param) {
        this.action_type = action_type;
        this.action_param = action_param;
    }

    public EventActionType getAction_type() {
        return action_type;
    }

    public String getAction_param() {
        return action_param;
    }
}
