/*
 * Holds every call-home profile in one process-wide map keyed by lower-cased name, and carries out
 * create, copy, rename, remove and reset-to-default on those profiles. Each profile keeps its
 * subscriptions as two parallel lists: the RegisterEventInfo entries and their ProfileEvent
 * wrappers. A wrapper counts as registered with EventManager while its eid differs from
 * CH_INVALID_EID, and a hidden test event beside the visible ones is registered or unregistered
 * after them, depending on whether any of them is live. Status and report-data changes pass
 * through chSLUpdateDatabase, which keeps the smart-licensing profile name in GlobalConfigHandler
 * in step or rolls the change back. addDefaultProfile must run before any TAC default is restored,
 * because those defaults are read from the snapshot it stores.
 */
package com.dalvalio.module.config_manager;

import com.dalvalio.constant.Constants;
import com.dalvalio.constant.Constants.call_home_return_type;
import com.dalvalio.entity.CallHomeMessageFormat;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.module.event_processor.EventManager;
import com.dalvalio.module.event_processor.ProfileEvent;
import com.dalvalio.service.entity.RegisterEventInfo;
import com.dalvalio.service.entity.StatisticEntity;
import com.dalvalio.service.timerJob.JobScheduleManager;
import com.dalvalio.util.EmailUtil;
import com.dalvalio.util.PDConstants;
import com.dalvalio.util.PDConstants.CallHomeProfileReportData;
import com.dalvalio.util.PDUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileManager {
	private static final Logger profile_mgr_logger = LoggerFactory.getLogger("profile_mgr_log");

	/**
	 * Keys are lower-cased profile names, so lookups through getProfile ignore case; the value
	 * keeps the name as it was given. createProfile, renameProfile and removeProfile lower-case
	 * the key in the same way, so any other code that puts entries here must do the same.
	 */
	private Map<String, ProfileConfigInfo> profileInfoMap;
	/**
	 * Snapshot of the TAC profile taken in addDefaultProfile. The TAC branches of the setDefault*
	 * methods, getProfileDefaultStatus and removeProfile read their values from here rather than
	 * from the live map entry, which later calls may edit; getProfileDefaultStatus returns false
	 * while this is still null.
	 */
	private ProfileConfigInfo tacProfileDefaultInfo = null;
	private static ProfileManager instance = null;
	private static Object lockObj = new Object();

	/**
	 * Creates the manager lazily under lockObj, so two first callers cannot end up with two
	 * separate maps.
	 */
	public static ProfileManager getInstance() {
		synchronized (lockObj) {
			if (instance == null) {
				instance = new ProfileManager();
			}
		}
		return instance;
	}

	/**
	 * Swaps an existing manager for a fresh one with an empty map and no TAC snapshot; when none
	 * exists yet it does nothing and leaves creation to getInstance. Callers still holding the old
	 * reference keep working on the old map.
	 */
	public static void resetInstance() {
		synchronized (lockObj) {
			if (instance != null) {
				instance = null;
				instance = new ProfileManager();
			}
		}
	}

	private ProfileManager() {
		profileInfoMap = new HashMap<String, ProfileConfigInfo>();
	}

	/** profile template related */
	public void addDefaultProfile(ProfileConfigInfo defaultProfile) {
		// The key is lower-cased while the global config keeps the name as given;
		// getDefaultTacProfile finds it again through getProfile, which lower-cases the lookup
		// name.
		profileInfoMap.put(defaultProfile.getProfileName().toLowerCase(), defaultProfile);
		GlobalConfigHandler.getInstance().getGlobalConfigInfo().setTacProfileName(defaultProfile.getProfileName());
		// The defaults are read from this separate copy, not from the map entry that later user
		// edits change.
		tacProfileDefaultInfo = defaultProfile.copy();
	}

	/**
	 * Returns null for a null or empty name and for a name with no entry; otherwise the match
	 * ignores case, so "MyProf" finds the entry stored under "myprof".
	 */
	public ProfileConfigInfo getProfile(String profileName) {
		ProfileConfigInfo rlt = null;
		if (StringUtils.isEmpty(profileName)) {
		} else {
			rlt = profileInfoMap.get(profileName.toLowerCase());
		}
		return rlt;
	}

	/**
	 * Looks the TAC profile up by the name addDefaultProfile recorded in the global config, so it
	 * gives null before that call.
	 */
	public ProfileConfigInfo getDefaultTacProfile() throws CallHomeException {
		return getProfile(GlobalConfigHandler.getInstance().getGlobalConfigInfo().getTacProfileName());
	}

	private boolean isTacProfileDefault(ProfileConfigInfo profileInfo) {
		// TODO param checking
		return false;
	}

	private boolean isUserProfileDefault(ProfileConfigInfo profileInfo) {
		// TODO param checking
		return false;
	}

	/**
	 * Chooses the TAC or user check by the profile's TAC flag; setDefaultProfile and
	 * setDefaultAllProfile skip the reset when this returns true.
	 */
	private boolean isProfileDefault(ProfileConfigInfo profileInfo) {
		if (profileInfo.isIs_tac_profile()) {
			return isTacProfileDefault(profileInfo);
		} else {
			return isUserProfileDefault(profileInfo);
		}
	}

	/**
	 * Rejects "a", "al" and "all" in any case. "all" is the word mgrSetDefaultProfile takes to
	 * mean every profile, so a profile by that name could never be reset on its own.
	 */
	public call_home_return_type createProfile(String profileName) {
		if ("a".equalsIgnoreCase(profileName) || "al".equalsIgnoreCase(profileName)
				|| "all".equalsIgnoreCase(profileName)) {
			return call_home_return_type.CH_RET_PROFILE_NAME_INVALID;

		}

		// The duplicate check ignores case, so creating "Lab" fails when "lab" exists.
		if (getProfile(profileName) != null) {
			profile_mgr_logger.error(String.format("Cannot create profile, profile %s exist!", profileName));
			return call_home_return_type.CH_RET_PROFILE_ALREADY_EXIST;
		}

		// The new profile starts with whatever ProfileConfigInfo sets up, with no events
		// registered.
		ProfileConfigInfo newProfile = new ProfileConfigInfo(profileName);

		profileInfoMap.put(profileName.toLowerCase(), newProfile);
		return call_home_return_type.CH_RET_OK;
	}

	public call_home_return_type setDefaultProfile(ProfileConfigInfo profileInfo) {
		profile_mgr_logger.info(String.format("Set profile %s to default", profileInfo.getProfileName()));
		// A profile that already counts as default is left as it is and still reports success.
		if (isProfileDefault(profileInfo)) {
			return call_home_return_type.CH_RET_OK;
		}

		// Resets go in this order: events, lists, status, anonymous, report data, format, size,
		// transport, addresses. The events are unregistered before the lists that hold them are
		// replaced. Status and report data go through the SL check, which reads the other fields as
		// they stand at that point.
		setDefaultProfileSubscribeEvent(profileInfo);
		profileInfo.cleanupInfoList(profileInfo.isIs_tac_profile());
		setDefaultProfileStatus(profileInfo);
		setDefaultProfileAnonymous(profileInfo);
		setDefaultProfileReportData(profileInfo);
		setDefaultProfileMsgFormat(profileInfo);
		setDefaultProfileMsgSizeLimit(profileInfo);
		setDefaultProfileTransportMethod(profileInfo);
		setDefaultProfileAddr(profileInfo);

		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * TAC subscriptions are left in place; a user profile has every event unregistered and both
	 * lists emptied, which drops its test event too.
	 */
	public call_home_return_type setDefaultProfileSubscribeEvent(ProfileConfigInfo profileInfo) {
		profile_mgr_logger.info(String.format("Set profile %s subscribe events to default", profileInfo.getProfileName()));
		if (profileInfo.isIs_tac_profile()) {
			profile_mgr_logger.info("No need set TAC Profile events to default");
			return call_home_return_type.CH_RET_OK;
		}

		cleanProfileEvents(profileInfo);
		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * The TAC profile gets lists made by cloneList from the snapshot's lists, and a user profile
	 * gets two new empty lists, so no list is shared with the snapshot or with another profile.
	 */
	public call_home_return_type setDefaultProfileAddr(ProfileConfigInfo profileInfo) {
		profile_mgr_logger.info(String.format("Set profile %s email/http addr list to default", profileInfo.getProfileName()));
		if (profileInfo.isIs_tac_profile()) {
			profile_mgr_logger.info("Set default tac prfole email/http address list to default");
			profileInfo.setEmailAddrList(profileInfo.cloneList(tacProfileDefaultInfo.getEmailAddrList()));
			profileInfo.setHttpURLList(profileInfo.cloneList(tacProfileDefaultInfo.getHttpURLList()));
		} else {
			profileInfo.setEmailAddrList(new ArrayList<String>());
			profileInfo.setHttpURLList(new ArrayList<String>());
		}

		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * User profiles go back to email on and HTTP off; the TAC profile takes both flags from the
	 * snapshot.
	 */
	public call_home_return_type setDefaultProfileTransportMethod(ProfileConfigInfo profileInfo) {
		profile_mgr_logger.info(String.format("Set profile %s transport method to default", profileInfo.getProfileName()));
		if (profileInfo.isIs_tac_profile()) {
			profileInfo.setEmailTransportFlg(tacProfileDefaultInfo.isEmailTransportFlg());
			profileInfo.setHttpTransportFlg(tacProfileDefaultInfo.isHttpTransportFlg());
		} else {
			profileInfo.setEmailTransportFlg(true);
			profileInfo.setHttpTransportFlg(false);
		}

		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * The TAC profile's size limit is left unchanged; only user profiles get the fixed value.
	 */
	public call_home_return_type setDefaultProfileMsgSizeLimit(ProfileConfigInfo profileInfo) {
		profile_mgr_logger.info(String.format("Set profile %s msg size limit to default", profileInfo.getProfileName()));
		if (profileInfo.isIs_tac_profile()) {
			profile_mgr_logger.info("No need to set TAC profile msg size limit to default");
			return call_home_return_type.CH_RET_OK;
		}
		profileInfo.setMsgSizeLimit(3145728);
		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * setProfileMsgFormat refuses TAC profiles with COULD_NOT_MODIFY_TAC, so the early return lets
	 * a TAC reset report success instead.
	 */
	public call_home_return_type setDefaultProfileMsgFormat(ProfileConfigInfo profileInfo) {
		profile_mgr_logger.info(String.format("Set profile %s msg format to default", profileInfo.getProfileName()));
		if (profileInfo.isIs_tac_profile()) {
			profile_mgr_logger.info("No need to set TAC profile msg format to default");
			return call_home_return_type.CH_RET_OK;
		}
		setProfileMsgFormat(profileInfo.getProfileName(), CallHomeMessageFormat.CH_MSG_FORMAT_XML);
		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * The TAC default is the ALL value and the user default is the SCH value, both taken from
	 * CallHomeProfileReportData.
	 */
	private int getProfileDefaultReportData(boolean isTacProfile) {
		if (isTacProfile) {
			return CallHomeProfileReportData.CH_PROFILE_REPORT_DATA_ALL.getValue();
		} else {
			return CallHomeProfileReportData.CH_PROFILE_REPORT_DATA_SCH.getValue();
		}
	}

	/**
	 * Goes through setProfileReportData by name so the SL check runs: the new value may claim or
	 * release the SL profile slot, or be refused and rolled back with
	 * ALLOW_ONE_ACTIVE_PROFILE_REPORT_SL.
	 */
	public call_home_return_type setDefaultProfileReportData(ProfileConfigInfo profileInfo) {
		profile_mgr_logger.info(String.format("Set profile %s report data to default", profileInfo.getProfileName()));
		int defaultReportData = getProfileDefaultReportData(profileInfo.isIs_tac_profile());
		return setProfileReportData(profileInfo.getProfileName(), defaultReportData);
	}

	/**
	 * The default is non-anonymous. setProfileAnonymous does nothing when the flag is already
	 * false; otherwise it re-registers the events that anonymous mode had dropped.
	 */
	public call_home_return_type setDefaultProfileAnonymous(ProfileConfigInfo profileInfo) {
		profile_mgr_logger.info(String.format("Set profile %s anoymous to default", profileInfo.getProfileName()));
		setProfileAnonymous(profileInfo.getProfileName(), false);
		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * Before addDefaultProfile has run, both kinds get false. After that, a TAC profile takes the
	 * snapshot's enable flag and a user profile gets true.
	 */
	public boolean getProfileDefaultStatus(boolean isTacProfile) {
		if (tacProfileDefaultInfo == null) {
			return false;
		}

		if (isTacProfile) {
			return tacProfileDefaultInfo.isEnableFlg();
		} else {
			return true;
		}
	}

	/**
	 * updateSLFlg is false, so the SL slot is not rechecked here. Within setDefaultProfile,
	 * setDefaultProfileReportData runs right after and does run the check, with the new status
	 * already in place.
	 */
	public call_home_return_type setDefaultProfileStatus(ProfileConfigInfo profileInfo) {
		profile_mgr_logger.info(String.format("Set profile %s status to default", profileInfo.getProfileName()));
		boolean defaultStatus = getProfileDefaultStatus(profileInfo.isIs_tac_profile());
		return setProfileStatus(profileInfo.getProfileName(), defaultStatus, false);
	}

	/**
	 * Releases the current SL slot, then keeps the TAC profiles but resets them and deletes every
	 * other profile. An empty map is logged and still reported as CH_RET_OK.
	 */
	public call_home_return_type setDefaultProfileDatabase() throws CallHomeException {
		profile_mgr_logger.info("Set call-home profile database info to default");
		if (profileInfoMap == null || profileInfoMap.isEmpty()) {
			profile_mgr_logger.error("Empty profile list!");
			return call_home_return_type.CH_RET_OK;
		}

		// The names are copied into a separate list, because removing entries while iterating the
		// HashMap's key set directly would throw ConcurrentModificationException.
		List<String> profileNameList = getProfileNames();
		GlobalConfigHandler.getInstance().disableSLReport(GlobalConfigHandler.getInstance().getGlobalConfigInfo().getSlEnabledProfileName());
		for (String profileName : profileNameList) {
			ProfileConfigInfo tmpProfileInfo = getProfile(profileName);
			if (tmpProfileInfo.isIs_tac_profile()) {
				setDefaultProfile(tmpProfileInfo);
			}
			else {
				removeProfile(profileName);
			}
		}

		return call_home_return_type.CH_RET_OK;
	}

	public call_home_return_type removeProfile(String profileName) throws CallHomeException {
		profile_mgr_logger.info(String.format("begin to remove profile %s", profileName));
		// A null name throws NullPointerException here, whereas getProfile returns null for it.
		ProfileConfigInfo profileInfo = profileInfoMap.get(profileName.toLowerCase());
		if (profileInfo == null) {
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}

		if (profileInfo.isIs_tac_profile()) {
			return call_home_return_type.CH_RET_COULD_NOT_RM_TAC;
		}

		// Events are unregistered before the entry is dropped, so EventManager keeps no event that
		// points to a profile no longer in the map.
		cleanProfileEvents(profileInfo);
		profileInfoMap.remove(profileName.toLowerCase());
		// When the removed profile held the SL slot, the slot is released. It then passes to the
		// TAC profile, but only if the call-home service is on, the TAC profile is enabled and the
		// snapshot's report data has the SL bit.
		if (GlobalConfigHandler.getInstance().getGlobalConfigInfo().getSlEnabledProfileName().equalsIgnoreCase(profileName)) {
			GlobalConfigHandler.getInstance().disableSLReport(profileName);
			String tacProfileName = GlobalConfigHandler.getInstance().getGlobalConfigInfo().getTacProfileName();
			ProfileConfigInfo tacProfileInfo = ProfileManager.getInstance().getProfile(tacProfileName);
			if (GlobalConfigHandler.getInstance().getCallHomeServiceStatus()) {
				if (tacProfileInfo.isEnableFlg()) {
					// This tests the TAC snapshot's report data, not the live TAC profile's;
					// setProfileToSLProfile then sets the SL bit on the live profile.
					if ((this.tacProfileDefaultInfo.getReportData() & PDConstants.CallHomeProfileReportData.CH_PROFILE_REPORT_DATA_SL
							.getValue()) > 0) {
						setProfileToSLProfile(tacProfileName);
					}
				}
			}
		}
		profileInfo = null;
		return call_home_return_type.CH_RET_OK;
	}

	public call_home_return_type renameProfile(String srcProfileNm, String newProfileNm) throws CallHomeException {
		ProfileConfigInfo srcProfileInfo = getProfile(srcProfileNm);
		if (srcProfileInfo == null) {
			profile_mgr_logger.error("Could not rename profile, not exist");
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}

		if (srcProfileInfo.isIs_tac_profile()) {
			profile_mgr_logger.error("Could not rename tac profile");
			return call_home_return_type.CH_RET_COULD_NOT_MODIFY_TAC;
		}

		// The reserved names that createProfile refuses are refused here too.
		if ("a".equalsIgnoreCase(newProfileNm) || "al".equalsIgnoreCase(newProfileNm)
				|| "all".equalsIgnoreCase(newProfileNm)) {
			return call_home_return_type.CH_RET_PROFILE_NAME_INVALID;
		}

		// The clash test ignores case and finds the source itself, so renaming "p1" to "P1"
		// returns ALREADY_EXIST.
		if (ProfileManager.getInstance().getProfile(newProfileNm) != null) {
			profile_mgr_logger.error("Could not rename profile, target profile name already exist!");
			return call_home_return_type.CH_RET_PROFILE_ALREADY_EXIST;
		}

		// The SL slot follows the new name, so the renamed profile keeps reporting SL data.
		if (GlobalConfigHandler.getInstance().getGlobalConfigInfo().getSlEnabledProfileName().equalsIgnoreCase(srcProfileNm)) {
			GlobalConfigHandler.getInstance().getGlobalConfigInfo().setSlEnabledProfileName(newProfileNm);
		}

		// The old key goes before the new one is added; the stored object is the same, so its
		// events keep pointing at it; only the test event's expand part holds the name.
		profileInfoMap.remove(srcProfileNm.toLowerCase());
		profileInfoMap.put(newProfileNm.toLowerCase(), srcProfileInfo);

		srcProfileInfo.setProfileName(newProfileNm);
		// addProfileTestEvent wrote the profile name into this field when it built the test event.
		ProfileEvent testEvent = getProfileTestEvent(srcProfileInfo);
		if (testEvent != null) {
			testEvent.getRegisterEvent().setExpand_part(newProfileNm);
		}
		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * Checks the source and the destination name, creates the destination through createProfile
	 * (which also refuses the reserved names), then copies the content; when the content copy
	 * fails, the destination is removed again.
	 */
	public call_home_return_type copyProfile(String srcProfileNm, String destProfileNm) throws CallHomeException {
		profile_mgr_logger.info(String.format("Copy profile %s to %s", srcProfileNm, destProfileNm));
		ProfileConfigInfo srcProfile = ProfileManager.getInstance().getProfile(srcProfileNm);
		if (srcProfile == null) {
			profile_mgr_logger.error(String.format("Could not copy profile %s, not exist", srcProfileNm));
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}

		ProfileConfigInfo destProfile = ProfileManager.getInstance().getProfile(destProfileNm);
		if (destProfile != null) {
			profile_mgr_logger.error(String.format("Could not copy profile, destination profile name %s already exist!", destProfileNm));
			return call_home_return_type.CH_RET_PROFILE_ALREADY_EXIST;
		}

		call_home_return_type rlt = createProfile(destProfileNm);
		if (call_home_return_type.CH_RET_OK != rlt) {
			profile_mgr_logger.error(String.format("Cannot create profile %s", destProfileNm));
			return rlt;
		}

		destProfile = getProfile(destProfileNm);
		if (destProfile == null) {
			profile_mgr_logger.error(String.format("Fail to get Profile %s after create it", destProfileNm));
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}

		rlt = cloneProfileContent(srcProfile, destProfile);
		if (call_home_return_type.CH_RET_OK != rlt) {
			removeProfile(destProfileNm);
			profile_mgr_logger.error(String.format("Clone profile content failed from src profile %s into dst profile %s", srcProfileNm, destProfileNm));
			return rlt;
		}

		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * Copies the scalar settings, then the addresses, then the visible subscriptions, and adds a
	 * test event last. The enable and anonymous flags are copied first because registering each
	 * copied event reads them.
	 */
	private call_home_return_type cloneProfileContent(ProfileConfigInfo srcProfile, ProfileConfigInfo destProfile) throws CallHomeException {
		profile_mgr_logger.info(String.format("Clone profile content, src %s, dst %s", srcProfile.getProfileName(), destProfile.getProfileName()));
		destProfile.setEnableFlg(srcProfile.isEnableFlg());
		destProfile.setAnonymous(srcProfile.isAnonymous());
		destProfile.setReportData(srcProfile.getReportData());
		destProfile.setMsgSizeLimit(srcProfile.getMsgSizeLimit());
		destProfile.setMsgFormat(srcProfile.getMsgFormat());
		destProfile.setEmailTransportFlg(srcProfile.isEmailTransportFlg());
		destProfile.setHttpTransportFlg(srcProfile.isHttpTransportFlg());

		// At most one active profile may hold the SL slot and the source may hold it now, so an
		// enabled copy loses the SL bit while every other bit stays. A disabled copy keeps the
		// bit. This assignment bypasses setProfileReportData, so chSLUpdateDatabase is not
		// consulted.
		if (destProfile.isEnableFlg()) {
			/** turn off sl report data field*/
			destProfile.setReportData(destProfile.getReportData()
					& ~PDConstants.CallHomeProfileReportData.CH_PROFILE_REPORT_DATA_SL.getValue());
		}
		call_home_return_type rlt = cloneProfileAddress(srcProfile, destProfile);
		if (call_home_return_type.CH_RET_OK != rlt) {
			profile_mgr_logger.error(String.format("Clone profile address list failed! when copy from profile %s into profile %s",
					srcProfile.getProfileName(), destProfile.getProfileName()));
			removeProfile(destProfile.getProfileName());
			return rlt;
		}

		rlt = cloneProfileSubscribedEvents(srcProfile, destProfile);
		if (call_home_return_type.CH_RET_OK != rlt) {
			profile_mgr_logger.error(String.format("Clone profile subscribe event list failed! when copy from profile %s into profile %s",
					srcProfile.getProfileName(), destProfile.getProfileName()));
			removeProfile(destProfile.getProfileName());
			return rlt;
		}

		/** add test event for new profile if necessary*/
		if (destProfile.getSubEvents() != null && destProfile.getSubEvents().size() > 0) {
			rlt = addProfileTestEvent(destProfile);
			if (call_home_return_type.CH_RET_OK != rlt) {
				profile_mgr_logger.error(String.format("Fail add test event when copy from profile %s into profile %s",
						srcProfile.getProfileName(), destProfile.getProfileName()));
				removeProfile(destProfile.getProfileName());
				return rlt;
			}
		}
		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * The same RegisterEventInfo object is put into the destination's lists rather than a copy, so
	 * later changes to one such object show in both profiles.
	 */
	private call_home_return_type cloneProfileSubscribedEvents(ProfileConfigInfo srcProfile, ProfileConfigInfo destProfile) {
		profile_mgr_logger.info(String.format("Clone profile subscribed event, src %s, dst %s", srcProfile.getProfileName(),
				destProfile.getProfileName()));
		List<ProfileEvent> srcSubEvents = srcProfile.getProfileEventList();
		for (ProfileEvent tmpRegEvent : srcSubEvents) {
			// The hidden test event is not copied, because it carries the source's name in its
			// expand part; cloneProfileContent builds a new one for the destination.
			if (tmpRegEvent.isHidden()) {
				// ignore the `test event` in source profile
				continue;
			}
			call_home_return_type rlt = add_profile_event(destProfile, tmpRegEvent.getRegisterEvent(),
					false);
			if (call_home_return_type.CH_RET_OK != rlt) {
				profile_mgr_logger.error(String.format("Fail to subscribe event %s for profile %s when copy from profile %s",
						tmpRegEvent.getRegisterEvent().toString(), destProfile.getProfileName(), srcProfile.getProfileName()));
				/** clone failed, remove older registered events*/
				cleanProfileEvents(destProfile);
				return rlt;
			}
		}
		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * Builds new lists element by element, so later address changes on either profile do not reach
	 * the other. Every path returns CH_RET_OK.
	 */
	private call_home_return_type cloneProfileAddress(ProfileConfigInfo srcProfile, ProfileConfigInfo destProfile) {
		profile_mgr_logger.info(String.format("Clone profile address list, src %s, dst %s", srcProfile.getProfileName(),
				destProfile.getProfileName()));
		List<String> emailAddrList = new ArrayList<String>();
		List<String> httpAddrList = new ArrayList<String>();

		for (String tmpEmailAddr : srcProfile.getEmailAddrList()) {
			emailAddrList.add(tmpEmailAddr);
		}
		for (String tmpHttpAddr : srcProfile.getHttpURLList()) {
			httpAddrList.add(tmpHttpAddr);
		}
		destProfile.setEmailAddrList(emailAddrList);
		destProfile.setHttpURLList(httpAddrList);
		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * Returns CH_RET_OK without doing anything when the flag already matches. Otherwise the flag
	 * is set first, because chSLUpdateDatabase reads it; if that check is requested and refuses,
	 * the old flag is restored before returning. Events are then registered or unregistered to
	 * match the new flag.
	 */
	public call_home_return_type setProfileStatus(String profileName, boolean status, boolean updateSLFlg) {
		ProfileConfigInfo profileInfo = getProfile(profileName);
		if (profileInfo == null) {
			profile_mgr_logger.error("Cannot find profile :" + profileName);
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}

		profile_mgr_logger.info(String.format("Set profile %s status to %s", profileName, status ? "true" : "false"));
		if (profileInfo.isEnableFlg() == status) {
			profile_mgr_logger.info("set profile status, config no change");
			return call_home_return_type.CH_RET_OK;
		}

		boolean oldStatus = profileInfo.isEnableFlg();
		profileInfo.setEnableFlg(status);

		if ((updateSLFlg) && (!chSLUpdateDatabase(profileInfo))) {
			/** fail update sl database, rollback profile status*/
			profileInfo.setEnableFlg(oldStatus);
			profile_mgr_logger.error(String.format("set profile %s status failed", profileName));
			return call_home_return_type.CH_RET_ALLOW_ONE_ACTIVE_PROFILE_REPORT_SL;
		}

		updateEventForOneProfile(profileInfo, profileInfo.isEnableFlg());
		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * Applies the same register or unregister pass to every profile; updateEventForOneProfile
	 * decides per profile whether anything happens.
	 */
	public void updateEventForAllProfiles(boolean eventStatus) {
		profile_mgr_logger.info("Update all Profiles event status to " + (eventStatus ? "true" : "false"));
		if (profileInfoMap == null || profileInfoMap.isEmpty()) {
			profile_mgr_logger.error("Empty profile list!");
			return;
		}

		for (ProfileConfigInfo tmpProfileInfo : profileInfoMap.values()) {
			updateEventForOneProfile(tmpProfileInfo, eventStatus);
		}
	}

	/**
	 * A name with no entry throws NullPointerException, unlike getProfileReportData, which returns
	 * -1.
	 */
	public boolean getProfileStatus(String profileName) {
		return profileInfoMap.get(profileName.toLowerCase()).isEnableFlg();
	}

	public call_home_return_type setProfileAnonymous(String profileNm, boolean anonymous) {
		ProfileConfigInfo profileInfo = this.getProfile(profileNm);
		if (profileInfo == null) {
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}

		profile_mgr_logger.info(String.format("Set profile %s anonymous to %s", profileNm, anonymous ? "true" : "false"));

		/** check any need to update*/
		if (profileInfo.isAnonymous() == anonymous) {
			profile_mgr_logger.info("Set profile anonymous status,config no change");
			return call_home_return_type.CH_RET_OK;
		}

		// The flag is stored before the events are updated, because
		// reg_profile_event_condition_check and profile_could_reg_event read it.
		profileInfo.setAnonymous(anonymous);
		updateProfileEventWithAnonymous(profileInfo, anonymous);

		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * A name with no entry throws NullPointerException; getProfileMsgFormat, getProfileHttpAddrs,
	 * getProfileSubEventList and getProfileStatisData behave the same way.
	 */
	public boolean getProfileAnonymous(String profileNm) throws CallHomeException {
		ProfileConfigInfo profileInfo = getProfile(profileNm);
		return profileInfo.isAnonymous();
	}

	/**
	 * Refuses TAC profiles with COULD_NOT_MODIFY_TAC; a name with no entry throws
	 * NullPointerException on the TAC check.
	 */
	public call_home_return_type setProfileMsgFormat(String profileNm, CallHomeMessageFormat msgFmt) {
		ProfileConfigInfo profileInfo = getProfile(profileNm);
		if (profileInfo.isIs_tac_profile()) {
			profile_mgr_logger.error("Could not change TAC Profile's msg format!");
			return call_home_return_type.CH_RET_COULD_NOT_MODIFY_TAC;
		}
		profileInfo.setMsgFormat(msgFmt);
		return call_home_return_type.CH_RET_OK;
	}

	public CallHomeMessageFormat getProfileMsgFormat(String profileNm) throws CallHomeException {
		ProfileConfigInfo profileInfo = getProfile(profileNm);
		return profileInfo.getMsgFormat();
	}

	public call_home_return_type addProfileHttpAddr(String profileNm, String httpAddr) throws CallHomeException {
		profile_mgr_logger.info(String.format("add HttpAddr %s for Profile %s", httpAddr, profileNm));
		ProfileConfigInfo profileInfo = getProfile(profileNm);
		if (profileInfo == null) {
			profile_mgr_logger.error("fail to find profile:" + profileNm);
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}

		if (StringUtils.isEmpty(httpAddr)) {
			profile_mgr_logger.error("fail to find profile:" + profileNm);
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}

		// Leading and trailing whitespace is removed before the address is stored.
		profileInfo.addHttpAddr(StringUtils.trim(httpAddr));
		return call_home_return_type.CH_RET_OK;
	}

	public boolean removeProfileHttpAddr(String profileNm, String httpAddr) throws CallHomeException {
		/** TODO should warning  when it fail remove a non-exist profile*/
		ProfileConfigInfo profileInfo = getProfile(profileNm);
		profileInfo.removeHttpAddr(httpAddr);
		return true;
	}

	/**
	 * Replaces the whole HTTP list with this one address. The address is stored as given, without
	 * the trim that addProfileHttpAddr applies.
	 */
	public boolean resetProfileHttpAddr(String profileNm, String httpAddr) throws CallHomeException {
		profile_mgr_logger.info(String.format("reset http url %s for profile %s", httpAddr, profileNm));
		ProfileConfigInfo profileInfo = getProfile(profileNm);
		if (profileInfo == null) {
			profile_mgr_logger.error("Cannot find profile:" + profileNm);
			return false;
		}

		profileInfo.removeAllHttpAddr();
		profileInfo.addHttpAddr(httpAddr);
		return true;
	}

	public List<String> getProfileHttpAddrs(String profileNm) throws CallHomeException {
		ProfileConfigInfo profileInfo = getProfile(profileNm);
		return profileInfo.getHttpURLList();
	}

	/**
	 * Returns the map keys, which are already lower-cased, sorted without regard to case in a new
	 * list. Keys {"lab", "core"} give ["core", "lab"]. Because the list is separate from the map,
	 * callers may remove profiles while walking it.
	 */
	public List<String> getProfileNames() {
		Set<String> profileNmSet = profileInfoMap.keySet();

		Iterator<String> iterator = profileNmSet.iterator();
		Comparator<String> comparator = new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}
		};
		List<String> profileNmList = new ArrayList<String>();
		while (iterator.hasNext()) {
			profileNmList.add(iterator.next());
		}
		Collections.sort(profileNmList, comparator);
		return profileNmList;
	}

	/**
	 * Every event, the hidden test event included, is handed to EventManager for unregistration,
	 * and then both lists are replaced with new empty ones.
	 */
	private void cleanProfileEvents(ProfileConfigInfo profileInfo) {
		profile_mgr_logger.info(String.format("Clean profile %s event queue", profileInfo.getProfileName()));
		List<ProfileEvent> profileEventList = profileInfo.getProfileEventList();
		for (ProfileEvent tmpProfileEvent : profileEventList) {
			EventManager.getInstance().ch_unreg_event(tmpProfileEvent);
		}
		profileInfo.setSubEvents(new ArrayList<RegisterEventInfo>());
		profileInfo.setProfileEventList(new ArrayList<ProfileEvent>());
	}

	public void setProfileConfig(String key, String value) {

	}

	public String getProfileConfig(String key) {
		return "";
	}

	/**
	 * Returns the live map itself, so whatever a caller changes in it changes the manager's state.
	 */
	public Map<String, ProfileConfigInfo> getProfileInfoMap() {
		return profileInfoMap;
	}

	/**
	 * Replacing the map requires lower-cased name keys, or getProfile will not find the entries.
	 */
	public void setProfileInfoMap(Map<String, ProfileConfigInfo> profileInfoMap) {
		this.profileInfoMap = profileInfoMap;
	}

	/**
	 * True when some enabled profile's name differs, ignoring case, from the TAC profile name in
	 * the global config.
	 */
	public boolean checkActiveUserDefinedProfile() {
		if (profileInfoMap.isEmpty()) {
			return false;
		}

		Collection<ProfileConfigInfo> profileList = profileInfoMap.values();
		Iterator<ProfileConfigInfo> iterator = profileList.iterator();

		ProfileConfigInfo tmpProfileInfo = null;
		while (iterator.hasNext()) {
			tmpProfileInfo = iterator.next();
			if (tmpProfileInfo.isEnableFlg()) {
				if (!tmpProfileInfo.getProfileName().equalsIgnoreCase(
						GlobalConfigHandler.getInstance().getGlobalConfigInfo().getTacProfileName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sets the flag directly and skips the SL check and the event registration that
	 * setProfileStatus performs.
	 */
	public call_home_return_type callHomeSetProfileEnable(ProfileConfigInfo profileInfo) {
		profileInfo.setEnableFlg(true);
		return call_home_return_type.CH_RET_OK;
	}

	public List<RegisterEventInfo> getProfileSubEventList(String profileNm) throws CallHomeException {
		ProfileConfigInfo profile = getProfile(profileNm);
		return profile.getSubEvents();
	}

	/** subscribe event related*/
	public call_home_return_type ch_mgr_set_profile_subscribe_event(String profileName, boolean setOrRm,
			RegisterEventInfo subscribe_event_info) throws CallHomeException {
		// User-facing entry: it passes false for the TAC-default flag, so a TAC profile is refused
		// with COULD_NOT_MODIFY_TAC.
		ProfileConfigInfo profile = getProfile(profileName);
		if (profile == null) {
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}
		return ch_set_profile_subscribe_event(profile, setOrRm, subscribe_event_info, false);
	}

	/**
	 * The steps run in this order: TAC guard, event-group support, parameter validation, duplicate
	 * or missing check, the add or remove itself, replacement of an older pattern event, and then
	 * upkeep of the test event. Each early return leaves the profile unchanged.
	 */
	public call_home_return_type ch_set_profile_subscribe_event(ProfileConfigInfo profile, boolean setOrRm,
			RegisterEventInfo subEventInfo, boolean isTacProfileDefaultEventFlg) {
		call_home_return_type rc = call_home_return_type.CH_RET_OK;

		/** check profile */
		if (profile.isIs_tac_profile() && (!isTacProfileDefaultEventFlg)) {
			profile_mgr_logger.error("Could not modify TAC Profile's subscribed event");
			return call_home_return_type.CH_RET_COULD_NOT_MODIFY_TAC;
		}

		if (!EventManager.getInstance().ch_is_event_group_supported(subEventInfo.getSpec_type(), subEventInfo.getSpec_subtype())) {
			String fmt = "Event group <%s ,%s> not supported";
			profile_mgr_logger.info(String.format(fmt, subEventInfo.getSpec_type(), subEventInfo.getSpec_subtype()));
			return call_home_return_type.CH_RET_EVENT_GROUP_NOT_FOUND;
		}

		/** check event param */
		rc = verify_event_param(subEventInfo);
		if (rc != call_home_return_type.CH_RET_OK) {
			profile_mgr_logger.error(String.format("Verify event param failed for profile %s with subscribe event info %s",
					profile.getProfileName(), subEventInfo.toString()));
			return rc;
		}

		/** check whether this event is already exist*/
		String logFmt = "%s profile \"%s\" %s";
		profile_mgr_logger.info(String.format(logFmt, (setOrRm ? "Add" : "Remove"), profile.getProfileName(), subEventInfo.toString()));

		ProfileEvent checkEventInfo = getProfileEvent(profile, subEventInfo);
		if ((setOrRm) && (checkEventInfo != null)) {
			/** trying to add, but event already exist*/
			profile_mgr_logger.error("Could not add, profile event already exist!");
			return call_home_return_type.CH_RET_SUBSCRIBE_EVENT_ALREADY_EXIST;
		}

		if ((!setOrRm) && (checkEventInfo == null)) {
			/** trying to remove, but profile event doesn't exist*/
			profile_mgr_logger.error("Could not remove, profile event not found");
			return call_home_return_type.CH_RET_SUBSCRIBE_EVENT_NOT_FOUND;
		}

		/** do the action*/
		if (setOrRm) {
			rc = add_profile_event(profile, subEventInfo, false);
		} else {
			rc = remove_profile_event(profile, checkEventInfo);
		}

		if (call_home_return_type.CH_RET_OK != rc) {
			return rc;
		}

		// After a pattern subscription is added, an earlier pattern subscription with the same
		// parameter, type and subtype but a different severity is removed, so the new one takes
		// its place.
		if ((setOrRm) && (PDConstants.CH_EVENT_SUBSCRIBE_PATTERN == subEventInfo.getSubscribed_type())) {
			removeOldSamePatternRegisterEvent(profile, subEventInfo);
		}

		// Adding makes sure a test event exists and tries to register it; removing drops the test
		// event once it is the only entry left.
		if (setOrRm) {
			rc = addProfileTestEvent(profile);
		} else {
			rc = rmProfileTestEvent(profile);
		}

		return rc;
	}

	/**
	 * Stops at the first match, so at most one older entry is removed per call. The result is
	 * CH_RET_OK whether or not anything was removed.
	 */
	private call_home_return_type removeOldSamePatternRegisterEvent(ProfileConfigInfo profileInfo, RegisterEventInfo subEventInfo) {
		RegisterEventInfo tmpEventInfo = null;
		ProfileEvent rltProfileEvent = null;
		for (ProfileEvent tmpProfileEvent : profileInfo.getProfileEventList()) {
			tmpEventInfo = tmpProfileEvent.getRegisterEvent();
			if (compareSubPatternEvents(tmpEventInfo, subEventInfo)) {
				rltProfileEvent = tmpProfileEvent;
				break;
			}
		}
		if (rltProfileEvent != null) {
			profile_mgr_logger.info(String.format("remove old pattern sub event %s from file %s", tmpEventInfo.toString(),
					profileInfo.getProfileName()));
			remove_profile_event(profileInfo, rltProfileEvent);
		}
		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * A null subtype counts as the empty string. Equal severities give false, which keeps the
	 * event just added from matching itself. Example: an existing pattern "err.*" at severity 3
	 * and a new "err.*" at severity 5 with the same type and subtype give true, so the old one is
	 * removed.
	 */
	private boolean compareSubPatternEvents(RegisterEventInfo srcEvent, RegisterEventInfo dstEvent) {
		if ((PDConstants.CH_EVENT_SUBSCRIBE_PATTERN == srcEvent.getSubscribed_type())
				&& (PDConstants.CH_EVENT_SUBSCRIBE_PATTERN == dstEvent.getSubscribed_type())) {
			if (!(srcEvent.getEvent_param().equals(dstEvent.getEvent_param()))) {
				return false;
			}

			if (!(srcEvent.getSpec_type().equals(dstEvent.getSpec_type()))) {
				return false;
			}

			String src_subtype = StringUtils.defaultString(srcEvent.getSpec_subtype());
			String dst_subtype = StringUtils.defaultString(dstEvent.getSpec_subtype());
			if (!(src_subtype.equals(dst_subtype))) {
				return false;
			}

			if ((srcEvent.getSeverity() == dstEvent.getSeverity())) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Drops the entry from both lists and unregisters it. A periodic event also has its scheduled
	 * job removed, found by its cron parameter and the event.
	 */
	private call_home_return_type remove_profile_event(ProfileConfigInfo profile, ProfileEvent profileEvent) {
		profile.getSubEvents().remove(profileEvent.getRegisterEvent());
		profile.getProfileEventList().remove(profileEvent);
		unRegProfileEvent(profileEvent);

		if (profileEvent.getRegisterEvent().getSubscribed_type() == PDConstants.CH_EVENT_SUBSCRIBE_PERIODIC) {
			JobScheduleManager.getInstance().removeJob(profileEvent.getRegisterEvent().getEvent_param(), profileEvent);
		}
		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * An event with no valid eid is only logged; it is still passed to EventManager.
	 */
	private void unRegProfileEvent(ProfileEvent profileEvent) {
		if (Constants.CH_INVALID_EID == profileEvent.getEid()) {
			profile_mgr_logger.error("Event not registered");
		}
		EventManager.getInstance().ch_unreg_event(profileEvent);
	}

	/**
	 * The new event starts with CH_INVALID_EID and is added to both lists at once, keeping them
	 * parallel. Nothing is registered here; callers do that.
	 */
	private ProfileEvent createProfileEvent(ProfileConfigInfo profile, RegisterEventInfo subEventInfo, boolean hidden) {
		ProfileEvent profileEventInfo = new ProfileEvent();
		profileEventInfo.setProfileInfo(profile);
		profileEventInfo.setRegisterEvent(subEventInfo);
		profileEventInfo.setHidden(false);
		profileEventInfo.setEid(Constants.CH_INVALID_EID);
		profileEventInfo.setHidden(hidden);

		profile.getSubEvents().add(subEventInfo);
		profile.getProfileEventList().add(profileEventInfo);

		return profileEventInfo;
	}

	/**
	 * Reverses createProfileEvent on both lists without calling EventManager.
	 */
	private void removeInvalidProfileEvent(ProfileConfigInfo profile, ProfileEvent profileEventInfo) {
		profile_mgr_logger.info("remove previous fail add profile event");
		profile.getSubEvents().remove(profileEventInfo.getRegisterEvent());
		profile.getProfileEventList().remove(profileEventInfo);
	}

	/**
	 * The entry stays in the profile even when registration is refused, for example because the
	 * profile is disabled, and it keeps CH_INVALID_EID; updateEventForOneProfile registers it
	 * later. The result is CH_RET_OK either way.
	 */
	private call_home_return_type add_profile_event(ProfileConfigInfo profile, RegisterEventInfo subEventInfo, boolean hidden) {
		ProfileEvent profileEventInfo = createProfileEvent(profile, subEventInfo, hidden);
		reg_profile_event(profileEventInfo);
		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * Finds the test event by the template's spec type and subtype, not by its hidden flag, and
	 * returns the first match.
	 */
	private ProfileEvent getProfileTestEvent(ProfileConfigInfo profileInfo) {
		for (ProfileEvent tmpEventInfo : profileInfo.getProfileEventList()) {
			if (!(Constants.testEventSpecTemplate.getSpec_type().equals(tmpEventInfo.getRegisterEvent().getSpec_type()))) {
				continue;
			}
			if (!(Constants.testEventSpecTemplate.getSpec_subtype().equals(tmpEventInfo.getRegisterEvent().getSpec_subtype()))) {
				continue;
			}

			return tmpEventInfo;
		}
		return null;
	}

	/**
	 * While other events remain, the test event stays in the list and is only unregistered if no
	 * visible event is live. Once it is the sole entry, it is removed. Example: removing a
	 * profile's one visible subscription leaves a list of size 1, so the test event goes too.
	 */
	private call_home_return_type rmProfileTestEvent(ProfileConfigInfo profileInfo) {
		ProfileEvent testEventInfo = getProfileTestEvent(profileInfo);
		if (testEventInfo == null) {
			/** nothing need to do*/
			return call_home_return_type.CH_RET_OK;
		}
		/** remove test event only when this is the last event*/
		if (profileInfo.getProfileEventList() != null && profileInfo.getProfileEventList().size() > 1) {
			unregProfileTestEvent(profileInfo);
			return call_home_return_type.CH_RET_OK;
		}
		profile_mgr_logger.info(String.format("Remove test event from profile %s", profileInfo.getProfileName()));
		remove_profile_event(profileInfo, testEventInfo);
		return call_home_return_type.CH_RET_OK;
	}

	private void unregProfileTestEvent(ProfileConfigInfo profileInfo) {
		ProfileEvent testEventInfo = getProfileTestEvent(profileInfo);
		if (testEventInfo == null) {
			/** nothing need to do*/
			return;
		}

		if (!needUnRegTestEvent(testEventInfo)) {
			return;
		}

		unRegProfileEvent(testEventInfo);
	}

	/**
	 * True when no visible event holds a valid eid, which includes a list that holds only hidden
	 * events.
	 */
	private boolean needUnRegTestEvent(ProfileEvent profileEventInfo) {
		for (ProfileEvent tmpEvent : profileEventInfo.getProfileInfo().getProfileEventList()) {
			/**
			 * only check the visible events, if all of them are un-registered, return true
			 * */
			if (tmpEvent.isHidden()) {
				continue;
			}
			if (tmpEvent.getEid() == Constants.CH_INVALID_EID) {
				continue;
			}

			return false;
		}
		return true;
	}

	/**
	 * Adds the test event first, then each default subscription with the TAC-default flag set so
	 * the TAC guard lets it through. Each call's result is ignored, so one rejected entry does not
	 * stop the others. The test event cannot register before a visible event is live, and each
	 * later subscription call retries it.
	 */
	public call_home_return_type addTacProfileDefaultSubscribeEvents(List<RegisterEventInfo> subscribeEventList)
			throws CallHomeException {
		ProfileConfigInfo tacProfile = getInstance().getDefaultTacProfile();
		call_home_return_type rlt = getInstance().addProfileTestEvent(tacProfile);
		if (call_home_return_type.CH_RET_OK != rlt) {
			return rlt;
		}

		for (RegisterEventInfo tempEventInfo : subscribeEventList) {
			getInstance().ch_set_profile_subscribe_event(tacProfile, true, tempEventInfo, true);

		}
		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * An existing test event is only offered for registration. A new one copies the template's
	 * fields, stores the profile name in the expand part and is marked hidden.
	 */
	private call_home_return_type addProfileTestEvent(ProfileConfigInfo profileInfo) {
		ProfileEvent testEventInfo = getProfileTestEvent(profileInfo);
		/** already exist*/
		if (testEventInfo != null) {
			regProfileTestEvent(profileInfo);
			return call_home_return_type.CH_RET_OK;
		}

		RegisterEventInfo testRegisterEventInfo = new RegisterEventInfo();
		testRegisterEventInfo.setSpec_type(Constants.testEventSpecTemplate.getSpec_type());
		testRegisterEventInfo.setSpec_subtype(Constants.testEventSpecTemplate.getSpec_subtype());
		testRegisterEventInfo.setSeverity(Constants.testEventSpecTemplate.getSeverity());
		testRegisterEventInfo.setSubscribed_type(Constants.testEventSpecTemplate.getSubscribed_type());
		testRegisterEventInfo.setEvent_param(Constants.testEventSpecTemplate.getEvent_param());
		testRegisterEventInfo.setExpand_part(profileInfo.getProfileName());

		profile_mgr_logger.info(String.format("Add test event to profile %s", profileInfo.getProfileName()));
		ProfileEvent profileEventInfo = createProfileEvent(profileInfo, testRegisterEventInfo, true);
		if (profileEventInfo == null) {
			return call_home_return_type.CH_RET_ERROR;
		}
		regProfileTestEvent(profileInfo);
		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * True once any event in the list holds a valid eid, hidden ones included.
	 */
	private boolean needRegTestEvent(ProfileConfigInfo profileInfo) {
		for (ProfileEvent tmpEvent : profileInfo.getProfileEventList()) {
			if (tmpEvent.getEid() != Constants.CH_INVALID_EID) {
				return true;
			}
		}
		return false;
	}

	private void regProfileTestEvent(ProfileConfigInfo profileInfo) {
		ProfileEvent testEvent = getProfileTestEvent(profileInfo);
		if (testEvent == null) {
			/** no test event in this profile*/
			return;
		}

		if (!needRegTestEvent(profileInfo)) {
			return;
		}

		reg_profile_event(testEvent);
	}

	/**
	 * Returns false when the conditions fail or when EventManager returns CH_INVALID_EID; the eid
	 * is stored only when registration succeeds.
	 */
	private boolean reg_profile_event(ProfileEvent profileEventInfo) {

		if (!reg_profile_event_condition_check(profileEventInfo)) {
			/** condition not meet*/
			return false;
		}

		int eid = EventManager.getInstance().ch_reg_event(profileEventInfo);
		if (eid == Constants.CH_INVALID_EID) {
			profile_mgr_logger.error("Register event failed!");
			return false;
		}

		profileEventInfo.setEid(eid);

		profile_mgr_logger.info(String.format("Register event done, eid %d", eid));
		return true;
	}

	/**
	 * Refuses a second registration while the eid is valid. In anonymous mode it also refuses
	 * event groups that EventManager does not allow anonymously, and then it applies the
	 * profile-wide conditions.
	 */
	private boolean reg_profile_event_condition_check(ProfileEvent profileEvent) {
		RegisterEventInfo subEvent = profileEvent.getRegisterEvent();
		/** check for trying to re-register event*/
		if (profileEvent.getEid() != Constants.CH_INVALID_EID) {
			profile_mgr_logger.error("Event already registered, eid " + profileEvent.getEid());
			return false;
		}
		/** event condition check*/
		if (profileEvent.getProfileInfo().isAnonymous()) {
			/** user is trying to register a event which not allow anonymous, in anonymous mode*/
			boolean allow = EventManager.getInstance().ch_is_event_allow_anonymous(subEvent.getSpec_type(), subEvent.getSpec_subtype());
			if (!allow) {
				String errFmt = "Profile \"%s\" in anonymous, event <%s, %s> not allow anonymous";
				profile_mgr_logger.error(String.format(errFmt, profileEvent.getProfileInfo().getProfileName(),
						subEvent.getSpec_type(), subEvent.getSpec_subtype()));
				return false;
			}
		}

		/** any other condition of this profile could not support register a event*/
		if (!profile_could_reg_event(profileEvent.getProfileInfo())) {
			String errFmt = "Profile \"%s\" could not register event, condition not meet";
			profile_mgr_logger.error(String.format(errFmt, profileEvent.getProfileInfo().getProfileName()));
			return false;
		}

		return true;
	}

	/**
	 * Three conditions must all hold: the call-home service is enabled, a contact email is set
	 * unless the profile is anonymous, and the profile itself is enabled.
	 */
	private boolean profile_could_reg_event(ProfileConfigInfo profile) {
		GlobalConfigHandler globalConfigHandler = GlobalConfigHandler.getInstance();
		GlobalConfigInfo globalConfigInfo = globalConfigHandler.getGlobalConfigInfo();
		if (!globalConfigInfo.isServiceEnabled()) {
			profile_mgr_logger.error("gch service not enable!");
			return false;
		}

		if (!profile.isAnonymous()) {
			/** check for your-contact-info*/
			if (StringUtils.isEmpty(globalConfigInfo.getContactEmailAddr())) {
				profile_mgr_logger.error("profile not anonymous and contact email addr is empty");
				return false;
			}
		}

		if (!profile.isEnableFlg()) {
			profile_mgr_logger.error("profile is not enabled");
			return false;
		}

		return true;
	}

	/**
	 * Returns the first stored entry equal to the given one by RegisterEventInfo.equals, or null.
	 */
	private RegisterEventInfo get_profile_event(ProfileConfigInfo profile, RegisterEventInfo subEventInfo) {
		List<RegisterEventInfo> subEventList = profile.getSubEvents();
		for (RegisterEventInfo tmpInfo : subEventList) {
			if (tmpInfo.equals(subEventInfo)) {
				return tmpInfo;
			}
		}
		return null;
	}

	/**
	 * Compares by RegisterEventInfo.equals across all wrappers, the hidden test event included.
	 */
	private ProfileEvent getProfileEvent(ProfileConfigInfo profile, RegisterEventInfo subEventInfo) {
		List<ProfileEvent> profileEventList = profile.getProfileEventList();
		for (ProfileEvent tmpProfileEvent : profileEventList) {
			if (subEventInfo.equals(tmpProfileEvent.getRegisterEvent())) {
				return tmpProfileEvent;
			}
		}
		return null;
	}

	/**
	 * A pattern parameter must compile as a regular expression. A periodic parameter must pass the
	 * cron check and is then rewritten in place on the caller's object. Other subscription types
	 * pass unchecked.
	 */
	private call_home_return_type verify_event_param(RegisterEventInfo subEventInfo) {
		call_home_return_type rc = null;
		if (subEventInfo.getSubscribed_type() == PDConstants.CH_EVENT_SUBSCRIBE_PATTERN) {
			rc = ch_verify_regex_pattern(subEventInfo.getEvent_param());
			if (rc != call_home_return_type.CH_RET_OK) {
				profile_mgr_logger.info("Get an invalid regx paattern, fail.");
				return call_home_return_type.CH_RET_INVALID_REGEX_PATTERN;
			}
		}

		if (subEventInfo.getSubscribed_type() == PDConstants.CH_EVENT_SUBSCRIBE_PERIODIC) {
			if (!ch_verify_cron_str(subEventInfo.getEvent_param())) {
				profile_mgr_logger.info("Get an invalid cron string");
				return call_home_return_type.CH_RET_INVALID_CRON_STR;
			}

			/** need transform cron str to internal format*/
			subEventInfo.setEvent_param(JobScheduleManager.transformCronStr(subEventInfo.getEvent_param()));
		}

		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * Any exception from Pattern.compile counts as invalid, which covers PatternSyntaxException
	 * and the NullPointerException thrown for a null parameter.
	 */
	private call_home_return_type ch_verify_regex_pattern(String event_param) {
		try {
			Pattern.compile(event_param);
		} catch (Exception e) {
			return call_home_return_type.CH_RET_INVALID_REGEX_PATTERN;
		}
		return call_home_return_type.CH_RET_OK;
	}

	private boolean ch_verify_cron_str(String event_param) {
		return JobScheduleManager.validCronString(event_param);
	}

	/**
	 * A name with no entry is ignored silently.
	 */
	public void setHttpTransFlg(String profileNm, boolean flg) throws CallHomeException {
		ProfileConfigInfo profileInfo = getProfile(profileNm);
		if (profileInfo != null) {
			profileInfo.setHttpTransportFlg(flg);
		}
	}

	public List<StatisticEntity> getProfileStatisData(String profileName) throws CallHomeException {
		profile_mgr_logger.info("Begin to getProfileStatisData for : " + profileName);
		ProfileConfigInfo profileInfo = this.getProfile(profileName);
		profile_mgr_logger.info("statics info list : " + profileInfo.getStatisInfoList());
		profile_mgr_logger.info("Finish to getProfileStatisData for : " + profileName);
		return profileInfo.getStatisInfoList();
	}

	public void addProfileEmailDestination(String profileName, String emailAddress) throws CallHomeException {
		ProfileConfigInfo profileInfo = getProfile(profileName);
		if (null != profileInfo) {
			// EmailUtil checks the address before it is stored; an unknown profile raises
			// CallHomeException instead.
			EmailUtil.checkEmailAddressSanity(emailAddress);
			profileInfo.addEmailAddr(emailAddress);
		} else {
			throw new CallHomeException("Profile " + profileName + " doesn't exist");
		}

	}

	public List<String> getProfileEmailDestinations(String profileName) throws CallHomeException {
		ProfileConfigInfo profileInfo = getProfile(profileName);
		if (null != profileInfo) {
			return profileInfo.getEmailAddrList();
		} else {
			throw new CallHomeException("Profile " + profileName + " doesn't exist");
		}
	}

	public void removeProfileEmailDestination(String profileName, String emailAddress) throws CallHomeException {
		ProfileConfigInfo profileInfo = getProfile(profileName);
		if (null != profileInfo) {
			// The same sanity check applies before removal.
			EmailUtil.checkEmailAddressSanity(emailAddress);
			profileInfo.removeEmailAddr(emailAddress);
		} else {
			throw new CallHomeException("Profile " + profileName + " doesn't exist");
		}
	}

	/**
	 * Throws when no SL profile is named in the global config, and also when the named profile is
	 * no longer in the map.
	 */
	public ProfileConfigInfo getSmartLicenseProfileConfigInfo() throws CallHomeException {

		String slProfileNm = GlobalConfigHandler.getInstance().getGlobalConfigInfo().getSlEnabledProfileName();
		if (StringUtils.isEmpty(slProfileNm)) {
			throw new CallHomeException("Please enable one profile to send SL Message");
		}

		ProfileConfigInfo profileInfo = getInstance().getProfile(slProfileNm);

		if (profileInfo == null) {
			throw new CallHomeException("non-exist Profile " + slProfileNm);
		}

		return profileInfo;
	}

	/**
	 * Leaving anonymous mode runs a full registration pass, which now also needs a contact email.
	 * Entering it unregisters the visible events that are not allowed anonymously, registers the
	 * allowed ones that are not live, and finally unregisters the test event if no visible event
	 * remains live.
	 */
	private void updateProfileEventWithAnonymous(ProfileConfigInfo profileInfo, boolean anonymous) {
		profile_mgr_logger.info("Update profile's events related with anonymous.");
		if (!anonymous) {
			updateEventForOneProfile(profileInfo, true);
			return;
		}

		/** enter anonymous mode, should un-register event which disallow anonymous*/
		for (ProfileEvent profileEvent : profileInfo.getProfileEventList()) {
			if (profileEvent.isHidden()) {
				continue;
			}
			boolean allow = EventManager.getInstance().ch_is_event_allow_anonymous(profileEvent.getRegisterEvent().getSpec_type(),
					profileEvent.getRegisterEvent().getSpec_subtype());
			if (!allow) {
				if (profileEvent.getEid() != Constants.CH_INVALID_EID) {
					unRegProfileEvent(profileEvent);
				}
			} else {
				if (profileEvent.getEid() == Constants.CH_INVALID_EID) {
					// reg_profile_event still applies every condition, so a disabled profile stays
					// unregistered here.
					reg_profile_event(profileEvent);
				}
			}
		}

		unregProfileTestEvent(profileInfo);
	}

	/** try to register/un-register all the profile event into event manager*/
	private void updateEventForOneProfile(ProfileConfigInfo profileInfo, boolean registerStatus) {
		profile_mgr_logger.info(String.format("Update profile [%s] event status to %b", profileInfo.getProfileName(),
				registerStatus));
		if (registerStatus) { // to register
			boolean couldRegister = profile_could_reg_event(profileInfo);
			if (!couldRegister) {
				profile_mgr_logger.info(String.format("Profile [%s] could not register event,condition not meet",
						profileInfo.getProfileName()));
				return;
			}
		}

		for (ProfileEvent profileEvent : profileInfo.getProfileEventList()) {
			if (profileEvent.isHidden()) {
				continue;
			}
			if (registerStatus) {
				reg_profile_event(profileEvent);
			} else {
				if ((profileInfo.isEnableFlg()) && (profileInfo.isAnonymous())) {
					/** disable one profile, should not un-register those policy-allowed-in-anonymous events*/
					continue;
				}

				unRegProfileEvent(profileEvent);
			}
		}

		// The test event is handled after the visible events because its rules depend on their
		// eids.
		if (registerStatus) {
			regProfileTestEvent(profileInfo);
		} else {
			unregProfileTestEvent(profileInfo);
		}
	}

	/**
	 * Uses the separate reportingSL flag rather than the report-data bit, and does not go through
	 * chSLUpdateDatabase. Example: with the slot held by "p1", enabling it for an enabled "P2"
	 * throws; for a disabled "P2" only the flag is stored. Turning it off on the slot holder
	 * clears the slot name. A name with no entry throws NullPointerException.
	 */
	public void setProfileReportingSLMessage(String profileName, boolean reportSL) throws CallHomeException {
		ProfileConfigInfo profileInfo = getProfile(profileName);

		boolean isEnable = profileInfo.isEnableFlg();
		String slProfile = GlobalConfigHandler.getInstance().getGlobalConfigInfo().getSlEnabledProfileName();
		boolean existOtherSLProfile = null != slProfile && !slProfile.isEmpty() && !slProfile.equalsIgnoreCase(profileName);
		boolean isSLProfile = null != slProfile && !slProfile.isEmpty() && slProfile.equalsIgnoreCase(profileName);

		if (reportSL && isEnable && existOtherSLProfile) {
			throw new CallHomeException("Only one active profile is allowed to report Smart-licensing data.");

		}

		profileInfo.setReportingSLFlag(reportSL);

		if (reportSL && isEnable) {
			GlobalConfigHandler.getInstance().getGlobalConfigInfo().setSlEnabledProfileName(profileName);
		} else if (isSLProfile) {
			GlobalConfigHandler.getInstance().getGlobalConfigInfo().setSlEnabledProfileName("");
		}

	}

	/** this function should return true if it meets requirement*/
	public boolean chSLUpdateDatabase(ProfileConfigInfo profileInfo) {
		String slProfileName = GlobalConfigHandler.getInstance().getGlobalConfigInfo().getSlEnabledProfileName();
		boolean isSLEnabled = false;
		boolean isSLProfile = false;
		boolean isReportSLData = false;
		boolean isEnableProfileToSL = false;

		if (!StringUtils.isEmpty(slProfileName)) {
			isSLEnabled = true;
		}

		if (isSLEnabled && slProfileName.equalsIgnoreCase(profileInfo.getProfileName())) {
			isSLProfile = true;
		}

		isReportSLData = ((profileInfo.getReportData() & CallHomeProfileReportData.CH_PROFILE_REPORT_DATA_SL.getValue()) > 0);
		isEnableProfileToSL = profileInfo.isEnableFlg() && isReportSLData;

		if (isEnableProfileToSL && isSLEnabled && !isSLProfile) {
			/** set profile to SL profile, but other profile already sl profile*/
			profile_mgr_logger.error(String.format("Could not set profile %s as SL profile, %s already set as SL profile",
					profileInfo.getProfileName(), slProfileName));
			return false;
		}

		if (isEnableProfileToSL && !isSLProfile) {
			/** set current profile as sl profile*/
			GlobalConfigHandler.getInstance().enableSLReport(profileInfo.getProfileName());
			return true;
		}

		if (!isEnableProfileToSL && isSLProfile) {
			/** disable current profile as sl profile*/
			GlobalConfigHandler.getInstance().disableSLReport(profileInfo.getProfileName());
			return true;
		}
		return true;
	}
	
	/**
	 * True if HTTP is on with at least one URL, or email is on with at least one address and a
	 * configured mail server.
	 */
	public static boolean checkProfileHasWorkAddr(ProfileConfigInfo profileConfigInfo) {
		if (profileConfigInfo.isHttpTransportFlg()){
			if (profileConfigInfo.getHttpURLList() != null && profileConfigInfo.getHttpURLList().size() > 0) {
				return true;
			}
		}
		
		if (profileConfigInfo.isEmailTransportFlg()){
			if (profileConfigInfo.getEmailAddrList() != null && profileConfigInfo.getEmailAddrList().size() > 0) {
		
				if (GlobalConfigHandler.checkIsMailServerSet()) {
					return true;
				}
			}
		}
		
		return false;
	}


	/**
	 * Returns every profile that qualifies; the order follows the HashMap and is not defined.
	 */
	public List<ProfileConfigInfo> getProfileForOndemandEventMsg(String eventType, String eventSubType) {
		List<ProfileConfigInfo> profileList = new ArrayList<ProfileConfigInfo>();

		Map<String, ProfileConfigInfo> allProfileMap = getProfileInfoMap();

		for (ProfileConfigInfo tmpProfileInfo : allProfileMap.values()) {
			if (checkProfileQualifiedForOndemandEventMsg(eventType, eventSubType, tmpProfileInfo)) {
				profileList.add(tmpProfileInfo);
			}
		}
		return profileList;
	}

	/**
	 * Matches on spec type only, ignoring case. The hidden test event's entry sits in subEvents
	 * too, so its type also counts.
	 */
	private boolean checkHasProfileSubScribeEventType(ProfileConfigInfo profileInfo, String eventType) {
		List<RegisterEventInfo> subEventList = profileInfo.getSubEvents();
		for (RegisterEventInfo tmpRegisterEvent : subEventList) {
			if (tmpRegisterEvent.getSpec_type().equalsIgnoreCase(eventType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks in order: enabled, contact email unless anonymous, a working address, a subscription
	 * of this type, and anonymous permission for the type and subtype. The subtype is used only in
	 * the last check.
	 */
	public boolean checkProfileQualifiedForOndemandEventMsg(String eventType, String eventSubType, ProfileConfigInfo profileInfo) {
		if (!profileInfo.isEnableFlg()) {
			return false;
		}

		if (!profileInfo.isAnonymous()) {
			if (StringUtils.isEmpty(GlobalConfigHandler.getInstance().getContactEmailAddr())) {
				return false;
			}
		}

		if (!checkProfileHasWorkAddr(profileInfo)){
			return false;
		}

		if (!checkHasProfileSubScribeEventType(profileInfo, eventType)) {
			return false;
		}

		if (profileInfo.isAnonymous()) {
			if (!EventManager.getInstance().ch_is_event_allow_anonymous(eventType, eventSubType)) {
				return false;
			}
		}

		profile_mgr_logger.info(String.format("Profile %s qualified for ondemand event <%s, %s>", profileInfo.getProfileName(),
				eventType, eventSubType));
		return true;
	}

	/**
	 * The test event registers only while some event is live, so a live test event shows that at
	 * least one subscription works.
	 */
	private boolean checkProfileHasActiveTestEvent(ProfileConfigInfo profileInfo) {
		ProfileEvent testEvent = getProfileTestEvent(profileInfo);
		if (testEvent == null) {
			return false;
		}
		if (testEvent.getEid() == Constants.CH_INVALID_EID) {
			return false;
		}
		return true;
	}

	public call_home_return_type ondemandTestProfile(String profileName) throws CallHomeException {
		ProfileConfigInfo profileInfo = getProfile(profileName);
		// Each failed check sets its own CH_TEST_PROFILE_* bit. All failures are reported together
		// in one exception.
		int testResult = Constants.CH_TEST_PROFILE_OK;
		// An unknown name returns NOT_FOUND rather than throwing like the other failed checks.
		if (profileInfo == null) {
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}

		if (!GlobalConfigHandler.getInstance().getCallHomeServiceStatus()) {
			testResult |= Constants.CH_TEST_PROFILE_CH_DISABLED;
		}

		if (!profileInfo.isAnonymous()) {
			if (StringUtils.isEmpty(GlobalConfigHandler.getInstance().getContactEmailAddr())) {
				testResult |= Constants.CH_TEST_PROFILE_CONTACT_EMAIL_NOT_SET;
			}
		}

		if (!profileInfo.isEnableFlg()) {
			testResult |= Constants.CH_TEST_PROFILE_PROFILE_DISABLED;
		}

		if (!checkProfileHasActiveTestEvent(profileInfo)) {
			testResult |= Constants.CH_TEST_PROFILE_HAS_NO_SUBSCRIPTION_WORK;
		}

		if (!checkProfileHasWorkAddr(profileInfo)) {
			testResult |= Constants.CH_TEST_PROFILE_HAS_NO_ADDR_WORK;
		}

		if (testResult != Constants.CH_TEST_PROFILE_OK) {
			throw new CallHomeException(getOndemandTestProfileErrorString(testResult));
		}

		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * Example: a disabled profile with no address gives "#0, profile is not enabled" followed by
	 * "#1, profile has no addr...".
	 */
	private String getOndemandTestProfileErrorString(int testResult) {
		StringBuilder strBuilder = new StringBuilder();
		int i = 0;
		strBuilder.append("Following elements missing:\n");
		// Items are numbered from 0 in the order the checks are listed, with the missing
		// subscription shown before the missing address.
		if ((testResult & Constants.CH_TEST_PROFILE_CH_DISABLED) > 0) {
			strBuilder.append(String.format("  #%d, call-home is not enabled\n", i++));
		}

		if ((testResult & Constants.CH_TEST_PROFILE_CONTACT_EMAIL_NOT_SET) > 0) {
			strBuilder.append(String.format("  #%d, contact email not set\n", i++));
		}

		if ((testResult & Constants.CH_TEST_PROFILE_PROFILE_DISABLED) > 0) {
			strBuilder.append(String.format("  #%d, profile is not enabled\n", i++));
		}

		if ((testResult & Constants.CH_TEST_PROFILE_HAS_NO_SUBSCRIPTION_WORK) > 0) {
			strBuilder
					.append(String
							.format("  #%d, profile has no event subscribed, or profile in anonymous reporting mode but no subscribed event supports anonymous\n",
									i++));
		}

		if ((testResult & Constants.CH_TEST_PROFILE_HAS_NO_ADDR_WORK) > 0) {
			strBuilder.append(String.format("  #%d, profile has no addr, or has email addr but no mail server configured.\n", i++));
		}

		return strBuilder.toString();
	}

	/**
	 * Setting ORs the bits in and clearing ANDs with their complement. With old 0b0011 and 0b0100,
	 * setting gives 0b0111; with 0b0001, clearing gives 0b0010. A result of -1 from
	 * getProfileReportData marks a missing profile.
	 */
	public call_home_return_type setOrNoProfileReportData(String profileName, int reportData, boolean setOrNo) {
		int oldReportData = getProfileReportData(profileName);
		if (oldReportData < 0) {
			profile_mgr_logger.error(String.format("Cannot find the profile %s", profileName));
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}
		int newReportData = 0;
		if (setOrNo) {
			newReportData = (oldReportData | reportData);
		} else {
			newReportData = (oldReportData & ~reportData);
		}
		profile_mgr_logger.info(String.format("Set profile %s report data from %s to %s", profileName,
				PDUtils.getReportDataString(oldReportData), PDUtils.getReportDataString(newReportData)));
		return setProfileReportData(profileName, newReportData);
	}

	/**
	 * The new value is stored before the SL check, which reads it, and the old value is restored
	 * if the check refuses.
	 */
	public call_home_return_type setProfileReportData(String profileName, int reportData) {
		ProfileConfigInfo profileInfo = getProfile(profileName);
		if (profileInfo == null) {
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}

		profile_mgr_logger.info(String.format("Set profile %s report data to %s", profileName,
				PDUtils.getReportDataString(reportData)));

		int oldReportData = profileInfo.getReportData();
		if (oldReportData == reportData) {
			profile_mgr_logger.info("Set profile report data, config no change");
			return call_home_return_type.CH_RET_OK;
		}

		profileInfo.setReportData(reportData);
		if (!chSLUpdateDatabase(profileInfo)) {
			/** fail update sl database, rollback profile report data*/
			profileInfo.setReportData(oldReportData);
			profile_mgr_logger.error(String.format("Set profile %s report data to %s failed", profileName,
					PDUtils.getReportDataString(reportData)));
			return call_home_return_type.CH_RET_ALLOW_ONE_ACTIVE_PROFILE_REPORT_SL;
		}

		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * -1 marks a missing profile; setOrNoProfileReportData tests for values below 0.
	 */
	public int getProfileReportData(String profileName) {
		ProfileConfigInfo profileInfo = getProfile(profileName);
		if (profileInfo == null) {
			return -1;
		}
		return profileInfo.getReportData();
	}

	/**
	 * Unlike setDefaultProfileDatabase, user profiles are reset rather than deleted.
	 * setDefaultProfile does not add or remove map entries, so iterating the values here is not
	 * disturbed.
	 */
	public call_home_return_type setDefaultAllProfile() {
		profile_mgr_logger.info("Set default all profile");
		Collection<ProfileConfigInfo> profileList = getProfileInfoMap().values();
		for (ProfileConfigInfo tmpProfileInfo : profileList) {
			if (isProfileDefault(tmpProfileInfo)) {
				continue;
			}
			setDefaultProfile(tmpProfileInfo);
		}
		return call_home_return_type.CH_RET_OK;
	}

	/**
	 * "all" in any case selects every profile, which is why createProfile and renameProfile refuse
	 * that name.
	 */
	public call_home_return_type mgrSetDefaultProfile(String profileName) {
		if ("all".equalsIgnoreCase(profileName)) {
			return setDefaultAllProfile();
		}
		ProfileConfigInfo profileInfo = getProfile(profileName);
		if (profileInfo == null) {
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}

		return setDefaultProfile(profileInfo);
	}

	/**
	 * This and the other mgrSetDefaultProfile* methods look the profile up by name, return
	 * NOT_FOUND when it is missing, and otherwise call the matching setDefault* method.
	 */
	public call_home_return_type mgrSetDefaultProfileStatus(String profileName) {
		ProfileConfigInfo profileInfo = getProfile(profileName);
		if (profileInfo == null) {
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}
		return setDefaultProfileStatus(profileInfo);
	}

	public call_home_return_type mgrSetDefaultProfileAnonymous(String profileName) {
		ProfileConfigInfo profileInfo = getProfile(profileName);
		if (profileInfo == null) {
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}
		return setDefaultProfileAnonymous(profileInfo);
	}

	public call_home_return_type mgrSetDefaultProfileReportData(String profileName) {
		ProfileConfigInfo profileInfo = getProfile(profileName);
		if (profileInfo == null) {
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}
		return setDefaultProfileReportData(profileInfo);
	}

	public call_home_return_type mgrSetDefaultProfileMsgFormat(String profileName) {
		ProfileConfigInfo profileInfo = getProfile(profileName);
		if (profileInfo == null) {
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}
		return setDefaultProfileMsgFormat(profileInfo);
	}

	public call_home_return_type mgrSetDefaultProfileMsgSizeLimit(String profileName) {
		ProfileConfigInfo profileInfo = getProfile(profileName);
		if (profileInfo == null) {
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}
		return setDefaultProfileMsgSizeLimit(profileInfo);
	}

	public call_home_return_type mgrSetDefaultProfileTransportMethod(String profileName) {
		ProfileConfigInfo profileInfo = getProfile(profileName);
		if (profileInfo == null) {
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}
		return setDefaultProfileTransportMethod(profileInfo);
	}

	public call_home_return_type mgrSetDefaultProfileAddr(String profileName) {
		ProfileConfigInfo profileInfo = getProfile(profileName);
		if (profileInfo == null) {
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}
		return setDefaultProfileAddr(profileInfo);
	}

	public call_home_return_type mgrSetDefaultProfileSubscribeEvent(String profileName) {
		ProfileConfigInfo profileInfo = getProfile(profileName);
		if (profileInfo == null) {
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}

		return setDefaultProfileSubscribeEvent(profileInfo);
	}

	/**
	 * Clears the SL bit on the current holder first so that chSLUpdateDatabase releases the slot,
	 * then sets the bit on the target so it can claim the slot. If the target is disabled, the bit
	 * is stored but the slot stays empty.
	 */
	public call_home_return_type setProfileToSLProfile(String profileName) throws CallHomeException {
		call_home_return_type rlt = call_home_return_type.CH_RET_OK;
		ProfileConfigInfo profileInfo = getProfile(profileName);
		if (profileInfo == null) {
			return call_home_return_type.CH_RET_PROFILE_NOT_FOUND;
		}

		/** remove old sl profile*/
		String slProfileName = GlobalConfigHandler.getInstance().getGlobalConfigInfo().getSlEnabledProfileName();
		if (!StringUtils.isEmpty(slProfileName)) {
			rlt = setOrNoProfileReportData(slProfileName, CallHomeProfileReportData.CH_PROFILE_REPORT_DATA_SL.getValue(), false);
			if (call_home_return_type.CH_RET_OK != rlt) {
				return rlt;
			}
		}

		rlt = setOrNoProfileReportData(profileName, CallHomeProfileReportData.CH_PROFILE_REPORT_DATA_SL.getValue(), true);
		return rlt;
	}
}
