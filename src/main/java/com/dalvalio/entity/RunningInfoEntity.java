package com.dalvalio.entity;

/**
 * One named piece of running information from the platform; it becomes one message attachment.
 */
public class RunningInfoEntity {
    private String name;
    private String value;

    public RunningInfoEntity(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
