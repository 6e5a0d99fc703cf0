package com.dalvalio.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * An event group (alert group) the platform supports: profiles subscribe to it by type and
 * subtype, and its actions fill the attachments of each message sent for it.
 */
public class EventGroupInfo {
    private String group_type;
    private String group_subtype;
    private boolean allow_anonymous;
    private List<EventActionInfo> actions;

    /**
     * A null action list is kept as an empty one, since senders iterate it directly.
     */
    public EventGroupInfo(String group_type, String group_subtype, boolean allow_anonymous, List<EventActionInfo> actions) {
        this.group_type = group_type;
        this.group_subtype = group_subtype;
        this.allow_anonymous = allow_anonymous;
        this.actions = actions == null ? new ArrayList<EventActionInfo>() : actions;
    }

    public String getGroup_type() {
        return group_type;
    }

    public String getGroup_subtype() {
        return group_subtype;
    }

    public boolean isAllow_anonymous() {
        return allow_anonymous;
    }

    public List<EventActionInfo> getActions() {
        return actions;
    }
}
