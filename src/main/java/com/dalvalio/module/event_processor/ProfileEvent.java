package com.dalvalio.module.event_processor;

import com.dalvalio.module.config_manager.ProfileConfigInfo;
import com.dalvalio.service.entity.RegisterEventInfo;

/**
 * Cloning copies the registration info but shares the profile object between copies.
 */
public class ProfileEvent implements Cloneable{

    /** Attach profile to the event.*/
    private ProfileConfigInfo profileInfo;

    /** Save the registration information for this event for a profile */
    private RegisterEventInfo registerEvent;

    /**
     * Save event id in the schedule-service to uniquely identify the event for
     *
     *  profile in the service.
     */
    private int eid;

    /** Is hidden? This is for test profile only.*/
    private boolean hidden;

    /**
     * Get  is hidden? This is for test profile only.
     * @return the hidden
     */
    public final boolean isHidden() {
        return hidden;
    }

    /**
     * Set  is hidden? This is for test profile only.
     * @param hidden the hidden to set
     */
    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Get  event id in the schedule-service to uniquely identify the event for
     *
     *  profile in the service.
     *
     * @return the eid
     */
    public final int getEid() {
        return eid;
    }

    /**
     * Set  event id in the schedule-service to uniquely identify the event for
     *
     *  profile in the service.
     *
     * @param eid the eid to set
     */
    public final void setEid(int eid) {
        this.eid = eid;
    }

    /**
     * Get  attach profile to the event.
     * @return the profileInfo
     */
    public final ProfileConfigInfo getProfileInfo() {
        return profileInfo;
    }

    /**
     * Set  attach profile to the event.
     * @param profileInfo the profileInfo to set
     */
    public final void setProfileInfo(ProfileConfigInfo profileInfo) {
        this.profileInfo = profileInfo;
    }

    /**
     * Get  save the registration information for this event for a profile
     * @return the registerEvent
     */
    public final RegisterEventInfo getRegisterEvent() {
        return registerEvent;
    }

    /**
     * Set  save the registration information for this event for a profile
     * @param registerEvent the registerEvent to set
     */
    public final void setRegisterEvent(RegisterEventInfo registerEvent) {
        this.registerEvent = registerEvent;
    }

    /**
     * Get name of the job in the scheduler service .
     * @return the job name
     */
    public String getJobName(){
        // The job name is the profile name followed directly by the registration's toString, with
        // no separator, so it is only as unique as that concatenation.
        StringBuilder sb = new StringBuilder();
        // Throws NullPointerException if the profile or the registration has not been set.
        sb.append(this.getProfileInfo().getProfileName()).append(this.getRegisterEvent().toString());
        return sb.toString();
    }

    /**
     *  Override the clone function to make a deep copy of the the object.
     */
    @Override
    public ProfileEvent clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so eid, hidden and the profile reference are copied
        // as they stand.
        ProfileEvent cloneObj = (ProfileEvent)super.clone();
        // A null registration stays null in the copy; otherwise the copy gets its own clone, so
        // changing it does not affect this object.
        if(this.getRegisterEvent() != null)
            cloneObj.setRegisterEvent(this.getRegisterEvent().clone());
        return cloneObj;
    }
}
