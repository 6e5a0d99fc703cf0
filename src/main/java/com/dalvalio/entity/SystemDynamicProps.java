package com.dalvalio.entity;

/**
 * Platform properties that may change while the service runs.
 */
public class SystemDynamicProps {
    private String hostName;

    public SystemDynamicProps(String hostName) {
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }
}
