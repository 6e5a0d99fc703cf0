/*
 * Holds one call-home profile's settings in memory and maps them to XML through JAXB field access.
 * Every field without @XmlTransient is written as is, including subEvents, while saved
 * subscriptions, profile events and statistics are left out. The naming constructor calls
 * cleanupInfoList to create working lists. saveRegisterInfo turns subEvents into
 * SubscribeEventInfo records for storage. clone pairs super.clone with cloneEntityList so the copy
 * gets its own lists and element clones, while copy builds a lighter copy through the constructor.
 */
package com.dalvalio.module.config_manager;

import com.dalvalio.entity.CallHomeMessageFormat;
import com.dalvalio.module.event_processor.ProfileEvent;
import com.dalvalio.module.event_processor.SubscribeEventInfo;
import com.dalvalio.service.entity.RegisterEventInfo;
import com.dalvalio.service.entity.StatisticEntity;
import com.dalvalio.util.PDConstants;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is to hold every Profile data locally
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ProfileConfigInfo implements Cloneable {

    /**
     * Set by the naming constructor or setProfileName; the no-argument constructor leaves it null,
     * and toString then prints "null".
     */
    private String                       profileName;

    // The profile is enabled or not
    private boolean                      enableFlg              = true;

    // This flag is to indicate this profile is used for TAC or not, the TAC
    // can't be customized
    private boolean                      is_tac_profile         = false;
    // This indicate the max msg size this profile can transport
    private int                          msgSizeLimit           = 3145728;
    // The format of the Message send out
    private CallHomeMessageFormat        msgFormat              = CallHomeMessageFormat.CH_MSG_FORMAT_XML;

    // The transport method
    private boolean                      emailTransportFlg      = true;
    /**
     * Email is on and HTTP off by default; these flags are stored separately from whether
     * emailAddrList or httpURLList holds any entry.
     */
    private boolean                      httpTransportFlg       = false;

    // flag indicate whether reporting to smart license
    private boolean                      reportingSLFlag        = false;

    // The value for the reporting data
    private int                          reportData             =
                                                                    PDConstants.CallHomeProfileReportData.CH_PROFILE_REPORT_DATA_SCH
                                                                            .getValue();

    // boolean whether use the anonymous transport method
    private boolean                      anonymous              = false;

    // At least one transport info is needed, either email address or http
    // address
    private List<String>                 emailAddrList;
    /**
     * These two lists are null after the no-argument constructor (and after JAXB reads a profile
     * saved with an empty list) until cleanupInfoList runs; the getters, which the adds and removes
     * go through, fill in an empty list lazily.
     */
    private List<String>                 httpURLList;

    // The event list the profile subscibes

    @XmlTransient
    private List<SubscribeEventInfo>     saveSubEvents;

    /**
     * Unlike the annotated lists, subEvents is written to XML; saveRegisterInfo reads from it, and
     * cleanupInfoList(true) leaves it untouched, so a TAC profile set up without a prior list
     * keeps it null.
     */
    private List<RegisterEventInfo>      subEvents;

    /**
     * Not written to XML; each ProfileEvent here links back to its owning profile, and
     * cloneEntityList re-points that link at the clone.
     */
    @XmlTransient
    private List<ProfileEvent>           profileEventList;

    /**
     * StatisticsMgr.updateProfileStatis appends per-profile counters here, so it must be a
     * non-null mutable list before statistics are counted; cleanupInfoList and resetList set a
     * fresh empty one.
     */
    @XmlTransient
    private List<StatisticEntity>        statisInfoList;

    public List<ProfileEvent> getProfileEventList() {
        return profileEventList;
    }

    public void setProfileEventList(List<ProfileEvent> profileEventList) {
        this.profileEventList = profileEventList;
    }

    @Override
    public String toString() {
        // Shows only name, enable flag, format, both transport flags and both address lists, each
        // ending in CRLF; fields are read directly instead of through the lazy getters, so a null
        // list prints as "null".
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("Profile Name:").append(profileName).append("\r\n");
        strBuilder.append("enable status:").append(enableFlg).append("\r\n");
        strBuilder.append("msg format is :").append(msgFormat).append("\r\n");
        strBuilder.append("email Transport Flg :").append(emailTransportFlg)
                .append("\r\n");
        strBuilder.append("http Transport Flg:").append(httpTransportFlg)
                .append("\r\n");
        strBuilder.append("emailAddrList :").append(emailAddrList)
                .append("\r\n");
        strBuilder.append("httpURLList :").append(httpURLList).append("\r\n");

        return strBuilder.toString();
    }

    /**
     * Creates no lists; JAXB uses this constructor and then fills fields directly.
     */
    public ProfileConfigInfo() {
    }

    /**
     * Example: new ProfileConfigInfo("p1") has empty address, statistics, subEvents and profile
     * event lists, while saveSubEvents stays null until saveRegisterInfo runs.
     */
    public ProfileConfigInfo(String profileNameParam) {
        profileName = profileNameParam;
        cleanupInfoList(false);
    }

    /**
     * This method is to create some internal structure
     */
    public void cleanupInfoList(boolean isTacProfile) {
        // Replaces the lists rather than clearing them, so code still holding the old list objects
        // keeps their old contents.
        emailAddrList = new ArrayList<String>();
        httpURLList = new ArrayList<String>();
        statisInfoList = new ArrayList<StatisticEntity>();
        // With isTacProfile true, subEvents and profileEventList keep whatever they held, so a TAC
        // profile's subscriptions survive this call.
        if (!isTacProfile) {
            subEvents = new ArrayList<RegisterEventInfo>();
            profileEventList = new ArrayList<ProfileEvent>();
        }
    }

    /**
     * Drops only the runtime lists (profile events and statistics); addresses, subEvents and
     * saveSubEvents are kept.
     */
    public void resetList() {
        profileEventList = new ArrayList<ProfileEvent>();
        statisInfoList = new ArrayList<StatisticEntity>();
    }

    public void addEmailAddr(String emailAddr) {
        // Stores and compares in lower case, so adding "ADMIN" and then "admin" keeps one entry;
        // the getter call creates the list if needed, which lets the add use the field directly. A
        // null argument throws NullPointerException.
        if (getEmailAddrList().indexOf(emailAddr.toLowerCase()) < 0) {
            emailAddrList.add(emailAddr.toLowerCase());
        }
    }

    public void addHttpAddr(String httpAddr) {
        // StringUtils.isEmpty is true for both null and "", so neither is added.
        if (StringUtils.isEmpty(httpAddr)) {
            return;
        }

        // Trimmed before the duplicate check, so " a " and "a" count as the same URL; unlike email
        // addresses, case is kept.
        String formatHttpAddr = StringUtils.trim(httpAddr);
        if (getHttpURLList().indexOf(formatHttpAddr) < 0) {
            httpURLList.add(formatHttpAddr);
        }
    }

    public void removeEmailAddr(String emailAddr) {
        // Lower-cases the argument as addEmailAddr does, so removal ignores case; one remove is
        // enough because adds never store duplicates.
        int index = getEmailAddrList().indexOf(emailAddr.toLowerCase());
        if (index >= 0) {
            emailAddrList.remove(index);
        }
    }

    public void removeHttpAddr(String httpAddr) {
        // The argument is matched exactly, with no trimming or case change, against the trimmed
        // strings addHttpAddr stores.
        int index = getHttpURLList().indexOf(httpAddr);
        if (index >= 0) {
            httpURLList.remove(index);
        }
    }

    public void removeAllEmailAddr() {
        // Swaps in a new empty list rather than clearing, so a list passed in earlier through
        // setEmailAddrList keeps its entries.
        emailAddrList = new ArrayList<String>();
    }

    public void removeAllHttpAddr() {
        httpURLList = new ArrayList<String>();
    }

    /**
     * @return the profileName
     */
    public String getProfileName() {
        return profileName;
    }

    public boolean isEnableFlg() {
        return enableFlg;
    }

    public void setEnableFlg(boolean enableFlg) {
        this.enableFlg = enableFlg;
    }

    /**
     * @return the msgFormat
     */
    public CallHomeMessageFormat getMsgFormat() {
        return msgFormat;
    }

    /**
     * @param msgFormat
     *            the msgFormat to set
     */
    public void setMsgFormat(CallHomeMessageFormat msgFormat) {
        this.msgFormat = msgFormat;
    }

    /**
     * @return the emailTransportFlg
     */
    public boolean isEmailTransportFlg() {
        return emailTransportFlg;
    }

    /**
     * @param emailTransportFlg
     *            the emailTransportFlg to set
     */
    public void setEmailTransportFlg(boolean emailTransportFlg) {
        this.emailTransportFlg = emailTransportFlg;
    }

    /**
     * @return the httpTransportFlg
     */
    public boolean isHttpTransportFlg() {
        return httpTransportFlg;
    }

    /**
     * @param httpTransportFlg
     *            the httpTransportFlg to set
     */
    public void setHttpTransportFlg(boolean httpTransportFlg) {
        this.httpTransportFlg = httpTransportFlg;
    }

    /**
     * @return the emailAddrList
     */
    public List<String> getEmailAddrList() {
        if (emailAddrList == null) {
            emailAddrList = new ArrayList<String>();
        }
        return emailAddrList;
    }

    /**
     * @param emailAddrList
     *            the emailAddrList to set
     */
    public void setEmailAddrList(List<String> emailAddrList) {
        // A null argument is ignored and the current list kept; a non-null list is stored by
        // reference, so later adds and removes also change the caller's list.
        if (emailAddrList != null) {
            this.emailAddrList = emailAddrList;
        }
    }

    /**
     * @return the httpURLList
     */
    public List<String> getHttpURLList() {
        if (httpURLList == null) {
            httpURLList = new ArrayList<String>();
        }
        return httpURLList;
    }

    /**
     * @param httpURLList
     *            the httpURLList to set
     */
    public void setHttpURLList(List<String> httpURLList) {
        // Same rule as setEmailAddrList: null keeps the current list, and anything else is stored
        // by reference.
        if (httpURLList != null) {
            this.httpURLList = httpURLList;
        }
    }

    public final boolean isIs_tac_profile() {
        return is_tac_profile;
    }

    public final void setIs_tac_profile(boolean is_tac_profile) {
        this.is_tac_profile = is_tac_profile;
    }

    public List<StatisticEntity> getStatisInfoList() {
        return statisInfoList;
    }

    public void setStatisInfoList(List<StatisticEntity> statisInfoList) {
        this.statisInfoList = statisInfoList;
    }

    public final boolean isAnonymous() {
        return anonymous;
    }

    public final void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public final List<RegisterEventInfo> getSubEvents() {
        return subEvents;
    }

    public final void setSubEvents(List<RegisterEventInfo> subEvents) {
        this.subEvents = subEvents;
    }

    public List<SubscribeEventInfo> getSaveSubEvents() {
        return saveSubEvents;
    }

    public void setSaveSubEvents(List<SubscribeEventInfo> saveSubEvents) {
        this.saveSubEvents = saveSubEvents;
    }

    // save the register info to database entity before save to database
    public void saveRegisterInfo() {
        // Rebuilds saveSubEvents from scratch on every call, one record per subEvents entry in the
        // same order; subEvents must be non-null, so it needs cleanupInfoList(false), XML data or
        // setSubEvents first.
        saveSubEvents = new ArrayList<SubscribeEventInfo>();
        SubscribeEventInfo subEventInfo = null;
        for (RegisterEventInfo registerInfo : subEvents) {
            subEventInfo = new SubscribeEventInfo();
            subEventInfo.setSpec_type(registerInfo.getSpec_type());
            subEventInfo.setSpec_subtype(registerInfo.getSpec_subtype());
            // Severity is stored as its numeric getValue(); a null severity leaves the new
            // record's severity at its default.
            if (registerInfo.getSeverity() != null) {
                subEventInfo.setSeverity(registerInfo.getSeverity().getValue());
            }
            subEventInfo.setSubscribed_type(registerInfo.getSubscribed_type());
            subEventInfo.setEvent_param(registerInfo.getEvent_param());
            subEventInfo.setExpand_part(registerInfo.getExpand_part());
            saveSubEvents.add(subEventInfo);

        }

    }

    /**
     * @return the msgSizeLimit
     */
    public int getMsgSizeLimit() {
        return msgSizeLimit;
    }

    /**
     * @param msgSizeLimit
     *            the msgSizeLimit to set
     */
    public void setMsgSizeLimit(int msgSizeLimit) {
        this.msgSizeLimit = msgSizeLimit;
    }

    /**
     * @return the reportingSLFlag
     */
    public boolean isReportingSLFlag() {
        return reportingSLFlag;
    }

    /**
     * @param reportingSLFlag
     *            the reportingSLFlag to set
     */
    public void setReportingSLFlag(boolean reportingSLFlag) {
        this.reportingSLFlag = reportingSLFlag;
    }

    /**
     * @param profileName
     *            the profileName to set
     */
    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    /**
     * @return the reportData
     */
    public int getReportData() {
        return reportData;
    }

    /**
     * @param reportData
     *            the reportData to set
     */
    public void setReportData(int reportData) {
        this.reportData = reportData;
    }

    public ProfileConfigInfo copy() {
        // Going through the naming constructor gives the copy fresh empty lists. It then takes the
        // enable and TAC flags, format, both transport flags, report data and new address lists
        // sharing the same strings. Statistics, events and subEvents stay empty, and saveSubEvents
        // stays null.
        ProfileConfigInfo cloneEntity =
                new ProfileConfigInfo(this.getProfileName());
        cloneEntity.setEnableFlg(this.isEnableFlg());
        cloneEntity.setIs_tac_profile(this.isIs_tac_profile());
        cloneEntity.setMsgFormat(this.getMsgFormat());
        cloneEntity.setEmailTransportFlg(this.isEmailTransportFlg());
        cloneEntity.setHttpTransportFlg(this.isHttpTransportFlg());
        cloneEntity.setReportData(this.getReportData());
        cloneEntity.setEmailAddrList(this.cloneList(this.getEmailAddrList()));
        cloneEntity.setHttpURLList(this.cloneList(this.getHttpURLList()));
        return cloneEntity;
    }

    public void cloneEntityList(ProfileConfigInfo cloneEntity)
            throws CloneNotSupportedException {

        // Each list is cloned only when the source has one; otherwise the target's field is left
        // as it was, which after super.clone is the same null.
        if (this.getSaveSubEvents() != null) {
            List<SubscribeEventInfo> cloneSaveSubEvents =
                    new ArrayList<SubscribeEventInfo>();
            for (SubscribeEventInfo tmpEntity : this.getSaveSubEvents()) {
                cloneSaveSubEvents.add(tmpEntity.clone());
            }
            cloneEntity.setSaveSubEvents(cloneSaveSubEvents);

        }
        if (this.getSubEvents() != null) {
            List<RegisterEventInfo> cloneSubEvents =
                    new ArrayList<RegisterEventInfo>();
            for (RegisterEventInfo tmpEntity : this.getSubEvents()) {

                cloneSubEvents.add(tmpEntity.clone());
            }
            cloneEntity.setSubEvents(cloneSubEvents);

        }
        if (this.getProfileEventList() != null) {
            List<ProfileEvent> cloneProfileEventList =
                    new ArrayList<ProfileEvent>();
            ProfileEvent cloneProfileEvent = null;
            for (ProfileEvent tmpEntity : this.getProfileEventList()) {
                cloneProfileEvent = tmpEntity.clone();
                // Points each cloned event at the new profile, so events in the copy do not refer
                // back to this one.
                cloneProfileEvent.setProfileInfo(cloneEntity);
                cloneProfileEventList.add(cloneProfileEvent);
            }
            cloneEntity.setProfileEventList(cloneProfileEventList);
        }

        if (this.getStatisInfoList() != null) {
            List<StatisticEntity> cloneStatisInfoList =
                    new ArrayList<StatisticEntity>();
            for (StatisticEntity tmpEntity : this.getStatisInfoList()) {
                cloneStatisInfoList.add(tmpEntity.clone());
            }
            cloneEntity.setStatisInfoList(cloneStatisInfoList);
        }

    }

    @Override
    public ProfileConfigInfo clone() throws CloneNotSupportedException {
        // super.clone copies every field, so all lists would be shared; the next lines give the
        // clone its own address lists and, through cloneEntityList, element-by-element clones of
        // the other four lists.
        ProfileConfigInfo cloneEntity = (ProfileConfigInfo) super.clone();
        cloneEntity.setProfileName(this.getProfileName());
        cloneEntity.setEmailAddrList(this.cloneList(this.getEmailAddrList()));
        cloneEntity.setHttpURLList(this.cloneList(this.getHttpURLList()));
        this.cloneEntityList(cloneEntity);
        return cloneEntity;
    }

    /**
     * Makes a shallow copy into a new ArrayList; srcList must not be null, and callers meet this
     * by passing the lazy getters' results.
     */
    public List<String> cloneList(List<String> srcList) {
        List<String> cloneList = new ArrayList<String>();
        for (String tmpStr : srcList) {
            cloneList.add(tmpStr);
        }
        return cloneList;
    }

}
