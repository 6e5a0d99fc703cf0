package com.dalvalio.entity;

import java.util.List;

/**
 * What the platform hands in at init: the TAC profile template and the event groups it supports.
 */
public class SystemDependentConfigInfo {
    private ProfileInfo tacProfileInfo;
    private List<EventGroupInfo> supportedEventDetaillist;

    public SystemDependentConfigInfo(ProfileInfo tacProfileInfo, List<EventGroupInfo> supportedEventDetaillist) {
        this.tacProfileInfo = tacProfileInfo;
        this.supportedEventDetaillist = supportedEventDetaillist;
    }

    public ProfileInfo getTacProfileInfo() {
        return tacProfileInfo;
    }

    public List<EventGroupInfo> getSupportedEventDetaillist() {
        return supportedEventDetaillist;
    }
}
