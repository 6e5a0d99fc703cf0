/*
 * Immutable holder for the TAC profile template: a name, a message format, a transport flag for
 * email and one for HTTP, and the address and URL lists those transports use. All values are fixed
 * by the constructor and read back through getters, and the class has no setters.
 */
package com.dalvalio.entity;

import java.util.List;

/**
 * The TAC profile template the platform supplies; init copies it into the default TAC profile.
 */
public class ProfileInfo {
    private String profileName;
    private CallHomeMessageFormat msgFormat;
    private boolean emailTransportFlg;
    private boolean httpTransportFlg;
    /**
     * Both lists are stored as passed, without copying, so later changes the caller makes to them
     * show through the getters.
     */
    private List<String> emailAddrlist;
    private List<String> httpURLlist;

    public ProfileInfo(String profileName, CallHomeMessageFormat msgFormat, boolean emailTransportFlg,
            boolean httpTransportFlg, List<String> emailAddrlist, List<String> httpURLlist) {
        this.profileName = profileName;
        this.msgFormat = msgFormat;
        this.emailTransportFlg = emailTransportFlg;
        this.httpTransportFlg = httpTransportFlg;
        this.emailAddrlist = emailAddrlist;
        this.httpURLlist = httpURLlist;
    }

    public String getProfileName() {
        return profileName;
    }

    public CallHomeMessageFormat getMsgFormat() {
        return msgFormat;
    }

    public boolean isEmailTransportFlg() {
        return emailTransportFlg;
    }

    public boolean isHttpTransportFlg() {
        return httpTransportFlg;
    }

    public List<String> getEmailAddrlist() {
        return emailAddrlist;
    }

    public List<String> getHttpURLlist() {
        return httpURLlist;
    }
}
