/*
 * A lazily created singleton that fronts the call-home configuration and sends Smart Licensing
 * messages. Most setters write straight into the shared GlobalConfigInfo from GlobalConfigHandler,
 * or into profiles fetched by name from ProfileManager, so changes made here are seen by every
 * other user of those objects. turnOnCallHomeService runs a fixed chain of checks on the TAC
 * profile before enabling it, and a static flag set on success changes which branch later calls
 * take. sendClientMessage maps a license sub-type to a message type, then sendLicenseMessage
 * builds a property set, gets an HTTP transport and a message from their factories, and builds,
 * sends and parses the request. The trust-store path, auto-add-certificate flag and
 * self-signed-certificate flag must be set in that order, because each later setter refuses to
 * enable until the earlier setting is in place.
 */
package com.dalvalio.service;

import com.dalvalio.constant.CallHomeConst;
import com.dalvalio.constant.Constants;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.module.config_manager.GlobalConfigHandler;
import com.dalvalio.module.config_manager.GlobalConfigInfo;
import com.dalvalio.module.config_manager.ProfileConfigInfo;
import com.dalvalio.module.config_manager.ProfileManager;
import com.dalvalio.module.message_processor.BaseMessage;
import com.dalvalio.module.message_processor.MessageFactory;
import com.dalvalio.module.transport.BaseTransport;
import com.dalvalio.module.transport.TransportFactory;
import com.dalvalio.module.transport.http.HttpTransport;
import com.dalvalio.service.entity.CallHomeFRUInfo;
import com.dalvalio.service.entity.SysRunningInfoOnEventParam;
import com.dalvalio.util.PDConstants;
import com.dalvalio.util.PropertyMgr;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallHomeAgent {
    /**
     * Logger looked up by the name "common_log" rather than by class, so output goes wherever that
     * logger name is routed in the logging configuration.
     */
    private static final Logger commonLogger = LoggerFactory.getLogger("common_log");

    /**
     * volatile so that a thread which sees a non-null instance outside the synchronized block in
     * getInstance also sees the fields the constructor wrote.
     */
    private static volatile CallHomeAgent instance;

    private static Object lock = new Object();

    /**
     * Cached handler used by the contact setters, sendLicenseMessage and
     * profileClientSendMsgConditionCheck; the other methods call GlobalConfigHandler.getInstance()
     * directly each time.
     */
    private GlobalConfigHandler globalConfigHandler;

    private ProfileManager profileManager;

    /**
     * Source of the product series, name, hardware version and serial number copied into each
     * license message's properties.
     */
    private CallHomeFRUInfo systemInfo;

    /**
     * Key/value pairs accepted by setConfigProp; starts empty and, being private, gains entries
     * only there, so getConfigProp finds only keys that passed that method's validation.
     */
    private Properties configProps;

    /**
     * Read and written only by its own accessors; no other method of this class consults it, so it
     * does not gate turnOnCallHomeService or sending.
     */
    private boolean callHomeGloballyEnableFlg = false;

    /**
     * Private so the only way to get an instance is getInstance.
     */
    private CallHomeAgent() {
        globalConfigHandler = GlobalConfigHandler.getInstance();
        profileManager = ProfileManager.getInstance();
        configProps = new Properties();
    }

    /**
     * Logs and throws in one step so the log line and exception message match; it always throws,
     * but the compiler treats it as a normal void call.
     */
    private void throwError(String errorString) throws CallHomeException {
        commonLogger.error(errorString);
        throw new CallHomeException(errorString);
    }

    /**
     * Copies four connection settings from the given Properties, not from the configProps field,
     * into the shared GlobalConfigInfo. Unlike setConfigProp it parses with Integer.parseInt and
     * no minimum check, so a missing key (null) or non-numeric text throws NumberFormatException
     * instead of CallHomeException, and settings applied before the failing one stay applied.
     */
    public void checkPropertiesValue(Properties configProps) throws CallHomeException {

        // check connect related properties

        String connect_refused_retry_count = configProps.getProperty("connect_refused_retry_count");
        String connect_refused_retry_wait_time = configProps.getProperty("connect_refused_retry_wait_time");

        GlobalConfigHandler.getInstance().getGlobalConfigInfo()
                .setConnectRefusedRetryCount(Integer.parseInt(connect_refused_retry_count));
        GlobalConfigHandler.getInstance().getGlobalConfigInfo()
                .setConnectRefusedRetryWaitTime(Integer.parseInt(connect_refused_retry_wait_time));

        String connect_time_out = configProps.getProperty("connect_time_out");
        String connect_read_time_out = configProps.getProperty("connect_read_time_out");

        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setConnectTimeOut(Integer.parseInt(connect_time_out));

        GlobalConfigHandler.getInstance().getGlobalConfigInfo()
                .setConnectReadTimeOut(Integer.parseInt(connect_read_time_out));
        commonLogger.info("connectReadTimeOut is :" +
                GlobalConfigHandler.getInstance().getGlobalConfigInfo().getConnectReadTimeOut());
    }

    public void initialize() throws Exception {
    }

    /**
     * Turns a trust-store path into an absolute path after checking that the file exists. An empty
     * or null path returns "" with no check. Any failure, including the CallHomeException from the
     * existence check, lands in the catch and is rethrown as a new CallHomeException with the same
     * message. Example: "certs/ca.jks" present under a working directory "/work" becomes
     * "/work/certs/ca.jks".
     */
    private String getSSLFilePath(String ssl_file_path) throws CallHomeException {
        try {
            if (StringUtils.isEmpty(ssl_file_path)) {
                return "";
            }
            File ssl_file = new File(ssl_file_path);
            if (!ssl_file.exists()) {
                throwError("Please check the ssl file. Can not find the file:" +
                        ssl_file_path);
            }
            ssl_file_path = ssl_file.getAbsolutePath();
        } catch (Exception e) {
            throwError("Please check the ssl file. Can not find the file:" +
                    ssl_file_path);
        }
        return ssl_file_path;
    }

    /**
     * Reads the path from the javax.net.ssl.trustStore system property that setConfigProp writes.
     * If the property is unset, new File(null) throws NullPointerException and the catch returns
     * 0; for a missing file File.lastModified itself returns 0, so callers cannot tell these cases
     * apart.
     */
    public static long getTrustStoreFileLastModifiedTime() {
        String filePath = System.getProperty("javax.net.ssl.trustStore");
        try {
            return new File(filePath).lastModified();
        } catch (Exception e) {
            return 0;
        }
    }

    public Constants.call_home_return_type turnOnCallHomeService() throws CallHomeException {
        return turnOnCallhomeClientSchMgrService();
    }

    /**
     * Static and shared by all callers, not synchronized; false until the first successful TAC
     * turn-on, after which turnOnCallhomeClientSchMgrService takes different early exits.
     */
    public static boolean firstTurnOnSLFlg = false;

    /**
     * Returns the first failing condition as a return code, checked in a fixed order; only the
     * final path, after every check passes, changes any state.
     */
    private Constants.call_home_return_type turnOnCallhomeClientSchMgrService() throws CallHomeException {
        commonLogger.info("Begin turnOnCallhomeClientSchMgrService");
        // First enable SL profile if it exist.
        String slEnabledProfileName = GlobalConfigHandler.getInstance().getGlobalConfigInfo().getSlEnabledProfileName();
        commonLogger.info("SL Enable Profile is :" + slEnabledProfileName);
        // Once a TAC turn-on has succeeded, a configured SL profile short-circuits everything: the
        // result is only the readiness check of that profile and nothing is enabled.
        if (!StringUtils.isEmpty(slEnabledProfileName) && firstTurnOnSLFlg) {
            return profileClientSendMsgConditionCheck(slEnabledProfileName);
        }

        /**
         * Base condition to check, 1. TAC profile exist 2. TAC http profile
         * enable 3. TAC http address configured.
         */
        String tacProfileName = GlobalConfigHandler.getInstance().getGlobalConfigInfo().getTacProfileName();
        if (StringUtils.isEmpty(tacProfileName)) {
            commonLogger.error("Fatal error, tac profile not found!");
            return Constants.call_home_return_type.CH_RET_TAC_PROFILE_NOT_FOUND;
        }
        ProfileConfigInfo tacProfileInfo = ProfileManager.getInstance().getProfile(tacProfileName);
        // On a repeat call, when the flag is already true, an enabled TAC profile is reported as
        // SL-disabled rather than turned on again; on the first call this test is skipped.
        if (tacProfileInfo.isEnableFlg() && firstTurnOnSLFlg) {
            commonLogger.error("TAC profile active, but disable SL data.");
            return Constants.call_home_return_type.CH_RET_SL_MSG_DISABLED;
        }
        // check if there is any active user profile/ existing http address
        if (ProfileManager.getInstance().checkActiveUserDefinedProfile()) {
            commonLogger.error("There is active user profile, it may point to transport gateway, " +
                    "won't enable tac service.");
            return Constants.call_home_return_type.CH_RET_ACTIVE_USER_PROFILE_EXISTS;
        }

        // check tac profile has SL data enabled
        if ((tacProfileInfo.getReportData() & PDConstants.CallHomeProfileReportData.CH_PROFILE_REPORT_DATA_SL
                .getValue()) == 0) {
            // Reached when reportData ANDed with the SL constant gives 0, meaning none of that
            // constant's bits are set; other report-data bits do not matter.
            commonLogger.error("Stop turn on, TAC profile has SL data disabled.");
            return Constants.call_home_return_type.CH_RET_SL_MSG_DISABLED;
        }

        // An empty URL list stops the turn-on; sendLicenseMessage later sends to the first URL of
        // the default TAC profile.
        if (tacProfileInfo.getHttpURLList().size() == 0) {
            commonLogger.error("Stop turn on TAC service, no http dest.");
            return Constants.call_home_return_type.CH_RET_PROFILE_HAS_NO_ADDR;
        }
        // State changes only here; the static flag is set after the call, so an unchecked
        // exception from clientTacServiceTurnOn leaves it false.
        clientTacServiceTurnOn(tacProfileInfo);
        firstTurnOnSLFlg = true;
        return Constants.call_home_return_type.CH_RET_OK;
    }

    /*
     * Turn on TAC related service: enable call-home, set a default contact
     * email in full reporting mode when none is set, activate the profile with
     * http transport and enable the SL report for it.
     */
    private void clientTacServiceTurnOn(ProfileConfigInfo profile) {
        commonLogger.info("Turn On TAC related service.");
        GlobalConfigHandler.getInstance().setCallhomeService(true);

        // if it is full transport mode and no contact email is set, use a default one
        if (!profile.isAnonymous() && StringUtils.isEmpty(GlobalConfigHandler.getInstance().getContactEmailAddr())) {
            try {
                // A failure to set the default address is swallowed, so the turn-on carries on
                // with whatever contact email is configured.
                GlobalConfigHandler.getInstance().setContactEmailAddr("licensing-contact@vendor.example");
            } catch (Exception e) {

            }
        }
        // By this point the global call-home service is already on; the profile status, HTTP
        // transport flag and SL report follow in that order.
        ProfileManager.getInstance().setProfileStatus(profile.getProfileName(), true, false);
        profile.setHttpTransportFlg(true);
        GlobalConfigHandler.getInstance().enableSLReport(profile.getProfileName());
    }

    /**
     * Double-checked locking: the unsynchronized first test keeps later calls lock-free, and the
     * second test inside the lock stops two threads that both saw null from each creating an
     * agent.
     */
    public static CallHomeAgent getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CallHomeAgent();
                }
            }
        }
        return instance;
    }

    /**
     * Uses containsKey to tell a missing key from a stored value, and throws for a missing key
     * instead of returning null.
     */
    public String getConfigProp(String key) throws CallHomeException {
        if (configProps.containsKey(key)) {
            return configProps.getProperty(key);
        }
        throw new CallHomeException("Cannot find the value for the key:" + key);
    }

    /**
     * Only five keys are accepted and any other throws before anything is stored. Each branch
     * validates and applies its value first, so the put at the end runs only on success, and it
     * stores the raw text, not the absolute trust-store path.
     */
    public void setConfigProp(String key, String value) throws CallHomeException {
        if ("ssl_cert_path".equals(key)) {
            String ssl_file_path = getSSLFilePath(value);
            // The path goes into the JVM-wide system property, affecting later default SSL
            // contexts across the process, and into GlobalConfigInfo, where the two
            // certificate-flag setters check that it is non-empty.
            System.setProperty("javax.net.ssl.trustStore", ssl_file_path);
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setSsl_file_path_value(ssl_file_path);
            try {
                // Failures of the HTTPS reset are printed and swallowed, so the new path is still
                // saved and the key still recorded.
                HttpTransport.resetHttpsStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("connect_read_time_out".equals(key)) {
            // Each of the four numeric keys needs a minimum of 1: "0" or "-5" is rejected, "30" is
            // stored as 30.
            int intValue = checkIntForString("connect_read_time_out", value, 1);
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setConnectReadTimeOut(intValue);
        } else if ("connect_time_out".equals(key)) {
            int intValue = checkIntForString("connect_time_out", value, 1);
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setConnectTimeOut(intValue);
        } else if ("connect_refused_retry_count".equals(key)) {
            int intValue = checkIntForString("connect_refused_retry_count", value, 1);
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setConnectRefusedRetryCount(intValue);
        } else if ("connect_refused_retry_wait_time".equals(key)) {
            int intValue = checkIntForString("connect_refused_retry_wait_time", value, 1);
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setConnectRefusedRetryWaitTime(intValue);
        } else {
            throw new CallHomeException("Cannot support set the value :" + key);
        }
        configProps.put(key, value);
    }

    /**
     * Makes the JVM re-read the trust store: via reflection it clears the cached default trust
     * managers held in a static field of the JDK's internal default-context class, then installs a
     * new Default SSLContext and the default socket factory for HttpsURLConnection. If the running
     * JDK lacks that class or field, Class.forName or getDeclaredField throws and the exception
     * propagates.
     */
    public static void resetHttpsStatus_old() throws Exception {

        Class clazz = Class.forName("sun.security.ssl.SSLContextImpl$DefaultSSLContext");
        Field field = clazz.getDeclaredField("defaultTrustManagers");
        field.setAccessible(true);
        // The field is static, so set takes a null target; the null value drops the cached
        // managers.
        field.set(null, null);
        field.setAccessible(false);
        // Must come after the clear so the new Default context builds its trust managers from the
        // current javax.net.ssl.trustStore property.
        SSLContext.setDefault(SSLContext.getInstance("Default"));
        HttpsURLConnection.setDefaultSSLSocketFactory(
                (SSLSocketFactory) SSLSocketFactory.getDefault());
    }

    /**
     * Checks host then port for emptiness only; the port stays a string with no numeric or range
     * check. Nothing is changed if either check throws.
     */
    public void turnOnHttpProxy(String httpProxyHost, String httpProxyPort) throws CallHomeException {
        if (StringUtils.isEmpty(httpProxyHost)) {
            String errMsg = "Http Proxy Host cannot be empty!";
            commonLogger.error(errMsg);
            throw new CallHomeException(errMsg);
        }
        if (StringUtils.isEmpty(httpProxyPort)) {
            String errMsg = "Http Proxy Port cannot be empty!";
            commonLogger.error(errMsg);
            throw new CallHomeException(errMsg);
        }
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttpProxyFlg(true);
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttp_proxyHost(httpProxyHost);
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttp_proxyPort(httpProxyPort);
    }

    /**
     * Enables the proxy first, so an empty host or port throws before credentials are examined.
     * Credentials must be both empty (auth off, stored as "") or both non-empty (auth on). A mixed
     * pair, such as name "u" with an empty password, turns the whole HTTP proxy off, clearing the
     * host and port just set, then throws.
     */
    public void turnOnHttpProxyWithAuth(String httpProxyHost, String httpProxyPort, String authName, String authPwd) throws CallHomeException {
        turnOnHttpProxy(httpProxyHost, httpProxyPort);
        if (StringUtils.isEmpty(authName) && StringUtils.isEmpty(authPwd)) {
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttpProxyAuthFlg(false);
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttp_proxyAuthName("");
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttp_proxyAuthPwd("");
        } else if (!StringUtils.isEmpty(authName) && !StringUtils.isEmpty(authPwd)) {
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttpProxyAuthFlg(true);
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttp_proxyAuthName(authName);
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttp_proxyAuthPwd(authPwd);
        } else {
            turnOffHttpProxy();
            String errMsg = "Please ensure the authentication username and password are all non-empty value " +
                    "if you want to enable use authentication http proxy";
            commonLogger.error(errMsg);
            throw new CallHomeException(errMsg);
        }
    }

    /**
     * Resets every HTTP proxy field, credentials included, to false or "".
     */
    public void turnOffHttpProxy() {
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttpProxyFlg(false);
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttp_proxyHost("");
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttp_proxyPort("");

        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttpProxyAuthFlg(false);
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttp_proxyAuthName("");
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttp_proxyAuthPwd("");
    }

    public boolean isHttpProxyTurnOn() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().isHttpProxyFlg();
    }

    public String getHttpProxyHost() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttp_proxyHost();
    }

    public String getHttpProxyPort() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttp_proxyPort();
    }

    /**
     * Same checks as turnOnHttpProxy but writes the separate HTTPS fields, so the two proxies are
     * configured independently.
     */
    public void turnOnHttpsProxy(String httpsProxyHost, String httpsProxyPort) throws CallHomeException {
        if (StringUtils.isEmpty(httpsProxyHost)) {
            String errMsg = "Https Proxy Host cannot be empty!";
            commonLogger.error(errMsg);
            throw new CallHomeException(errMsg);
        }
        if (StringUtils.isEmpty(httpsProxyPort)) {
            String errMsg = "Https Proxy Port cannot be empty!";
            commonLogger.error(errMsg);
            throw new CallHomeException(errMsg);
        }
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttpsProxyFlg(true);
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttps_proxyHost(httpsProxyHost);
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttps_proxyPort(httpsProxyPort);
    }

    /**
     * Mirrors turnOnHttpProxyWithAuth on the HTTPS fields; a mixed credential pair clears only the
     * HTTPS proxy and leaves HTTP proxy settings untouched.
     */
    public void turnOnHttpsProxyWithAuth(String httpsProxyHost, String httpsProxyPort, String authName, String authPwd) throws CallHomeException {
        turnOnHttpsProxy(httpsProxyHost, httpsProxyPort);
        if (StringUtils.isEmpty(authName) && StringUtils.isEmpty(authPwd)) {
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttpsProxyAuthFlg(false);
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttps_proxyAuthName("");
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttps_proxyAuthPwd("");
        } else if (!StringUtils.isEmpty(authName) && !StringUtils.isEmpty(authPwd)) {
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttpsProxyAuthFlg(true);
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttps_proxyAuthName(authName);
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttps_proxyAuthPwd(authPwd);
        } else {
            turnOffHttpsProxy();
            String errMsg = "Please ensure the authentication username and password are all non-empty value " +
                    "if you want to enable use authentication https proxy";
            commonLogger.error(errMsg);
            throw new CallHomeException(errMsg);
        }

    }

    public void turnOffHttpsProxy() {
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttpsProxyFlg(false);
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttps_proxyHost("");
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttps_proxyPort("");

        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttpsProxyAuthFlg(false);
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttps_proxyAuthName("");
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setHttps_proxyAuthPwd("");
    }

    public boolean isHttpsProxyTurnOn() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().isHttpsProxyFlg();
    }

    public String getHttpsProxyHost() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttps_proxyHost();
    }

    public String getHttpsProxyPort() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttps_proxyPort();
    }

    /**
     * Check if the value represented by the string strValue, is an integer
     * value that is at least as large as minValue. keyName represents the name
     * given to the integer value represented by strValue, and 'minValue' is the
     * minimum value represented by strValue
     * Checks:  1. strValue is a proper integer value representation. (ie. it is not a non-numeric value)
     * 2. strValue is at least as large (i.e., >=) to minValue
     *
     * @return strValue as an integer
     */
    public static int checkIntForString(String keyName, String strValue,
                                        int minValue) throws CallHomeException {
        // A below-minimum value throws CallHomeException inside the try, and since the catch takes
        // only NumberFormatException it passes through unchanged. A null value, text such as
        // "12a", or "99999999999" (beyond int range) makes parseInt throw NumberFormatException,
        // which becomes the "not valid integer" message.
        try {
            int intValue = Integer.parseInt(strValue);
            if (intValue < minValue) {
                throw new CallHomeException("the value of " + keyName
                        + " should at least " + minValue);
            }
            return intValue;
        } catch (NumberFormatException e) {
            throw new CallHomeException("the value of " + keyName
                    + " is not valid integer value");
        }
    }

    public void setContractId(String contractId) throws CallHomeException {
        globalConfigHandler.setContractId(contractId);
    }

    public void setContactEmailAddr(String contactEmailAddr) throws CallHomeException {
        globalConfigHandler.setContactEmailAddr(contactEmailAddr);
    }

    public void setPhoneNumber(String phoneNumber) {
        globalConfigHandler.setPhoneNumber(phoneNumber);
    }

    public void setStreetAddress(String streetAddress) {
        globalConfigHandler.setStreetAddress(streetAddress);
    }

    /**
     * This and the profile-edit methods below fetch the profile by name from ProfileManager and
     * act on the returned object; errors for an unknown name come from that lookup.
     */
    public ProfileConfigInfo getProfile(String profileName) throws CallHomeException {
        return ProfileManager.getInstance().getProfile(profileName);
    }

    public void setProfileEnableFlg(String profileName, boolean enableFlg) throws CallHomeException {
        ProfileManager.getInstance().getProfile(profileName).setEnableFlg(enableFlg);
    }

    public void setProfileEmailTransportFlg(String profileName, boolean emailTransportFlg) throws CallHomeException {
        ProfileManager.getInstance().getProfile(profileName).setEmailTransportFlg(emailTransportFlg);
    }

    public void setProfileHttpTransportFlg(String profileName, boolean httpTransportFlg) throws CallHomeException {
        ProfileManager.getInstance().getProfile(profileName).setHttpTransportFlg(httpTransportFlg);
    }

    public void addProfileEmailAddr(String profileName, String emailAddr) throws CallHomeException {
        ProfileManager.getInstance().getProfile(profileName).addEmailAddr(emailAddr);
    }

    public void addProfileHttpAddr(String profileName, String httpAddr) throws CallHomeException {
        ProfileManager.getInstance().getProfile(profileName).addHttpAddr(httpAddr);
    }

    public void removeProfileEmailAddr(String profileName, String emailAddr) throws CallHomeException {
        ProfileManager.getInstance().getProfile(profileName).removeEmailAddr(emailAddr);
    }

    public void removeProfileHttpAddr(String profileName, String httpAddr) throws CallHomeException {
        ProfileManager.getInstance().getProfile(profileName).removeHttpAddr(httpAddr);
    }

    public void removeAllProfileEmailAddr(String profileName) throws CallHomeException {
        ProfileManager.getInstance().getProfile(profileName).removeAllEmailAddr();
    }

    public void removeAllProfileHttpAddr(String profileName) throws CallHomeException {
        ProfileManager.getInstance().getProfile(profileName).removeAllHttpAddr();
    }

    /**
     * Leaves at most one HTTP address: the list is cleared first, and an empty or null new address
     * leaves it empty, which turnOnCallHomeService reports as CH_RET_PROFILE_HAS_NO_ADDR when this
     * is the TAC profile.
     */
    public void replaceHttpAddr(String profileName, String newHttpAddr) throws CallHomeException {
        removeAllProfileHttpAddr(profileName);
        if (!StringUtils.isEmpty(newHttpAddr)) {
            addProfileHttpAddr(profileName, newHttpAddr);
        }
    }

    /**
     * Same clear-then-add pattern for email addresses; an empty new address leaves the profile
     * with none.
     */
    public void resetEmailAddr(String profileName, String newEmailAddr) throws CallHomeException {
        removeAllProfileEmailAddr(profileName);
        if (!StringUtils.isEmpty(newEmailAddr)) {
            addProfileEmailAddr(profileName, newEmailAddr);
        }
    }

    public String getDefaultTacProfileName() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getTacProfileName();
    }

    /**
     * Only the license event type is handled; any other type returns "" without sending. Each of
     * the six license sub-types maps one-to-one onto a LIC_ message type.
     */
    public String sendClientMessage(Constants.EventType eventType, Constants.EventSubType eventSubType, String msg) throws CallHomeException {
        String result = "";
        switch (eventType) {
            case license:
                CallHomeConst.MessageType msgType = null;
                switch (eventSubType) {
                    case ACK:
                        msgType = CallHomeConst.MessageType.LIC_ACK;
                        break;
                    case REGISTER:
                        msgType = CallHomeConst.MessageType.LIC_REGISTER;
                        break;
                    case ENTITLE:
                        msgType = CallHomeConst.MessageType.LIC_ENTITLE;
                        break;
                    case DEREGISTER:
                        msgType = CallHomeConst.MessageType.LIC_DEREGISTER;
                        break;
                    case RENEW:
                        msgType = CallHomeConst.MessageType.LIC_RENEW;
                        break;
                    case METER:
                        msgType = CallHomeConst.MessageType.LIC_METER;
                        break;
                }
                result = sendLicenseMessage(msgType, msg);
                break;
        }
        return result;
    }

    /**
     * Builds the request from the default TAC profile, the global contact data and systemInfo,
     * sends it over an HTTP transport and returns the parsed "response" value.
     */
    private String sendLicenseMessage(CallHomeConst.MessageType msgType, String msg) throws CallHomeException {
        ProfileConfigInfo profileInfo = ProfileManager.getInstance().getDefaultTacProfile();

        GlobalConfigInfo globalConfigInfo = globalConfigHandler.getGlobalConfigInfo();

        Properties props = new Properties();
        // Only the first URL is used; get(0) throws IndexOutOfBoundsException on an empty list,
        // and profileClientSendMsgConditionCheck is where an empty list is reported as a return
        // code.
        props.put("urlStr", profileInfo.getHttpURLList().get(0));

        SysRunningInfoOnEventParam param = new SysRunningInfoOnEventParam();
        param.setActionType(Constants.SysRunningInfoActionType.EVENT_RUN_INFO_CMD);
        param.setParameter("show host name");

        // The contact email fills both the email and contact fields; trimToEmpty turns null into
        // "" and strips surrounding spaces.
        props.put("CallHome_CustomerData_SystemInfo_ContactEmail", StringUtils.trimToEmpty(globalConfigInfo.getContactEmailAddr()));
        props.put("CallHome_CustomerData_SystemInfo_Contact", StringUtils.trimToEmpty(globalConfigInfo.getContactEmailAddr()));
        props.put("CallHome_Event_Series", systemInfo.getProductSeries());
        props.put("CallHome_Device_Chassis_Model", systemInfo.getProductName());
        props.put("CallHome_Device_Chassis_HardwareVersion", systemInfo.getHwVersion());
        props.put("CallHome_Device_Chassis_SerialNumber", systemInfo.getProductSerialNumber());
        props.put("CallHome_MessageDescription", "Smart Licensing");

        PropertyMgr propMgr = new PropertyMgr(props);

        // Applied before propMgr is handed to the transport factory and the message, so both
        // receive the anonymized properties.
        if (profileInfo.isAnonymous()) {
            propMgr.changePropertyMgrToAnonymous();
        }

        BaseTransport baseTransport = TransportFactory.create(CallHomeConst.TransportType.HTTP, propMgr);

        commonLogger.info("MessageType = " + msgType.toString());
        BaseMessage baseMsg = MessageFactory.create(msgType);
        baseMsg.setConfig(propMgr);
        baseMsg.setRequestData("Attachment_Data", msg);

        // Build, log, send and parse run in that order; processResponseMessage must run before
        // getResponseData reads the "response" entry of the processed reply.
        String requestMsg = baseMsg.buildRequestMessage();
        commonLogger.info(requestMsg);
        String responseMsg = baseTransport.send(requestMsg);

        baseMsg.processResponseMessage(responseMsg);
        return baseMsg.getResponseData("response");
    }

    //before enabled Smart License report.
    public Constants.call_home_return_type profileClientSendMsgConditionCheck(String profileName) throws CallHomeException {
        // Checks, in order, that call-home is on, that a non-anonymous profile has a contact
        // email, and that at least one HTTP URL exists; the first failure is returned and nothing
        // is changed.
        if (!globalConfigHandler.getCallHomeServiceStatus()) {
            commonLogger.error("call-home disabled.");
            return Constants.call_home_return_type.CH_RET_SERVICE_DISABLED;
        }

        ProfileConfigInfo profileConfigInfo = ProfileManager.getInstance().getProfile(profileName);

        // Anonymous profiles skip the contact email requirement.
        if (!profileConfigInfo.isAnonymous() &&
                StringUtils.isEmpty(GlobalConfigHandler.getInstance().getContactEmailAddr())) {
            commonLogger.error(String.format("Smart license profile \"%s\" in full reporting mode, but no contact email set.", profileName));
            return Constants.call_home_return_type.CH_RET_CONTACT_EMAIL_NOT_SET;
        }

        // Unlike the TAC check in turnOnCallhomeClientSchMgrService, a null list is handled here
        // as well as an empty one.
        List<String> httpURLList = profileConfigInfo.getHttpURLList();
        if (httpURLList == null || httpURLList.size() == 0) {
            commonLogger.error(String.format("NO http destination address configured for profile \"%s\"", profileName));
            return Constants.call_home_return_type.CH_RET_PROFILE_HAS_NO_ADDR;
        }

        return Constants.call_home_return_type.CH_RET_OK;
    }

    public boolean isCallHomeGloballyEnableFlg() {
        return callHomeGloballyEnableFlg;
    }

    public void setCallHomeGloballyEnableFlg(boolean callHomeGloballyEnableFlg) {
        this.callHomeGloballyEnableFlg = callHomeGloballyEnableFlg;
    }

    public boolean getAutoAddTrustCertFlg() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().isAutoAddTrustCertFlg();
    }

    /**
     * Requires a trust-store path set first through setConfigProp("ssl_cert_path", ...). Turning
     * the flag off also turns off the self-signed flag, so self-signed stays on only while
     * auto-add is on; that inner call cannot fail on the path check, which just passed.
     */
    public void turnOnAutoAddTrustCertFlg(boolean autoAddTrustCertFlg) throws CallHomeException {
        if (StringUtils.isEmpty(GlobalConfigHandler.getInstance().getGlobalConfigInfo().getSsl_file_path_value())) {
            throw new CallHomeException("Please set the ssl cert file path firstly!");
        }
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setAutoAddTrustCertFlg(autoAddTrustCertFlg);
        if (!autoAddTrustCertFlg) {
            turnOnAddSelfSignedCertFlg(false);
        }
    }

    public boolean getAddSelfSignedCertFlg() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().isAddSelfSignedCertFlg();
    }

    /**
     * Enabling needs both the trust-store path and auto-add on; disabling needs only the path.
     */
    public void turnOnAddSelfSignedCertFlg(boolean addSelfSignedCertFlg) throws CallHomeException {
        if (StringUtils.isEmpty(GlobalConfigHandler.getInstance().getGlobalConfigInfo().getSsl_file_path_value())) {
            throw new CallHomeException("Please set the ssl cert file path firstly!");
        }
        if (addSelfSignedCertFlg && !GlobalConfigHandler.getInstance().getGlobalConfigInfo().isAutoAddTrustCertFlg()) {
            throw new CallHomeException("Please set the auto add Trusted Certificate flag to true firstly!");
        }
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setAddSelfSignedCertFlg(addSelfSignedCertFlg);
    }

    /**
     * Unlike the two certificate flags above, this one has no precondition.
     */
    public void setCertValidityCheck(boolean flg) {
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setCheckCertValidityFlg(flg);
    }

    public boolean isCertValidityCheckTurnOn() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().isCheckCertValidityFlg();
    }
}
