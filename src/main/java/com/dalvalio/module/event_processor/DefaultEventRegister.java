package com.dalvalio.module.event_processor;

import com.dalvalio.module.config_manager.ProfileConfigInfo;
import com.dalvalio.service.entity.SupportFeatureConfigInfo;

/**
 * Registration stub: both paths do nothing and every call reports success.
 */
public class DefaultEventRegister implements IEventRegister{	

	/**
	 * Every feature flag starts off, so createEvent registers without the event engine.
	 */
	private SupportFeatureConfigInfo supportFeatureInfo = new SupportFeatureConfigInfo();
	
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
