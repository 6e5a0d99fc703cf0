package com.dalvalio.module.config_manager;

import com.dalvalio.constant.CallHomeDataPrivacyLevel;
import com.dalvalio.constant.Constants;
import com.dalvalio.constant.Constants.call_home_return_type;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.service.CallHomeAgent;
import com.dalvalio.service.entity.MailServerInfo;
import com.dalvalio.service.entity.StatisticEntity;
import com.dalvalio.util.EmailUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to set/get global config, like contact email address, from address
 * including config for the event cycle
 *
 */
public class GlobalConfigHandler {

    private GlobalConfigInfo globalConfigInfo = new GlobalConfigInfo();

    public static Logger global_conf_logger = LoggerFactory.getLogger("global_conf_log");

    private static GlobalConfigHandler instance;
    private static Object lock = new Object();

    /**
     * Constructor
     */
    private GlobalConfigHandler() {
    }

    /**
     * Reset the instance of GlobalConfigHandler
     */
    public static void resetInstance() {
        // Replaces the fields in the existing GlobalConfigInfo instead of creating a new object,
        // so anyone holding that object sees the reset. This requires getInstance to have been
        // called first. A new counter starts rate limiting again from zero.
        synchronized (lock) {
            // The data privacy level is set back to NORMAL as a whole value here, as
            // setDefaultDataPrivacyLevel does.
            instance.getGlobalConfigInfo().setStatisInfoList(new ArrayList<StatisticEntity>());
            instance.getGlobalConfigInfo().setRateLimt(Constants.CH_RATE_LIMIT_DEFAULT_THRESHOLD);
            instance.getGlobalConfigInfo().setRateLimitCounter(new AtomicInteger(0));
            instance.getGlobalConfigInfo().setContactEmailAddr(null);
            instance.getGlobalConfigInfo().setFromAddr(null);
            instance.getGlobalConfigInfo().setRelplyToAddr(null);
            instance.getGlobalConfigInfo().setPhoneNumber(null);
            instance.getGlobalConfigInfo().setStreetAddress(null);
            instance.getGlobalConfigInfo().setCustomerId(null);
            instance.getGlobalConfigInfo().setContractId(null);
            instance.getGlobalConfigInfo().setSiteId(null);
            instance.getGlobalConfigInfo().setMailSeverList(null);
            instance.getGlobalConfigInfo().setHttpProxyFlg(false);
            instance.getGlobalConfigInfo().setDataPrivacy(
                    CallHomeDataPrivacyLevel.CH_DATA_PRIVACY_LEVEL_NORMAL);
            instance.getGlobalConfigInfo().setEventThrottleOn(false);
            instance.getGlobalConfigInfo().setServiceEnabled(false);
        }
    }

    /**
     * Get Global Config Instance
     *
     * @return instance
     */
    public static GlobalConfigHandler getInstance() {

        // Creation and return both happen under the same static lock that resetInstance uses, so
        // only one instance is ever built.
        synchronized (lock) {
            if (instance == null) {
                instance = new GlobalConfigHandler();
            }
            return instance;
        }
    }

    /**
     * Get the Global Configure Info
     *
     * @return GlobalConfigInfo
     */
    public GlobalConfigInfo getGlobalConfigInfo() {
        return globalConfigInfo;
    }

    /**
     * Enable SL Event Report
     * @param profile_name
     *          profile name
     *
     * @return void
     */
    public void enableSLReport(String profile_name) {
        global_conf_logger.info(String.format("Enable SL report, with profile set to %s",
                profile_name));
        // These go through the singleton rather than this object; it is the same object unless
        // setGlobalConfigInfo has replaced the shared config.
        getInstance().getGlobalConfigInfo().setSlEnabledProfileName(profile_name);
    }

    /**
     * Disable SL Event Report
     *
     * @param profile_name
     *          profile name
     *
     */
    public void disableSLReport(String profile_name) {
        global_conf_logger.info(String.format("Disable SL report from profile %s", profile_name));
        // Disabling stores "" whatever profile name is passed, so disabling any profile clears the
        // current setting.
        getInstance().getGlobalConfigInfo().setSlEnabledProfileName("");
    }

    /**
     * Set the Contract Id
     *
     * @param contractId
     *            Contract Id
     *
     */
    public void setContractId(String contractId) {
        global_conf_logger.info(String.format("Set contract id as %s", contractId));
        this.globalConfigInfo.setContractId(contractId);
    }

    /**
     * Get the Contract Id
     *
     * @return Contract Id
     */
    public String getContractId() {
        // Getters map both null and empty to "", so callers cannot tell an unset value from one
        // cleared to "".
        return StringUtils.defaultIfEmpty(globalConfigInfo.getContractId(), "");
    }

    /**
     * Set Contact Email Address
     *
     * @param contactEmailAddr
     *
     * @throws CallHomeException
     */
    public void setContactEmailAddr(String contactEmailAddr) throws CallHomeException {
        global_conf_logger.info(String.format("Set Contact Email as %s", contactEmailAddr));
        boolean isContactEmailSetFlg = false;
        // An empty address is stored as null and skips the sanity check; only a non-empty address
        // is validated. The profiles are updated in both cases, with the flag telling whether a
        // contact is now set.
        if (StringUtils.isEmpty(contactEmailAddr)) {
            this.globalConfigInfo.setContactEmailAddr(null);
        } else {
            // If validation throws, the old address is kept and the profiles are not updated.
            EmailUtil.checkEmailAddressSanity(contactEmailAddr);
            this.globalConfigInfo.setContactEmailAddr(contactEmailAddr);
            isContactEmailSetFlg = true;
        }

        ProfileManager.getInstance().updateEventForAllProfiles(isContactEmailSetFlg);
    }

    /**
     * Get Contact Email Address
     *
     * @return Email Address
     */
    public String getContactEmailAddr() {
        return StringUtils.defaultIfEmpty(this.globalConfigInfo.getContactEmailAddr(), "");
    }

    /**
     * Set Reporter Phone Number
     *
     * @param phoneNumber
     *            Phone Number
     */
    public void setPhoneNumber(String phoneNumber) {
        global_conf_logger.info(String.format("Set Phone Number as %s", phoneNumber));
        this.globalConfigInfo.setPhoneNumber(phoneNumber);
    }

    /**
     * Get the Reporter Phone Number
     *
     * @return Phone Number
     */
    public String getPhoneNumber() {
        return StringUtils.defaultIfEmpty(this.globalConfigInfo.getPhoneNumber(), "");
    }

    /**
     * Set Reporter Street Address
     *
     * @param streetAddress
     *            Street Address
     *
     */
    public void setStreetAddress(String streetAddress) {
        global_conf_logger.info(String.format("Set Street Address as %s", streetAddress));
        this.globalConfigInfo.setStreetAddress(streetAddress);
    }

    /**
     * Get Reporter Street Address
     *
     * @return Street Address
     */
    public String getStreetAddress() {
        return StringUtils.defaultIfEmpty(this.globalConfigInfo.getStreetAddress(), "");
    }

    /**
     * Set Customer Id
     *
     * @param customerId
     *            User's Customer Id
     *
     */
    public void setCustomerId(String customerId) {
        global_conf_logger.info(String.format("Set Customer Id as %s", customerId));
        this.globalConfigInfo.setCustomerId(customerId);
    }

    /**
     * Get Customer Id
     *
     * @return Customer Id
     */
    public String getCustomerId() {
        return StringUtils.defaultIfEmpty(this.globalConfigInfo.getCustomerId(), "");
    }

    /**
     * Set a global config (no-op)
     *
     * @param key
     * @param val
     */
    public void setGlobalConfig(String key, String val) {
    }

    /**
     * Get a global config (always empty)
     *
     * @return String
     */
    public String getGlobalConfig(String key) {

        return "";
    }

    /**
     * Set Service Status
     *
     * @param enableFlg
     */
    public call_home_return_type setCallhomeService(boolean enableFlg) {

        global_conf_logger.info(String.format("Set call-home service status to %s",
                enableFlg ? "true" : "false"));

        // Flag no change, nothing to update
        if (this.globalConfigInfo.isServiceEnabled() == enableFlg) {
            global_conf_logger.info("Set call-home service status, config no change");
            return call_home_return_type.CH_RET_OK;
        }

        this.globalConfigInfo.setServiceEnabled(enableFlg);
        // Profiles are updated only after the new status has been stored, so they see the new
        // value.
        ProfileManager.getInstance().updateEventForAllProfiles(enableFlg);

        return call_home_return_type.CH_RET_OK;
    }

    /**
     * Get Service Status
     *
     */
    public boolean getCallHomeServiceStatus() {
        return this.globalConfigInfo.isServiceEnabled();
    }

    /**
     * Set From Address
     * @param fromAddr From Email Address
     */
    public void setFromAddr(String fromAddr) throws CallHomeException {
        global_conf_logger.info(String.format("Set sender from addr as %s", fromAddr));
        // Empty input is stored as given, without the sanity check; the getter maps both null and
        // empty to "".
        if (!StringUtils.isEmpty(fromAddr)) {
            EmailUtil.checkEmailAddressSanity(fromAddr);
        }
        this.globalConfigInfo.setFromAddr(fromAddr);
    }

    /**
     * Get From Address
     * @return From Address
     */
    public String getFromAddr() {
        return StringUtils.defaultIfEmpty(this.globalConfigInfo.getFromAddr(), "");
    }

    /**
     * Set reply to address
     *
     * @param replyToAddr
     *            Reply To Email Address
     * @throws CallHomeException
     *             Exception for address checking
     */
    public void setReplyToAddr(String replyToAddr) throws CallHomeException {
        global_conf_logger.info(String.format("Set reply-to addr as %s", replyToAddr));
        // Same rule as the from address: only non-empty input is validated before it is stored.
        if (!StringUtils.isEmpty(replyToAddr)) {
            EmailUtil.checkEmailAddressSanity(replyToAddr);
        }
        this.globalConfigInfo.setRelplyToAddr(replyToAddr);
    }

    /**
     * Get ReplyToAddress
     *
     * @return Reply To Email Address
     */
    public String getReplyToAddr() {
        return StringUtils.defaultIfEmpty(this.globalConfigInfo.getRelplyToAddr(), "");
    }

    /**
     * set the siteId for call home service
     *
     * @param siteId
     *            site id
     */
    public void setSiteId(String siteId) {
        global_conf_logger.info(String.format("Set site id as %s", siteId));
        this.globalConfigInfo.setSiteId(siteId);
    }

    /**
     * get site id
     *
     * @return site id
     */
    public String getSiteId() {
        return StringUtils.defaultIfEmpty(this.globalConfigInfo.getSiteId(), "");
    }

    /**
     * set or remove a call home data privacy level flag
     *
     * @param dataPrivacy
     *            data privacy level
     * @param setOrRmFlg
     *            true to set the flag, false to remove it
     */
    public void setDataPrivacy(CallHomeDataPrivacyLevel dataPrivacy, boolean setOrRmFlg) {
        if (dataPrivacy == null) {
            global_conf_logger.info(" dataPrivacyLevel in setDataPrivacy is null,do nothing");
            return;
        }
        CallHomeDataPrivacyLevel currentDataPrivacy = this.globalConfigInfo.getDataPrivacy();
        // This assumes the stored level is never null; resetInstance and the default path both
        // keep a level in place.
        int dataPrivacyValue = currentDataPrivacy.getValue();
        if (setOrRmFlg) {
            // Setting ORs the flag's bits into the current level. For example, a current value of
            // 1 combined with a flag value of 2 gives 3; setting the same flag again leaves it at
            // 3.
            dataPrivacyValue = dataPrivacyValue | dataPrivacy.getValue();
        } else {
            // Removing clears only that flag's bits and keeps the others. For example, a current
            // value of 3 with a flag value of 2 gives 1, and removing a flag that is not set
            // leaves the value unchanged.
            dataPrivacyValue = dataPrivacyValue & (~(dataPrivacy.getValue()));
        }
        // The combined bit value goes back through findByValue, so every OR or AND-NOT result has
        // to match a defined level; what findByValue returns for a value with no matching level
        // decides what is stored here.
        this.globalConfigInfo.setDataPrivacy(CallHomeDataPrivacyLevel.findByValue(dataPrivacyValue));
        global_conf_logger.info(String.format("set data privacy level success,current level %s",
                CallHomeDataPrivacyLevel.findByValue(dataPrivacyValue)));
    }

    /**
     * get the call home data privacy level value
     *
     * @return data privacy level
     */
    public CallHomeDataPrivacyLevel getDataPrivacy() {
        return this.globalConfigInfo.getDataPrivacy();
    }

    /**
     * set the rate limit for call.
     *
     * @param rateLimit
     *            rate limit
     */
    public void setRateLimit(int rateLimit) {
        global_conf_logger.info(String.format("Set site id as %d", rateLimit));
        this.globalConfigInfo.setRateLimt(rateLimit);
    }

    /**
     * get rateLimit
     *
     * @return rateLimit
     */
    public int getRateLimit() {
        return this.globalConfigInfo.getRateLimt();
    }

    /**
     * Returns the live statistics list held in the config, not a copy.
     */
    public List<StatisticEntity> getStatisInfoList() {
        return this.globalConfigInfo.getStatisInfoList();
    }

    /**
     * Rate Limit Counter. Increases the counter by 1 and checks it against the rate limit.
     *
     * @return true -- exceeded threshold <br>
     *         false -- not exceeded
     */
    synchronized public boolean checkIsRateLimitThreshold() {
        int tmpCounter = this.globalConfigInfo.getRateLimitCounter().incrementAndGet();
        int rateLimit = this.globalConfigInfo.getRateLimt();
        global_conf_logger.info(String.format("Rate Limit counter %d, threshold %d", tmpCounter,
                rateLimit));
        // The counter is incremented on every call, including calls that go over the limit, and
        // nothing here sets it back; only resetInstance puts in a new counter at zero. A limit of
        // zero or less turns the check off. For example, with a limit of 20, calls 1 to 20 return
        // false and call 21 returns true.
        if (tmpCounter > rateLimit && rateLimit > 0) {
            global_conf_logger.info("Rate limit threashold is exceeded!");
            return true;
        }
        return false;
    }

    public List<StatisticEntity> getGlobalStatisData() {
        return this.globalConfigInfo.getStatisInfoList();
    }

    /**
     * This replaces the config object wholesale; earlier references from getGlobalConfigInfo keep
     * pointing at the old object.
     */
    public void setGlobalConfigInfo(GlobalConfigInfo globalConfigInfo) {
        this.globalConfigInfo = globalConfigInfo;
    }

    /**
     * add/modify mail server info to the global config
     * @param serverAddress the address for the mail server
     * @param priority the priority for the mail server
     * @return call_home_return_type CH_RET_MAIL_SERVER_EXCEED_MAX_CNT/CH_RET_OK
     * @throws CallHomeException
     */
    public Constants.call_home_return_type addMailServer(String serverAddress, int priority)
            throws CallHomeException {
        global_conf_logger.info(String.format("add new mail server %s with priority %d",
                serverAddress, priority));
        List<MailServerInfo> servers = this.getMailServerList();
        // The count check runs before the duplicate search, so when the list is full, re-adding an
        // existing address to change its priority is also rejected.
        if (Constants.CH_MAIL_SERVER_CNT_MAX <= servers.size()) {
            global_conf_logger
                    .error("The number of mail server have been reached the max count : "
                            + Constants.CH_MAIL_SERVER_CNT_MAX);
            return call_home_return_type.CH_RET_MAIL_SERVER_EXCEED_MAX_CNT;
        }
        for (MailServerInfo server : servers) {
            // An existing address only has its priority updated in place, and the list is not
            // re-sorted here, so the priority order can go stale until the next add.
            if (server.getMailServerAddr().equals(serverAddress)) {
                server.setMailServerAddr(serverAddress);
                server.setPriority(priority);
                global_conf_logger.info(String.format("the mail server %s with priority %d have been existed.", serverAddress, priority));
                return call_home_return_type.CH_RET_OK;
            }
        }

        try {
            servers.add(new MailServerInfo(serverAddress, priority));
            // Sorting uses the natural ordering of MailServerInfo, so the stored list is kept in
            // that order after each new entry.
            Collections.sort(servers);
        } catch (CallHomeException e) {
            throw e;
        }
        // Storing the list back is needed when getMailServerList made a new empty list because
        // none was set; otherwise this is the same list object.
        this.globalConfigInfo.setMailSeverList(servers);
        return call_home_return_type.CH_RET_OK;
    }

    /**
     * remove mail server info by using the mail address
     * @param serverAddress
     * @throws CallHomeException if the server address is empty or doesn't exist.
     */
    public void removeMailServer(String serverAddress) throws CallHomeException {
        if (StringUtils.isEmpty(serverAddress)) {
            throw new CallHomeException("the address user input is empty");
        }

        int index = -1;
        List<MailServerInfo> servers = this.getMailServerList();
        for (int i = 0; i < servers.size(); i++) {
            if (servers.get(i).getMailServerAddr().equals(serverAddress)) {
                index = i;
                break;
            }
        }

        // The bounds test only separates the "found" case from the index -1 sentinel; with
        // duplicates, only the first match is removed.
        if (index >= 0 && index < servers.size()) {
            servers.remove(index);
            this.globalConfigInfo.setMailSeverList(servers);
            return;
        } else {
            throw new CallHomeException("the address user input doesn't exist");
        }
    }

    /**
     * Callers get the live stored list, not a copy, whenever one is set, so changes to it go
     * directly into the config. When none is set, a new empty list is returned and is not stored.
     */
    public List<MailServerInfo> getMailServerList() {
        List<MailServerInfo> servers = this.globalConfigInfo.getMailSeverList();
        if (servers == null) {
            servers = new ArrayList<MailServerInfo>();
        }
        return servers;
    }

    /**
     * Set source interface for SMTP connection
     * @param sourceInterface source interface name
     */
    public void setSourceInterface(String sourceInterface)
    {
        this.globalConfigInfo.setSourceInterface(sourceInterface);
    }

    /**
     * @return source interface name
     */
    public String getSourceInterface()
    {
        return StringUtils.defaultIfEmpty(this.globalConfigInfo.getSourceInterface(), "");
    }

    /**
     * Because getMailServerList never returns null, this reduces to a check that at least one
     * server is configured.
     */
    public static boolean checkIsMailServerSet() {
        if (GlobalConfigHandler.getInstance().getMailServerList() != null
                && GlobalConfigHandler.getInstance().getMailServerList().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * set the all global configuration to default value.
     * @throws CallHomeException
     */
    public call_home_return_type setDefaultAllConfig()
            throws CallHomeException {
        global_conf_logger.info("set call-home all config to default");
        // Service status is turned off first, before the proxies, addresses and mail servers are
        // cleared, so the profiles are updated while the rest of the config is still in place.
        this.setDefaultServiceStatus();
        this.setDefaultHttpProxy();
        this.setDefaultHttpsProxy();
        this.setDefaultContactEmail();
        this.setDefaultFromAddr();
        this.setDefaultReplyToAddr();
        this.setDefaultPhoneNumber();
        this.setDefaultStreetAddr();
        this.setDefaultCustomerID();
        this.setDefaultContractID();
        this.setDefaultSiteID();
        this.setDefaultRateLimit();
        this.setDefaultMailServers();
        this.setDefaultDataPrivacyLevel();
        // The profile database is reset after all global values are back at their defaults.
        ProfileManager.getInstance().setDefaultProfileDatabase();
        CallHomeAgent.firstTurnOnSLFlg = false;
        return call_home_return_type.CH_RET_OK;
    }

    /**
     * Set data privacy level to default value.
     */
    public call_home_return_type setDefaultDataPrivacyLevel() {
        global_conf_logger.info("Set call-home data privacy level to default");
        // NORMAL has no bits to clear, so the default is assigned as a whole value.
        this.globalConfigInfo.setDataPrivacy(CallHomeDataPrivacyLevel.CH_DATA_PRIVACY_LEVEL_NORMAL);
        return call_home_return_type.CH_RET_OK;
    }

    /**
     * Set mail servers value to default.
     */
    public call_home_return_type setDefaultMailServers() {
        global_conf_logger.info("Set call-home mail servers to default");
        getGlobalConfigInfo()
                .setMailSeverList(new ArrayList<MailServerInfo>());
        return call_home_return_type.CH_RET_OK;
    }

    /**
     * Set rate limit value to default.
     */
    public call_home_return_type setDefaultRateLimit() {
        global_conf_logger.info("Set call-home rate limit to default");
        // The same default that resetInstance applies.
        setRateLimit(Constants.CH_RATE_LIMIT_DEFAULT_THRESHOLD);
        return call_home_return_type.CH_RET_OK;
    }

    /**
     * Set siteid 'value' to default value
     */
    public call_home_return_type setDefaultSiteID() {
        global_conf_logger.info("Set call-home site id to default");
        this.setSiteId("");
        return call_home_return_type.CH_RET_OK;
    }

    /**
     * Set contract id 'value' to default value.
     */
    public call_home_return_type setDefaultContractID() {
        global_conf_logger.info("Set call-home contract id to default");
        this.setContractId("");
        return call_home_return_type.CH_RET_OK;
    }

    /**
     * Set customer id 'value' to default value.
     */
    public call_home_return_type setDefaultCustomerID() {
        global_conf_logger.info("Set call-home customer id to default");
        this.setCustomerId("");
        return call_home_return_type.CH_RET_OK;
    }

    /**
     * Set street address 'value' to default value.
     */
    public call_home_return_type setDefaultStreetAddr() {
        global_conf_logger.info("Set call-home street addr to default");
        this.setStreetAddress("");
        return call_home_return_type.CH_RET_OK;
    }

    /**
     * Set phone number 'value' to default value.
     */
    public call_home_return_type setDefaultPhoneNumber() {
        global_conf_logger.info("Set call-home phone number to default");
        this.setPhoneNumber("");
        return call_home_return_type.CH_RET_OK;
    }

    /**
     * Set reply-to-address 'value' to default value.
     */
    public call_home_return_type setDefaultReplyToAddr() {
        global_conf_logger.info("Set call-home reply to addr to default");
        // An empty address bypasses validation, so setReplyToAddr cannot throw here; the catch
        // only meets the checked signature.
        try {
            this.setReplyToAddr("");
        } catch (CallHomeException e) {

        }
        return call_home_return_type.CH_RET_OK;
    }

    /**
     * Set from-address 'value' to default value.
     */
    public call_home_return_type setDefaultFromAddr() {
        global_conf_logger.info("Set call-home from addr to default");
        // An empty value skips validation, so this catch is never reached.
        try {
            this.setFromAddr("");
        } catch (CallHomeException e) {

        }
        return call_home_return_type.CH_RET_OK;
    }

    /**
     * Set contact email 'value' to default value.
     */
    public call_home_return_type setDefaultContactEmail() {
        global_conf_logger.info("Set call-home contact email to default");
        // An empty address is stored as null and the profiles are updated with the flag false; the
        // catch is never reached.
        try {
            this.setContactEmailAddr("");
        } catch (CallHomeException e) {

        }
        return call_home_return_type.CH_RET_OK;
    }

    /**
     * Set https proxy 'value' to default value.
     */
    public call_home_return_type setDefaultHttpsProxy() {
        global_conf_logger.info("Set call-home https proxy to default");
        CallHomeAgent.getInstance().turnOffHttpsProxy();
        return call_home_return_type.CH_RET_OK;
    }

    /**
     * Set http proxy 'value' to default value.
     */
    public call_home_return_type setDefaultHttpProxy() {
        global_conf_logger.info("Set call-home http proxy to default");
        CallHomeAgent.getInstance().turnOffHttpProxy();
        return call_home_return_type.CH_RET_OK;
    }

    /**
     * Set service status 'value' to default value.
     */
    public call_home_return_type setDefaultServiceStatus() {
        global_conf_logger.info("Set call-home service status to default false");
        setCallhomeService(false);
        return call_home_return_type.CH_RET_OK;
    }
}
