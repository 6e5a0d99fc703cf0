/*
 * Holds the whole saved configuration as one XML document: a global config object and a map of
 * profile configs keyed by string, which ConfigInfoDataMgr marshals to a file and reads back
 * before applying.
 */
package com.dalvalio.module.data.storage;

import com.dalvalio.module.config_manager.GlobalConfigInfo;
import com.dalvalio.module.config_manager.ProfileConfigInfo;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With FIELD access, JAXB binds the private fields directly, so the getters and setters below play
 * no part in the XML mapping.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ConfigDataBean {
	private GlobalConfigInfo globalConfigInfo;
	
	/**
	 * This map can be null after unmarshalling, and loading rejects a null or empty map.
	 */
	private Map<String,ProfileConfigInfo> profileMap;

	public GlobalConfigInfo getGlobalConfigInfo() {
		return globalConfigInfo;
	}

	public void setGlobalConfigInfo(GlobalConfigInfo globalConfigInfo) {
		this.globalConfigInfo = globalConfigInfo;
	}

	public Map<String,ProfileConfigInfo> getProfileMap() {
		return profileMap;
	}

	public void setProfileMap(Map<String,ProfileConfigInfo> profileMap) {
		this.profileMap = profileMap;
	}
	
	

}
