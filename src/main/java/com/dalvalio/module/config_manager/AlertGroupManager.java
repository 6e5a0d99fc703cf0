/*
 * Alert group configuration validation that accepts any input, null included, always returning
 * true.
 */
package com.dalvalio.module.config_manager;

import com.dalvalio.module.entity.EventDetailInfo;

public class AlertGroupManager {
	public boolean validateAlertGroupConfigInfo(EventDetailInfo alertGroupConfigInfo){
		return true;
	}
}
