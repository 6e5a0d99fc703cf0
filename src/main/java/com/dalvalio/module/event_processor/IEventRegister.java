package com.dalvalio.module.event_processor;

import com.dalvalio.module.config_manager.ProfileConfigInfo;

/**
 * Interface class for registering/unregistering event for specifc event group.
 *
 */
public interface IEventRegister
{
    /**
     * Function to register/create an event.
     *
     * @param eventRegisterInfo - event info of the specified event group to be registered by one profile.
     * @param profileInfo - the profile registering the event
     *
     * @return true on success, false otherwise
     */
    boolean createEvent(EventRegisterInfo eventRegisterInfo, ProfileConfigInfo profileInfo);

    /**
     * Function to unregister an event.
     *
     * @param eventRegisterInfo - event info of the specified event group to unregister by one profile.
     * @param profileInfo - the profile unregistering the event
     *
     * @return true on success, false otherwise
     */
    boolean unregisterEvent(EventRegisterInfo eventRegisterInfo,ProfileConfigInfo profileInfo);

}
