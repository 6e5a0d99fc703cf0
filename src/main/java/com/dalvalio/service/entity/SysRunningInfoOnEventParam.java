package com.dalvalio.service.entity;

import com.dalvalio.constant.Constants;

/**
 * A running-information request: read a file or run a command, with its parameter.
 */
public class SysRunningInfoOnEventParam {
    private Constants.SysRunningInfoActionType actionType;
    private String parameter;

    public void setActionType(Constants.SysRunningInfoActionType actionType) {
        this.actionType = actionType;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
