package com.dalvalio.entity;

/**
 * What the platform collector runs for an event group: a command or a file read, whose output
 * becomes one attachment, or a list of running-info entries, one attachment each.
 */
public enum EventActionType {
    CH_EVENT_ACTION_TYPE_CMD,
    CH_EVENT_ACTION_TYPE_FILE,
    CH_EVENT_ACTION_TYPE_RUNNING_INFO_LIST
}
