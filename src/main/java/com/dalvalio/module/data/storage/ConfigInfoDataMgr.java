package com.dalvalio.module.data.storage;

import com.dalvalio.exception.CallHomeException;
import com.dalvalio.module.config_manager.GlobalConfigHandler;
import com.dalvalio.module.config_manager.GlobalConfigInfo;
import com.dalvalio.module.config_manager.ProfileConfigInfo;
import com.dalvalio.module.config_manager.ProfileManager;
import com.dalvalio.module.event_processor.EventManager;
import com.dalvalio.service.entity.RegisterEventInfo;
import com.dalvalio.util.GCHImpersonateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves and loads the GCH config as one XML file; loadFlg and loadConfigLockObj are public so
 * other code can see or wait out a load in progress.
 */
public class ConfigInfoDataMgr {

	protected final static Logger commonLogger = LoggerFactory
			.getLogger("common_log");
	
	/**
	 * Set to true only during the swap-in phase of a load; it is volatile so other threads see the
	 * change without taking the lock.
	 */
	public volatile static boolean loadFlg=false; 
	public static Object loadConfigLockObj = new Object();

	/**
	 * Writes the live global config and profile map to the file, impersonating the configured user
	 * first when impersonation is enabled.
	 */
	public static void saveGCHConfigInfo(String xmlFilePath)
			throws CallHomeException {
		try {
			if (GCHImpersonateUtil.isImpersonateConfig()) {
				GCHImpersonateUtil.impersonate();
			}

			ConfigDataBean configDataBean = new ConfigDataBean();
			configDataBean.setGlobalConfigInfo(GlobalConfigHandler.getInstance()
					.getGlobalConfigInfo());
			Map<String, ProfileConfigInfo> profileMap = ProfileManager
					.getInstance().getProfileInfoMap();
			
			configDataBean.setProfileMap(profileMap);
			JAXBContext jaxbContext = JAXBContext
					.newInstance(ConfigDataBean.class);
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			File xmlFile = new File(xmlFilePath);
			// An existing file is overwritten by marshal; createNewFile only covers the case where
			// the file is missing.
			if (!xmlFile.exists()) {
				xmlFile.createNewFile();
			}
			marshaller.marshal(configDataBean, xmlFile);
		} catch (Exception e) {
			commonLogger.error("Exception", e);
			throw new CallHomeException(
					"Fail to save GCH Config into into file:" + xmlFilePath);
		} finally {
			// after writing the file, revert back to the server user
			if (GCHImpersonateUtil.isImpersonateConfig()) {
				GCHImpersonateUtil.revertToSelf();
			}
		}
	}

	public static void loadGCHConfigInfo_old(String xmlFilePath) throws Exception {
		commonLogger.info("Begin to load new GCH Config Info from File: "
				+ xmlFilePath);
		try {
			File xmlFile = new File(xmlFilePath);
			if (!xmlFile.exists()) {
				String errMsg = "Cannot find the file:" + xmlFilePath;
				commonLogger.error(errMsg);
				throw new CallHomeException(errMsg);
			}
			loadFlg = true;
			JAXBContext jaxbContext = JAXBContext.newInstance(ConfigDataBean.class);
			Unmarshaller unMarshaller = jaxbContext.createUnmarshaller();
			// DTDs and external entities are not resolved while parsing
			XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
			xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			ConfigDataBean configDataBean;
			try (InputStream xmlInput = new FileInputStream(xmlFile)) {
				configDataBean = (ConfigDataBean) unMarshaller.unmarshal(xmlInputFactory.createXMLStreamReader(xmlInput));
			}
			GlobalConfigInfo globalConfigInfo = configDataBean.getGlobalConfigInfo();
			loadGlobalConfigInfo(globalConfigInfo);
			Map<String, ProfileConfigInfo> profileMap = configDataBean.getProfileMap();
			loadProfileInfo(profileMap);
		} catch (Exception e) {
			commonLogger.error("Exception", e);
			throw new CallHomeException("Fail to load GCH config info from file :" + xmlFilePath);
		} finally {
			loadFlg = false;
		}
		commonLogger.info("Finish load new GCH Config Info from File: " + xmlFilePath);
	}
	
	/**
	 * Loads the GCH Config Info from the given file into the GCH memory.
	 * If the file cannot be parsed or loaded, a CallHomeException is thrown,
	 * and the previously used configuration is restored.
	 * 
	 * @param xmlFilePath
	 * @throws Exception
	 */
	public static void loadGCHConfigInfo(String xmlFilePath) throws Exception {
		// The file is read as the impersonated user, and every path through this method reverts to
		// the server user before it returns or throws.
		commonLogger.info("Begin to load new GCH Config Info from File: "
				+ xmlFilePath);
		if (GCHImpersonateUtil.isImpersonateConfig()) {
			GCHImpersonateUtil.impersonate();
		}
		File xmlFile = new File(xmlFilePath);
		// the given file path must exist and be a file
		if (xmlFile.exists() && xmlFile.isFile()) {
			commonLogger.info("Load GCH Config file path : "+xmlFile.getAbsolutePath());
			ConfigDataBean configDataBean = null;
			try {
				JAXBContext jaxbContext = JAXBContext.newInstance(ConfigDataBean.class);
				Unmarshaller unMarshaller = jaxbContext.createUnmarshaller();
				// DTDs and external entities are not resolved while parsing
				XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
				xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
				xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
				// get configDataBean's object to unmarshaller
				try (InputStream xmlInput = new FileInputStream(xmlFile)) {
					configDataBean = (ConfigDataBean) unMarshaller.unmarshal(xmlInputFactory.createXMLStreamReader(xmlInput));
				}
			} catch (JAXBException | XMLStreamException | IOException e) {
				String errMsg = "Failed to parse the file : "+xmlFilePath ;
				commonLogger.error(errMsg, e);
				throw new CallHomeException(errMsg);
			} finally {
				// after reading the file, revert back to the server user
				if (GCHImpersonateUtil.isImpersonateConfig()) {
					GCHImpersonateUtil.revertToSelf();
				}
			}
			
			// set when loading the new config failed; the pre-saved config is restored then
			String restoreErrMsg = null;
			// Snapshot, load and restore all run under this lock, so two loads cannot interleave
			// and mix their configs.
			synchronized (loadConfigLockObj) {
				// indicates that a GCH config file is being loaded; set and cleared under the lock,
				// so a load that finishes cannot clear it while another one swaps its config
				loadFlg=true;
				/**
				 * 1. Save the current config info
				 * 2. Try to load the new input config
				 * 3. If loading the new input config failed, restore the saved config info
				 */
				commonLogger.info("Begin to save current GCH config data before load new config");
				// save current global config data
				GlobalConfigInfo currentGlobalConfigInfo = GlobalConfigHandler.getInstance().getGlobalConfigInfo().clone();
				commonLogger.info("Finish save current GCH Global config data before load new config");
				// save current all profile config data
				Map<String, ProfileConfigInfo> currentProfileMap = new HashMap<String, ProfileConfigInfo>();
				Map<String, ProfileConfigInfo> tmpMap = ProfileManager.getInstance().getProfileInfoMap();
				Set<String> tmpKeySet = tmpMap.keySet();
				Iterator<String> tmpKeyIterator = tmpKeySet.iterator();
				String tmpKey = null;
				// Each profile is cloned one by one, so changes that loadProfileInfo makes to the
				// live profiles do not reach the snapshot.
				while (tmpKeyIterator.hasNext()) {
					tmpKey = tmpKeyIterator.next();
					currentProfileMap.put(tmpKey, tmpMap.get(tmpKey).clone());
				}
				commonLogger.info("Finish save current GCH all Profile config data before load new config");
				try {
					commonLogger.info("Beging to load new GCH Config Info");
					GlobalConfigInfo newGlobalConfigInfo = configDataBean.getGlobalConfigInfo();
					Map<String, ProfileConfigInfo> newProfileMap = configDataBean.getProfileMap();
					/**
					 *  load new global info, if load new global info failed, will go to catch block to restore to the pre-saved global info
					 * */
					loadGlobalConfigInfo(newGlobalConfigInfo);
					/**
					 * 	load new profile info, if load new profile info failed, will go to catch block to restore to the pre-saved profile info
					 * 	else will use the new profile info
					 */
					loadProfileInfo(newProfileMap);
				} catch (Exception e) {
					restoreErrMsg = "Failed to load new parsed object into GCH, restore to use the exist config object data";
					commonLogger.error(restoreErrMsg, e);
				// restore to use the pre-saved config info
	    		try {
	    			commonLogger.info("Begin to restore to pre-saved GCH Config info");
	    			/**
					 * load pre-saved global info, if it fails
					 * will go to catch block to set all config to default
					 */
					loadGlobalConfigInfo(currentGlobalConfigInfo);
					/**
					 * 	load pre-saved profile info, if it fails
					 * 	will go to catch block to set all config to default
					 */
					loadProfileInfo(currentProfileMap);
					commonLogger.info("Finish restore to use pre-saved GCH Config info");
	    		}catch(Exception e2){
	    			restoreErrMsg = "Failed to restore to pre-saved GCH Config info, and set call-home all config to default status, please check it!";
	    			GlobalConfigHandler.getInstance().setDefaultAllConfig();
	    			commonLogger.error(restoreErrMsg, e2);
	    		} finally{
	    			currentGlobalConfigInfo = null;
	    			currentProfileMap = null;
	    			}
				}
				// Runs on success and on failure alike, after either the new or the restored
				// config is in place.
				EventManager.getInstance().clearCheckRegEventList();
				// loading the config file is finished
				loadFlg=false;
			}
				if (!StringUtils.isEmpty(restoreErrMsg)) {
					throw new CallHomeException(restoreErrMsg);
				}
			commonLogger.info("Finish load new GCH Config Info from File: " + xmlFilePath);
		} else {
			if (GCHImpersonateUtil.isImpersonateConfig()) {
				GCHImpersonateUtil.revertToSelf();
			}
			String errMsg = "Cannot find the file : " + xmlFilePath;
			commonLogger.error(errMsg);
			throw new CallHomeException(errMsg);
		}
	}


	/**
	 * Defaults come first, so any setting the given object leaves unset takes its default value
	 * rather than keeping the old one.
	 */
	private static void loadGlobalConfigInfo(GlobalConfigInfo globalConfigInfo)
	throws Exception {
		commonLogger.info("Being to load GlobalConfigInfo :" + globalConfigInfo);
		//first set all to default status
		GlobalConfigHandler.getInstance().setDefaultAllConfig();
		
		//use globalConfigInfo to update
		GlobalConfigHandler.getInstance().setGlobalConfigInfo(globalConfigInfo);
		commonLogger.info("Finish to load GlobalConfigInfo :" + globalConfigInfo);
		
	}
	private static void clearStatusData() {
		
	}

	/**
	 * An empty or null map is rejected before any change, because at least the default TAC profile
	 * must exist.
	 */
	private static void loadProfileInfo(Map<String,ProfileConfigInfo>profileMap) throws CallHomeException{
		commonLogger.info("Being to load profileMap :" + profileMap);
		if(profileMap == null || profileMap.isEmpty()) {
				String errorMsg = "Empty profile map info, it should contain at least default TAC Profile info, please check it!";
				commonLogger.error(errorMsg);
				throw new CallHomeException(errorMsg);
			}
		// at least, contains default TAC Profile info, so can pass here.
			ProfileManager.getInstance().setProfileInfoMap(profileMap);
			List<RegisterEventInfo> subEvents = null;
			ProfileConfigInfo tmpInfo = null;
			Iterator<ProfileConfigInfo> values =profileMap.values().iterator(); 
			while (values.hasNext()) {
				tmpInfo = values.next();
				// Each profile's sub-events are taken out and its list is emptied, then every
				// event is subscribed again through ProfileManager so its registration side
				// effects run. TAC and non-TAC profiles use different entry points.
				tmpInfo.resetList();
				subEvents = tmpInfo.getSubEvents();
				tmpInfo.setSubEvents(new ArrayList<RegisterEventInfo>());
		
				if (subEvents != null && subEvents.size() != 0) {
					for (RegisterEventInfo subEvent : subEvents) {
						if(tmpInfo.isIs_tac_profile()) {
							ProfileManager.getInstance().ch_set_profile_subscribe_event(tmpInfo, true, subEvent, true);
						}else {
		ProfileManager.getInstance().ch_mgr_set_profile_subscribe_event(tmpInfo.getProfileName(), true, subEvent);
						}
					}
				}
			}
			commonLogger.info("Finish load profileMap :" + profileMap);
			
		}
}
