package com.dalvalio.module.event_processor;

import com.dalvalio.module.config_manager.ProfileConfigInfo;
import com.dalvalio.service.entity.SupportFeatureConfigInfo;

/**
 * Registration stub: both paths do nothing and every call reports success.
 */
public class DefaultEventRegister implements IEventRegister{	

	/**
	 * Never assigned here, so createEvent throws NullPointerException unless it is set elsewhere.
	 */
	private SupportFeatureConfigInfo supportFeatureInfo;
	
	public DefaultEventRegister(){
		
	};
	//Event Register
	public boolean createEvent(EventRegisterInfo eventRegisterInfo, ProfileConfigInfo profileInfo)
	{
		// The filter-output flag chooses registration through the event engine.
		if(supportFeatureInfo.doesFilterOutputFlag())
		{ // register filtered events with event engine 
			createEventWithEventEngine(eventRegisterInfo);
		}
		else
		{
			createEventWithoutEventEngine(eventRegisterInfo);
		}
		
		return true;
			
	}
	
	
	//Event Unregister
	public boolean unregisterEvent(EventRegisterInfo eventRegisterInfo, ProfileConfigInfo profileInfo)	{
		
		return true;
	}
	
	
	private boolean createEventWithEventEngine(EventRegisterInfo eventRegisterInfo)
	{
		return true;
	}
	
	private boolean createEventWithoutEventEngine(EventRegisterInfo eventRegisterInfo)
	{
		return true;
	}
	
	
}
