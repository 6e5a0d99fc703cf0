/*
 * Exposes the call-home interface as a thin facade that keeps no state of its own besides a
 * logger. Nearly every method gets a singleton (GlobalConfigHandler, ProfileManager,
 * CallHomeAgent, EventManager, TrustPoolFactory, OndemandHandler and others) and passes its
 * arguments on. When a manager returns a call_home_return_type, any value other than CH_RET_OK
 * becomes a CallHomeException carrying the GCHErrorString text. The two methods that return
 * ResultEntity instead catch every exception and report it inside that entity. All configuration
 * lives in those shared singletons and in static fields of Constants and GCHMain, so calls made
 * through different CallHome instances see and change the same settings.
 */
package com.dalvalio.service;

import com.dalvalio.constant.CallHomeDataPrivacyLevel;
import com.dalvalio.constant.Constants;
import com.dalvalio.constant.Constants.call_home_return_type;
import com.dalvalio.constant.Constants.em_request_code_e;
import com.dalvalio.entity.CallHomeMessageFormat;
import com.dalvalio.entity.PublishEventInfo;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.interfaces.CallHomeInterface;
import com.dalvalio.interfaces.PDInfoCollectorInterface;
import com.dalvalio.interfaces.TrustPoolInterface;
import com.dalvalio.module.config_manager.GlobalConfigHandler;
import com.dalvalio.module.config_manager.ProfileConfigInfo;
import com.dalvalio.module.config_manager.ProfileManager;
import com.dalvalio.module.data.storage.ConfigInfoDataMgr;
import com.dalvalio.module.event_processor.EventManager;
import com.dalvalio.module.event_processor.OndemandHandler;
import com.dalvalio.module.event_processor.RetrieveBackendInfoMsgHandler;
import com.dalvalio.module.event_processor.SendClientMsgHandler;
import com.dalvalio.module.transport.http.HttpTransport;
import com.dalvalio.plugin.trustpool.TrustPoolFactory;
import com.dalvalio.service.entity.BackendInfo;
import com.dalvalio.service.entity.MailServerInfo;
import com.dalvalio.service.entity.RegisterEventInfo;
import com.dalvalio.service.entity.ResultEntity;
import com.dalvalio.service.entity.StatisticEntity;
import com.dalvalio.util.GCHCoreUtil;
import com.dalvalio.util.GCHErrorString;
import com.dalvalio.util.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.dalvalio.constant.Constants.call_home_return_type.*;

public class CallHome implements CallHomeInterface {
    /**
     * Static so that the static shutdownGCH can log through it as well; every entry goes to the
     * logger named common_log.
     */
    protected static final Logger commonLogger = LoggerFactory.getLogger("common_log");

    /**
     * Hands the caller's event object to EventManager's queue entry point under
     * EM_REQ_PUBLISH_EVENT and returns publish_queue_event's boolean unchanged.
     */
    @Override
    public boolean ch_em_publish_event(PublishEventInfo publish_event_p){
        return EventManager.getInstance().publish_queue_event(em_request_code_e.EM_REQ_PUBLISH_EVENT,publish_event_p);
    }
    /**
     * Builds a new PublishEventInfo whose only field set is expand_part, holding the given eid, so
     * the cron-pulse request carries no other event data; it goes through the same queue entry
     * point as ch_em_publish_event but under EM_REQ_PUBLISH_CRON_PULSE.
     */
    @Override
    public boolean ch_em_publish_cron_pulse(String  eid){
        PublishEventInfo publish_event_p = new PublishEventInfo();
        publish_event_p.setExpand_part(eid);
        return EventManager.getInstance().publish_queue_event(em_request_code_e.EM_REQ_PUBLISH_CRON_PULSE,publish_event_p);
    }

    /**
     * A true result means CallHomeAgent answered CH_RET_OK; any other code is logged to common_log
     * and thrown as a CallHomeException with the same GCHErrorString text, so the log and the
     * exception message match.
     */
    @Override
    public boolean turnOnCallHomeService() throws CallHomeException {
        Constants.call_home_return_type rlt = CallHomeAgent.getInstance().turnOnCallHomeService();
        if(CH_RET_OK != rlt){
            String errorMsg = GCHErrorString.getErrorString(rlt);
            commonLogger.error(errorMsg);
            throw (new CallHomeException(errorMsg));
        }
        return true;
    }

    /**
     * Never throws. The success flag starts true and is cleared in two cases: the SL profile fails
     * CallHomeAgent's send-condition check, or anything in the try block throws, for example a
     * NullPointerException if no profile info comes back. On success rltMsg holds the response
     * string from SendClientMsgHandler.
     */
    @Override
    public ResultEntity  chSendClientMsg(String type, String subtype, String clientData){
        ResultEntity rlt = new ResultEntity();
        rlt.setSucFlg(true);
        try{
            // check whether have sl profile
            ProfileConfigInfo profileInfo = ProfileManager.getInstance().getSmartLicenseProfileConfigInfo();
            String profileName = profileInfo.getProfileName();
            // The condition check runs on the SL profile's name before anything is sent; a refusal
            // is reported with the enum constant's toString as error_msg, not the GCHErrorString
            // text the other methods use.
            call_home_return_type chType = CallHomeAgent.getInstance().profileClientSendMsgConditionCheck(profileName);
            if(chType != CH_RET_OK){
                rlt.setSucFlg(false);
                rlt.setError_msg(chType.toString());
                return rlt;
            }
            // Reached only after the check returned CH_RET_OK; an exception thrown here goes to
            // the catch below, which keeps only its message in error_msg.
            String responseData = SendClientMsgHandler.getInstance().sendClientMessage(type,subtype,clientData);
            rlt.setRltMsg(responseData);
        }catch (Exception e){
            rlt.setSucFlg(false);
            rlt.setError_msg(e.getMessage());
        }
        return rlt;
    }

    /**
     * CallHomeAgent.setConfigProp receives the raw string under the key connect_read_time_out, so
     * any parsing or range check is its own. Every exception it throws, checked or not, is
     * rethrown as CallHomeException with only the message, so the original stack trace is lost.
     */
    @Override
    public boolean setConnectReadTimeOut(String connectReadTimeOut) throws CallHomeException {
        try{
            CallHomeAgent.getInstance().setConfigProp("connect_read_time_out",connectReadTimeOut);
        }catch (Exception e){
            throw (new CallHomeException(e.getMessage()));
        }
        return true;
    }

    /**
     * Reads the int from GlobalConfigHandler's global config rather than asking CallHomeAgent, the
     * object the setter writes through.
     */
    @Override
    public int getConnectReadTimeOut() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getConnectReadTimeOut();
    }

    /**
     * Same pattern as setConnectReadTimeOut, under the key connect_time_out; the string goes to
     * CallHomeAgent unparsed and failures come back as CallHomeException with only the message.
     */
    @Override
    public boolean setConnectTimeOut(String connectTimeOut) throws CallHomeException {
        try{
            CallHomeAgent.getInstance().setConfigProp("connect_time_out",connectTimeOut);
        }catch (Exception e){
            throw (new CallHomeException(e.getMessage()));
        }
        return true;
    }

    @Override
    public int getConnectTimeOut() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getConnectTimeOut();
    }

    /**
     * Same pattern under the key connect_refused_retry_count; the count arrives as a string, and
     * whatever check setConfigProp applies decides whether values such as zero or negative ones
     * are accepted.
     */
    @Override
    public boolean setConnectRefusedRetryCount(String retryCount) throws CallHomeException {
        try{
            CallHomeAgent.getInstance().setConfigProp("connect_refused_retry_count",retryCount);
        }catch (Exception e ){
            throw (new CallHomeException(e.getMessage()));
        }
        return true;
    }

    @Override
    public int getConnectRefusedRetryCount() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getConnectRefusedRetryCount();
    }

    /**
     * Same pattern under the key connect_refused_retry_wait_time; the getter below reads the
     * stored int from the global config.
     */
    @Override
    public boolean setConnectRefusedRetryWaitTime(String time) throws CallHomeException {
        try{
            CallHomeAgent.getInstance().setConfigProp("connect_refused_retry_wait_time",time);
        }catch (Exception e ){
            throw (new CallHomeException(e.getMessage()));
        }
        return true;
    }

    @Override
    public int getConnectRefusedRetryWaitTime() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getConnectRefusedRetryWaitTime();
    }

    /**
     * No return code is checked here, so an exception from CallHomeAgent is the only failure
     * signal; true is returned once the agent call returns.
     */
    @Override
    public boolean turnOnHttpProxy(String httpProxyHost, String httpProxyPort) throws CallHomeException {
        CallHomeAgent.getInstance().turnOnHttpProxy(httpProxyHost,httpProxyPort);
        return true;
    }

    /**
     * Reads the stored HTTP proxy host; getAllProxyHost returns this value when the HTTP and HTTPS
     * settings match.
     */
    @Override
    public String getHttpProxyHost() {

        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttp_proxyHost();
    }

    @Override
    public String getHttpProxyPort() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttp_proxyPort();
    }

    /**
     * HTTPS counterpart of turnOnHttpProxy, with the same rule that only an exception from the
     * agent signals failure.
     */
    @Override
    public boolean turnOnHttpsProxy(String httpsProxyHost, String httpsProxyPort) throws CallHomeException {
        CallHomeAgent.getInstance().turnOnHttpsProxy(httpsProxyHost,httpsProxyPort);
        return true;
    }

    @Override
    public String getHttpsProxyHost() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttps_proxyHost();
    }

    @Override
    public String getHttpsProxyPort() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttps_proxyPort();
    }

    /**
     * Sets HTTP first and then HTTPS with the same host and port. If the HTTPS call throws, HTTP
     * stays switched on and the two protocols no longer match, which the getAll* and isAll*
     * methods then report as a CallHomeException.
     */
    @Override
    public void turnOnAllProxy(String proxyHost, String proxyPort) throws CallHomeException {
        turnOnHttpProxy(proxyHost,proxyPort);
        turnOnHttpsProxy(proxyHost,proxyPort);
        return;
    }

    /**
     * Turns off HTTP and then HTTPS; the false each turnOff method returns is ignored.
     */
    @Override
    public void turnOffAllProxy() {
        turnOffHttpProxy();
        turnOffHttpsProxy();
    }

    /**
     * A single host is returned only when HTTP and HTTPS agree on flag, host, port and
     * authentication. In that case the HTTP host stands for both; a mismatch comes out of the
     * private checks as a CallHomeException.
     */
    @Override
    public String getAllProxyHost() throws CallHomeException {
        // isDiffHttpHttpsProxy will throw error only if have set http/https different value
        if(isDiffHttpHttpsProxy() || isDiffHttpHttpsProxyAuth()){
            return "";
        }
        return getHttpProxyHost();
    }

    /**
     * Same matching rule as getAllProxyHost; when the protocols agree, the HTTP port stands for
     * both.
     */
    @Override
    public String getAllProxyPort() throws CallHomeException {
        // isDiffHttpHttpsProxy will throw error only if have set http/https different value
        if(isDiffHttpHttpsProxy() || isDiffHttpHttpsProxyAuth()){
            return "";
        }
        return getHttpProxyPort();
    }


    /**
     * When both protocols agree, the HTTP flag represents both. True therefore means both proxies
     * are on with the same host, port and authentication, and both off with matching
     * authentication gives false.
     */
    @Override
    public boolean isAllProxyTurnOn() throws CallHomeException {
        // isDiffHttpHttpsProxy will throw error only if have set http/https different value
        if(isDiffHttpHttpsProxy() || isDiffHttpHttpsProxyAuth()){
            return false;
        }
        return isHttpProxyTurnOn();
    }

    /**
     * check whether http and https is using same proxy host and port
     */
    private  boolean isDiffHttpHttpsProxy() throws CallHomeException {
         // Both flags are read first because there are three cases: the flags differ (mismatch),
         // both are on (compare host, then port), or both are off (match, with stored hosts and
         // ports never looked at).
         boolean isHttpProxyTurnOn = isHttpProxyTurnOn();
         boolean isHttpsProxyTurnOn = isHttpsProxyTurnOn();
         boolean rlt = false;
         if(isHttpProxyTurnOn != isHttpsProxyTurnOn){
             rlt = true;
         }else if(isHttpProxyTurnOn && isHttpsProxyTurnOn){
             // Host and then port are compared with equalsIgnoreCase, so host ProxyA with port
             // 8080 on HTTP and proxya with port 8080 on HTTPS count as one proxy. Ports are
             // compared as strings, so 8080 and 08080 count as different.
             String httpProxyHost = getHttpProxyHost();
             String httpsProxyHost = getHttpsProxyHost();
             if(!httpProxyHost.equalsIgnoreCase(httpsProxyHost)){
                 rlt = true;
             }else{
                 String httpProxyPort = getHttpProxyPort();
                 String httpsProxyPort = getHttpsProxyPort();
                 if(!httpProxyPort.equalsIgnoreCase(httpsProxyPort)){
                     rlt = true;
                 }
             }
         }
        // The error goes to GlobalConfigHandler's global_conf_logger rather than common_log, so
        // mismatch reports appear among the config logs before the CallHomeException is thrown.
        if(rlt){
            String errorMsg = "Have been set different http/https proxy config value!";
            GlobalConfigHandler.global_conf_logger.error(errorMsg);
            throw (new CallHomeException(errorMsg));
        }
        return rlt;
    }

    /**
     * check whether http and https is using same proxy auth username and password
     */
    private boolean isDiffHttpHttpsProxyAuth() throws CallHomeException {
        // Same three-way rule as isDiffHttpHttpsProxy, applied to the authentication flags:
        // differing flags mean a mismatch, both off means a match, and both on compares user names
        // and then passwords, each with equalsIgnoreCase.
        boolean isHttpProxyAuthOn = isHttpProxyAuthOn();
        boolean isHttpsProxyAuthOn = isHttpsProxyAuthOn();
        boolean rlt = false;
        if(isHttpProxyAuthOn != isHttpsProxyAuthOn){
            rlt = true;
        }else if(isHttpProxyAuthOn && isHttpsProxyAuthOn){
            String httpProxyAuthName = getHttpProxyAuthName();
            String httpsProxyAuthName = getHttpsProxyAuthName();
            if(!httpProxyAuthName.equalsIgnoreCase(httpsProxyAuthName)){
                rlt = true;
            }else{
                String httpProxyAuthPwd = getHttpProxyAuthPwd();
                String httpsProxyAuthPwd = getHttpsProxyAuthPwd();
                if(!httpProxyAuthPwd.equalsIgnoreCase(httpsProxyAuthPwd)){
                    rlt = true;
                }
            }
        }
        // Logged and thrown the same way as the host/port mismatch, with its own message, so the
        // caller can tell which kind of difference was found.
        if(rlt){
            String errorMsg = "Have been set different http/https proxy authenticatio username/pwd value!";
            GlobalConfigHandler.global_conf_logger.error(errorMsg);
            throw (new CallHomeException(errorMsg));
        }
        return rlt;
    }


    /**
     * The path is changed in the trust pool first, and a CallHomeException from setCAFilePath
     * propagates before the reset runs. The HTTPS transport reset then clears the client state
     * built with the old path. A failure in the reset is only printed, so the method still returns
     * normally after the path has changed.
     */
    @Override
    public void setTrustpoolCAPath(String caPath) throws CallHomeException {
        TrustPoolFactory.getInstance().setCAFilePath(caPath);
        // reset https transport client state if change ca file path
        try{
            HttpTransport.resetHttpsStatus();
        }catch (Exception e){
            // ignore error for reset httpsTransport client status
            e.printStackTrace();
        }
    }

    /**
     * Prints the trust pool's CallHomeException and rethrows the same object, so callers receive
     * the original exception, not a wrapped one.
     */
    @Override
    public String getTrustpoolCAPath() throws CallHomeException {
        try{
            return TrustPoolFactory.getInstance().getCAFilePath();
        }catch (CallHomeException e){
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Passes the flag straight to the trust pool implementation that TrustPoolFactory returns; the
     * getter below reads it back from the same place.
     */
    @Override
    public void turnOnTrustpoolAutoDownload(boolean flg) throws CallHomeException {
        TrustPoolFactory.getInstance().setAutoDownLoadAllowed(flg);
    }

    @Override
    public boolean getTrustpoolAutoDownloadFlg() throws CallHomeException {
        return TrustPoolFactory.getInstance().isAutoDownLoadAllowed();
    }

    /**
     * Import comes before the reset, so a failed import throws before any reset happens. Once the
     * import succeeds, a failed reset is printed and swallowed.
     */
    @Override
    public void importPrivateCerts(String certPath) throws CallHomeException {
        TrustPoolInterface tp = TrustPoolFactory.getInstance();
        tp.importPrivateCertificate(certPath);
        // reset https transport client state after importing private certificate
        try{
            HttpTransport.resetHttpsStatus();
        }catch (Exception e){
            // ignore error for reset httpsTransport client status
            e.printStackTrace();
        }
    }

    /**
     * Same order as importPrivateCerts: remove, then reset the HTTPS transport. Only an exception
     * from the removal reaches the caller.
     */
    @Override
    public void removePrivateCerts(String certPath) throws CallHomeException {
        TrustPoolFactory.getInstance().removePrivateCertificate(certPath);
        // reset https transport client state after removing private certificate
        try{
            HttpTransport.resetHttpsStatus();
        }catch (Exception e){
            // ignore error for reset httpsTransport client status
            e.printStackTrace();
        }
    }


    /**
     * Returns the handler's list directly; no copy is made in this method.
     */
    @Override
    public List<StatisticEntity> getGlobalStatisData() {
        return GlobalConfigHandler.getInstance().getGlobalStatisData();
    }

    @Override
    public List<StatisticEntity> getProfileStatisData(String profileName) throws CallHomeException {
        return ProfileManager.getInstance().getProfileStatisData(profileName);
    }

    /**
     * Reads getSlStatisList, the list that clearSLStatisticsData replaces and
     * clearGCHStatisticsData leaves alone.
     */
    @Override
    public List<StatisticEntity> getSLStatisData() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getSlStatisList();
    }

    /**
     * clear global profile and each profile statistic data
     */
    @Override
    public void clearGCHStatisticsData() throws CallHomeException {
        // Clearing is done by setting a new empty ArrayList rather than calling clear on the
        // existing list; this first line covers only the global list, and the loop below covers
        // each profile.
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setStatisInfoList(new ArrayList<StatisticEntity>());
        // Each name is looked up again through getProfile; a name whose lookup returns null would
        // make setStatisInfoList fail with a NullPointerException, leaving the earlier profiles
        // already cleared.
        List<String> profileNames = ProfileManager.getInstance().getProfileNames();
        for(String profileName : profileNames){
            ProfileManager.getInstance().getProfile(profileName).setStatisInfoList(new ArrayList<StatisticEntity>());
        }
    }

    /**
     * clear smart license statistic data
     */
    @Override
    public void clearSLStatisticsData() throws CallHomeException {
        // Only the SL list is replaced; global and per-profile statistics are untouched.
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setSlStatisList(new ArrayList<StatisticEntity>());
    }

    /**
     * Returns true once saveGCHConfigInfo returns. Its CallHomeException passes through as is,
     * while loadGCHConfigInfo wraps every exception.
     */
    @Override
    public boolean saveGCHConfigInfo(String saveFilePath) throws CallHomeException {
        ConfigInfoDataMgr.saveGCHConfigInfo(saveFilePath);
        return true;
    }

    /**
     * Any exception from loading, checked or not, is logged with its stack under common_log and
     * rethrown as CallHomeException that keeps only the message.
     */
    @Override
    public boolean loadGCHConfigInfo(String saveFilePath) throws CallHomeException {
        try{
            ConfigInfoDataMgr.loadGCHConfigInfo(saveFilePath);
        }catch (Exception e){
            commonLogger.error("exception",e);
            throw (new CallHomeException(e.getMessage()));
        }
        return true;
    }

    /**
     * Delegates to GCHMain.init; shutdownGCH later sets GCHMain.initFlg back to false.
     */
    @Override
    public boolean initCallHomeService() throws CallHomeException {
        GCHMain.init();
        return true;
    }

    /**
     * Stores the flag in GlobalConfigHandler. The returned false does not mean failure, because
     * errors arrive only as exceptions from the handler.
     */
    @Override
    public boolean setServiceStatus(boolean enableFlg) throws CallHomeException {
        GlobalConfigHandler.getInstance().setCallhomeService(enableFlg);
        return false;
    }

    @Override
    public boolean getServiceStatus() {
        return GlobalConfigHandler.getInstance().getCallHomeServiceStatus();
    }

    /**
     * The contact, address and identity accessors from here to getSiteId read and store values
     * directly through GlobalConfigHandler. Any format check is the handler's own, and the boolean
     * setters return true once it returns.
     */
    @Override
    public void setContactEmail(String contactEmail) throws CallHomeException {
        GlobalConfigHandler.getInstance().setContactEmailAddr(contactEmail);
    }

    @Override
    public String getContactEmail() {
        return GlobalConfigHandler.getInstance().getContactEmailAddr();
    }

    @Override
    public void setFromAddr(String fromAddr) throws CallHomeException {
        GlobalConfigHandler.getInstance().setFromAddr(fromAddr);
    }

    @Override
    public String getFromAddr() {
        return GlobalConfigHandler.getInstance().getFromAddr();
    }

    @Override
    public void setReplyToAddr(String replyToAddr) throws CallHomeException {
        GlobalConfigHandler.getInstance().setReplyToAddr(replyToAddr);
    }

    @Override
    public String getReplyToAddr() {
        return GlobalConfigHandler.getInstance().getReplyToAddr();
    }

    /**
     * The phone number is passed unchanged; any CallHomeException from the handler reaches the
     * caller, which then never sees the true.
     */
    @Override
    public boolean setPhoneNumber(String phoneNumber) throws CallHomeException {
        GlobalConfigHandler.getInstance().setPhoneNumber(phoneNumber);
        return true;
    }

    @Override
    public String getPhoneNumber() {
        return GlobalConfigHandler.getInstance().getPhoneNumber();
    }

    @Override
    public boolean setStreetAddr(String streetAddr) throws CallHomeException {
        GlobalConfigHandler.getInstance().setStreetAddress(streetAddr);
        return true;
    }

    @Override
    public String getStreetAddr() {
        return GlobalConfigHandler.getInstance().getStreetAddress();
    }

    @Override
    public boolean setCustomerId(String customerId) throws CallHomeException {
        GlobalConfigHandler.getInstance().setCustomerId(customerId);
        return true;
    }

    @Override
    public String getCustomerId() {
        return GlobalConfigHandler.getInstance().getCustomerId();
    }

    @Override
    public boolean setContractId(String contractId) throws CallHomeException {
        GlobalConfigHandler.getInstance().setContractId(contractId);
        return true;
    }

    @Override
    public String getContractId() {
        return GlobalConfigHandler.getInstance().getContractId();
    }

    /**
     * Unlike the setters above, this one declares no CallHomeException, so only unchecked
     * exceptions from the handler can escape.
     */
    @Override
    public boolean setSiteId(String siteId) {
        GlobalConfigHandler.getInstance().setSiteId(siteId);
        return true;
    }

    @Override
    public String getSiteId() {
        return GlobalConfigHandler.getInstance().getSiteId();
    }

    /**
     * The level and the set-or-remove flag are passed through unchanged; GlobalConfigHandler
     * applies the change, and getDataPrivacy returns one CallHomeDataPrivacyLevel value.
     */
    @Override
    public boolean setDataPrivacy(CallHomeDataPrivacyLevel level, boolean setOrRmFlg) {
        GlobalConfigHandler.getInstance().setDataPrivacy(level,setOrRmFlg);
        return true;
    }

    @Override
    public CallHomeDataPrivacyLevel getDataPrivacy() {
        return GlobalConfigHandler.getInstance().getDataPrivacy();
    }

    /**
     * The int is not range-checked here, so zero or negative values reach GlobalConfigHandler as
     * given.
     */
    @Override
    public boolean setRateLimit(int rateLimit) throws CallHomeException {
        GlobalConfigHandler.getInstance().setRateLimit(rateLimit);
        return true;
    }

    @Override
    public int getRateLimit() {
        return GlobalConfigHandler.getInstance().getRateLimit();
    }

    /**
     * Read from the global config's SL-enabled profile name rather than from ProfileManager.
     */
    @Override
    public String getSLProfileName() throws CallHomeException {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getSlEnabledProfileName();
    }

    /**
     * The profile-management methods from here on share one pattern: ProfileManager returns a
     * call_home_return_type, any value other than CH_RET_OK becomes a CallHomeException with the
     * GCHErrorString text, and true is returned only for CH_RET_OK.
     */
    @Override
    public boolean addProfile(String profileNm) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().createProfile(profileNm);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
        return true;
    }

    @Override
    public boolean rmProfile(String profileNm) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().removeProfile(profileNm);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
        return true;
    }

    /**
     * Both names go to ProfileManager unchecked; validation of the new name and conflicts with
     * existing names are decided there and reported through the returned code.
     */
    @Override
    public boolean renameProfile(String profileNm,String newProfileNm) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().renameProfile(profileNm,newProfileNm);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
        return true;
    }

    @Override
    public boolean copyProfile(String srcProfileNm,String dstProfileNm) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().copyProfile(srcProfileNm,dstProfileNm);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
        return true;
    }

    @Override
    public List<String> getProfileNames() throws CallHomeException {
        return ProfileManager.getInstance().getProfileNames();
    }

    /**
     * Read from the global config's TAC profile name, not from ProfileManager's profile list.
     */
    @Override
    public String getDefaultTacProfileName(){
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getTacProfileName();
    }

    /**
     * The literal true is always passed as the third argument to ProfileManager.setProfileStatus
     * from this method.
     */
    @Override
    public boolean setProfileStatus(String profileNm,boolean status) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().setProfileStatus(profileNm,status,true);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
        return true;
    }

    @Override
    public boolean getProfileStatus(String profileNm) throws CallHomeException {
        return ProfileManager.getInstance().getProfileStatus(profileNm);
    }

    /**
     * There is no null check on getProfile's result here, so an unknown name surfaces as a
     * NullPointerException, not the CH_RET_PROFILE_NOT_FOUND text.
     */
    @Override
    public boolean isProfileTAC(String profileNm) throws CallHomeException {
        return ProfileManager.getInstance().getProfile(profileNm).isIs_tac_profile();
    }

    @Override
    public boolean setProfileAnonymous(String profileNm, boolean anonymous) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().setProfileAnonymous(profileNm,anonymous);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
        return true;
    }

    @Override
    public boolean getProfileAnonymous(String profileNm) throws CallHomeException {
        return ProfileManager.getInstance().getProfileAnonymous(profileNm);
    }

    @Override
    public boolean setProfileMsgFormat(String profileNm,CallHomeMessageFormat msgFmt) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().setProfileMsgFormat(profileNm,msgFmt);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
        return true;
    }

    @Override
    public CallHomeMessageFormat getProfileMsgFormat(String profileNm) throws CallHomeException {
        return ProfileManager.getInstance().getProfileMsgFormat(profileNm);
    }

    /**
     * The profile checks are done in this class: a null lookup gives CH_RET_PROFILE_NOT_FOUND,
     * then a TAC profile gives CH_RET_COULD_NOT_MODIFY_TAC, and only otherwise is the limit
     * written. The limit itself is stored unvalidated, so zero or negative values pass.
     */
    @Override
    public boolean setProfileMsgSizeLimit(String profileNm, int msgSizeLimit) throws CallHomeException {
        ProfileConfigInfo profileInfo = ProfileManager.getInstance().getProfile(profileNm);
        // rlt starts at CH_RET_OK, so a profile that is found and is not TAC keeps that value,
        // passes the check below and returns true.
        call_home_return_type rlt = CH_RET_OK;
        if(profileInfo == null){
            rlt = CH_RET_PROFILE_NOT_FOUND;
        }else if(profileInfo.isIs_tac_profile()){
            rlt = CH_RET_COULD_NOT_MODIFY_TAC;
        }else{
            profileInfo.setMsgSizeLimit(msgSizeLimit);
        }
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
        return true;
    }

    /**
     * Dereferences getProfile directly; an unknown name ends in a NullPointerException.
     */
    @Override
    public int getProfileMsgSizeLimit(String profileNm) throws CallHomeException {
        return ProfileManager.getInstance().getProfile(profileNm).getMsgSizeLimit();
    }

    /**
     * Writes the flag onto the ProfileConfigInfo from getProfile. There is no TAC check as in
     * setProfileMsgSizeLimit and no null check, so an unknown name throws a NullPointerException.
     */
    @Override
    public boolean setProfileHttpTransFlg(String profileNm, boolean flag) throws CallHomeException {
        ProfileManager.getInstance().getProfile(profileNm).setHttpTransportFlg(flag);
        return true;
    }

    @Override
    public boolean getProfileHttpTransFlg(String profileNm) throws CallHomeException {
        return ProfileManager.getInstance().getProfile(profileNm).isHttpTransportFlg();
    }

    /**
     * The add result is checked against CH_RET_OK; the remove and reset calls below examine no
     * result from ProfileManager.
     */
    @Override
    public boolean addProfileHttpAddr(String profileNm,String httpAddr) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().addProfileHttpAddr(profileNm,httpAddr);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
        return true;
    }

    /**
     * Returns true unless ProfileManager throws, because no result from removeProfileHttpAddr is
     * examined.
     */
    @Override
    public boolean removeProfileHttpAddr(String profileNm,String httpAddr) throws CallHomeException {
        ProfileManager.getInstance().removeProfileHttpAddr(profileNm,httpAddr);
        return true;
    }

    /**
     * Same as removeProfileHttpAddr: the method returns true unless an exception is thrown.
     */
    @Override
    public boolean resetProfileHttpAddr(String profileNm,String httpAddr) throws CallHomeException {
        ProfileManager.getInstance().resetProfileHttpAddr(profileNm,httpAddr);
        return true;
    }


    @Override
    public List<String> getProfileHttpAddrs(String profileNm) throws CallHomeException {
        return ProfileManager.getInstance().getProfileHttpAddrs(profileNm);
    }

    /**
     * ProfileManager's method takes setOrRmFlg before registerEvent, the reverse of this
     * signature, so the argument order must be kept when editing either side.
     */
    @Override
    public boolean setProfileSubEvent(String profileNm,RegisterEventInfo registerEvent,boolean setOrRmFlg) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().ch_mgr_set_profile_subscribe_event(profileNm,setOrRmFlg,registerEvent);
        if(rlt != CH_RET_OK){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
        return true;
    }

    @Override
    public List<RegisterEventInfo> getProfileSubEventList(String profileNm) throws CallHomeException {
        return ProfileManager.getInstance().getProfileSubEventList(profileNm);
    }

    /**
     * Returns false after asking CallHomeAgent to turn the proxy off; turnOffAllProxy ignores this
     * value.
     */
    @Override
    public boolean turnOffHttpProxy() {
        CallHomeAgent.getInstance().turnOffHttpProxy();
        return false;
    }

    @Override
    public boolean turnOffHttpsProxy() {
        CallHomeAgent.getInstance().turnOffHttpsProxy();
        return false;
    }

    /**
     * Static teardown shared by shutdownGCHService and closeGCHService. It runs EventManager, then
     * ProfileManager, then GlobalConfigHandler, then clears GCHMain.initFlg. A CallHomeException
     * from closeService stops the sequence before either manager is reset.
     */
    public static void  shutdownGCH() throws CallHomeException {
        // 1st: close EventManager
        EventManager.getInstance().closeService();
        commonLogger.info("shutdown EventManager");
        // 2nd: close Profile Manager
        ProfileManager.getInstance();
        ProfileManager.resetInstance();
        commonLogger.info("shutdown ProfileManager");
        // 3rd: close GlobalConfigHandler
        GlobalConfigHandler.getInstance();
        GlobalConfigHandler.resetInstance();
        // After the reset a new instance is obtained and given setDefaultAllConfig, so the handler
        // left behind holds default configuration.
        GlobalConfigHandler.getInstance().setDefaultAllConfig();
        // reset GCHMain init flag = false
        GCHMain.initFlg = false;
        commonLogger.info("shutdown GlobalConfigHandler");
        return ;
    }

    /**
     * close GCH service
     * @throws CallHomeException
     */
    @Override
    public boolean shutdownGCHService() throws CallHomeException {
        // Unlike closeGCHService, no event-group check is made, and exceptions from shutdownGCH
        // reach the caller.
        commonLogger.info("Begin shutdown GCH Service");
        shutdownGCH();
        commonLogger.info("Finish shutdown GCH Service");
        return true;
    }


    /**
     * close GCH Service , includes all service like ProfileManager, GlobalConfigHandler, EventManager
     */
    @Override
    public ResultEntity closeGCHService(){
        // Never throws: a refusal and a failure both come back as sucFlg false with error_msg set.
        // A null event group list counts as empty, and the finish message is logged in every case
        // except the refusal, which returns early.
        ResultEntity rlt = new ResultEntity();
        rlt.setSucFlg(true);
        commonLogger.info("Begin close GCH Service");
        try{
            // a non-empty event group list means the platform still needs the service
            if(EventManager.getInstance().getEventGroupList() != null && EventManager.getInstance().getEventGroupList().size() > 0){
                String errorMsg ="Cannot shutdown GCH service because platform needs it to send call-home own messages!";
                rlt.setSucFlg(false);
                rlt.setError_msg(errorMsg);
                commonLogger.error(errorMsg);
                return rlt;
            }
            // Reached only when no event groups exist. A failure partway leaves the steps already
            // done in place, and the catch reports it with the exception's message.
            shutdownGCH();
        }catch (Exception e){
            rlt.setSucFlg(false);
            rlt.setError_msg("fail close GCH Service due to :" + e.getMessage());
            commonLogger.error("fail close GCH Service",e);
        }
        commonLogger.info("Finish close GCH Service");
        return rlt;
    }

    /**
     * Reads the stored HTTP proxy flag; isDiffHttpHttpsProxy and isAllProxyTurnOn compare it with
     * the HTTPS flag below.
     */
    @Override
    public boolean isHttpProxyTurnOn() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().isHttpProxyFlg();
    }

    @Override
    public boolean isHttpsProxyTurnOn() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().isHttpsProxyFlg();
    }

    /**
     * Resets the global config to defaults; the returned false is not a failure signal, since
     * errors arrive only as exceptions.
     */
    @Override
    public boolean chSetDefaultAllConfig() throws CallHomeException {
        GlobalConfigHandler.getInstance().setDefaultAllConfig();
        return false;
    }

    /**
     * addMailServer's code is checked against CH_RET_OK. The address and priority are passed
     * unchanged, so their validation belongs to GlobalConfigHandler.
     */
    @Override
    public void addEmailServer(String emailServerAddress, int priority) throws CallHomeException {
       call_home_return_type rlt = GlobalConfigHandler.getInstance().addMailServer(emailServerAddress,priority);
       if(CH_RET_OK != rlt){
           throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
       }
    }

    @Override
    public List<MailServerInfo> getEmailServerList() throws CallHomeException {
        return GlobalConfigHandler.getInstance().getMailServerList();
    }

    /**
     * No result from ProfileManager is examined, so only an exception signals that the destination
     * was not added.
     */
    @Override
    public void addProfileEmailDestination(String profileName, String emailAddress) throws CallHomeException {
        ProfileManager.getInstance().addProfileEmailDestination(profileName,emailAddress);
    }

    @Override
    public List<String> getProfileEmailDestinations(String profileName) throws CallHomeException {
        return ProfileManager.getInstance().getProfileEmailDestinations(profileName);
    }

    /**
     * Like addProfileEmailDestination, this relies on exceptions alone; no code from
     * removeMailServer is checked.
     */
    @Override
    public void removeEmailServer(String emailServerAddress) throws CallHomeException {
        GlobalConfigHandler.getInstance().removeMailServer(emailServerAddress);
    }

    @Override
    public void removeProfileEmailDestination(String profileName, String emailAddress) throws CallHomeException {
        ProfileManager.getInstance().removeProfileEmailDestination(profileName,emailAddress);
    }

    /**
     * Writes straight onto the ProfileConfigInfo from getProfile; an unknown name gives a
     * NullPointerException.
     */
    @Override
    public void setProfileEmailTransportFlag(String profileName, boolean flag) throws CallHomeException {
        ProfileManager.getInstance().getProfile(profileName).setEmailTransportFlg(flag);
    }

    @Override
    public boolean getProfileEmailTransportFlag(String profileName) throws CallHomeException {
        return ProfileManager.getInstance().getProfile(profileName).isEmailTransportFlg();
    }

    /**
     * Sets the throttle flag on the global config object itself, not through a GlobalConfigHandler
     * setter.
     */
    @Override
    public void setEventThrottling(boolean flag) throws CallHomeException {
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setEventThrottleOn(flag);
    }

    @Override
    public boolean getEventThrottling() throws CallHomeException {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().isEventThrottleOn();
    }


    /**
     * Acts at most once while GCHMain.tacProfileAddDefaultEventFlg is false. A null or empty list,
     * or a flag already true, returns true with nothing done. The flag is set only after
     * ProfileManager accepts the events, so a failed attempt can be retried. Example: a first call
     * with two events sets the flag, and a later call with five events is skipped and still
     * returns true.
     */
    @Override
    public boolean setDefaultTacProfileSubscribeEventList(List<RegisterEventInfo> subscribeEventList) throws CallHomeException {
        if(subscribeEventList != null && subscribeEventList.size() != 0 && !GCHMain.tacProfileAddDefaultEventFlg){
            call_home_return_type rlt = ProfileManager.getInstance().addTacProfileDefaultSubscribeEvents(subscribeEventList);
            if(CH_RET_OK != rlt){
                throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
            }
            GCHMain.tacProfileAddDefaultEventFlg = true;
            return true;
        }
        return true;
    }

    /**
     * OndemandHandler's code decides success; event type, subtype and profile name go through
     * unchanged.
     */
    @Override
    public void ondemandSendEventMsg(String eventType, String eventSubType, String profileName) throws CallHomeException {
        call_home_return_type rlt = OndemandHandler.getInstance().ondemandSendEventMsg(eventType,eventSubType,profileName);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    /**
     * Same mapping as ondemandSendEventMsg, with the test message and profile name passed through.
     */
    @Override
    public void ondemandTestProfile(String testMsg, String profileName) throws CallHomeException {
        call_home_return_type rlt = OndemandHandler.getInstance().ondemandTestProfile(testMsg,profileName);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    /**
     * The int and the set-or-no flag go to setOrNoProfileReportData unchanged; its code is mapped
     * to an exception as usual.
     */
    @Override
    public void setProfileReportData(String profileName, int reportData, boolean setOrNo) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().setOrNoProfileReportData(profileName,reportData,setOrNo);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    /**
     * Any negative value, for example -1, is treated as an unknown profile and becomes
     * CH_RET_PROFILE_NOT_FOUND; zero counts as valid report data and is returned.
     */
    @Override
    public int getProfileReportData(String profileName) throws CallHomeException {
        int reportData = ProfileManager.getInstance().getProfileReportData(profileName);
        if(reportData < 0){
            throw (new CallHomeException(GCHErrorString.getErrorString(CH_RET_PROFILE_NOT_FOUND)));
        }
        return reportData;
    }

    /**
     * The setDefaultProfile* methods each restore one profile setting through the matching
     * mgrSetDefault* call on ProfileManager and share the CH_RET_OK mapping.
     */
    @Override
    public void setDefaultProfile(String profileName) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().mgrSetDefaultProfile(profileName);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultProfileStatus(String profileName) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().mgrSetDefaultProfileStatus(profileName);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultProfileAnonymous(String profileName) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().mgrSetDefaultProfileAnonymous(profileName);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultProfileReportData(String profileName) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().mgrSetDefaultProfileReportData(profileName);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultProfileMsgFormat(String profileName) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().mgrSetDefaultProfileMsgFormat(profileName);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultProfileMsgSizeLimit(String profileName) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().mgrSetDefaultProfileMsgSizeLimit(profileName);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultProfileTransportMethod(String profileName) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().mgrSetDefaultProfileTransportMethod(profileName);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultProfileAddr(String profileName) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().mgrSetDefaultProfileAddr(profileName);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultProfileSubscribeEvent(String profileName) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().mgrSetDefaultProfileSubscribeEvent(profileName);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    /**
     * Marks the named profile as the SL profile through ProfileManager; getSLProfileName reads a
     * global-config field and not this manager.
     */
    @Override
    public void setProfileToSLProfile(String profileName) throws CallHomeException {
        call_home_return_type rlt = ProfileManager.getInstance().setProfileToSLProfile(profileName);
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    /**
     * The setDefault* global methods from here on each restore one GlobalConfigHandler setting and
     * use the same code-to-exception mapping.
     */
    @Override
    public void setDefaultServiceStatus() throws CallHomeException {
        call_home_return_type rlt = GlobalConfigHandler.getInstance().setDefaultServiceStatus();
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultContactEmail() throws CallHomeException {
        call_home_return_type rlt = GlobalConfigHandler.getInstance().setDefaultContactEmail();
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultFromAddr() throws CallHomeException {
        call_home_return_type rlt = GlobalConfigHandler.getInstance().setDefaultFromAddr();
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultReplyToAddr() throws CallHomeException {
        call_home_return_type rlt = GlobalConfigHandler.getInstance().setDefaultReplyToAddr();
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultPhoneNumber() throws CallHomeException {
        call_home_return_type rlt = GlobalConfigHandler.getInstance().setDefaultPhoneNumber();
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultStreetAddr() throws CallHomeException {
        call_home_return_type rlt = GlobalConfigHandler.getInstance().setDefaultStreetAddr();
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultCustomerId() throws CallHomeException {
        call_home_return_type rlt = GlobalConfigHandler.getInstance().setDefaultCustomerID();
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultContractId() throws CallHomeException {
        call_home_return_type rlt = GlobalConfigHandler.getInstance().setDefaultContractID();
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultSiteId() throws CallHomeException {
        call_home_return_type rlt = GlobalConfigHandler.getInstance().setDefaultSiteID();
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultRateLimit() throws CallHomeException {
        call_home_return_type rlt = GlobalConfigHandler.getInstance().setDefaultRateLimit();
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    /**
     * Restores the mail server list; the earlier addEmailServer and removeEmailServer calls edit
     * the list that this replaces.
     */
    @Override
    public void setDefaultMailServers() throws CallHomeException {
        call_home_return_type rlt = GlobalConfigHandler.getInstance().setDefaultMailServers();
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    @Override
    public void setDefaultDataPrivacyLevel() throws CallHomeException {
        call_home_return_type rlt = GlobalConfigHandler.getInstance().setDefaultDataPrivacyLevel();
        if(CH_RET_OK != rlt){
            throw (new CallHomeException(GCHErrorString.getErrorString(rlt)));
        }
    }

    /**
     * Profile name, ccoid and password go to RetrieveBackendInfoMsgHandler unchecked, and its
     * BackendInfo is returned as is.
     */
    @Override
    public BackendInfo retrieveBackendStatus(String profileName,String ccoid,String password) throws CallHomeException {
        return RetrieveBackendInfoMsgHandler.getInstance().retrieveBackendInfo(profileName,ccoid,password);
    }

    /**
     * Refused when the property-file flag for this item is set, so a value from the property file
     * cannot be replaced at run time. Otherwise the name must pass validateClassName against
     * PDInfoCollectorInterface before the static Constants field is written, which makes the
     * change apply process-wide.
     */
    @Override
    public void setPlatformInfoCollectClass(String platformInfoCollectClass) throws CallHomeException {
        commonLogger.info("Begin setPlatformInfoCollectClass : " + platformInfoCollectClass);
        // reject if already set by property config file
        if(GCHCoreUtil.isConfigPropertyFlgSet(Constants.config_property_set_flag_enum.pd_info_collector_class_flg)) {
            String errMsg = String.format("The item [%s] have been set from [%s]", Constants.PLATFORM_INFO_COLLECTOR_IMPLEMENTATION_KEY, Constants.CALL_HOME_PROPERTY_FILE);
            commonLogger.error(errMsg);
            throw (new CallHomeException(errMsg));
        }
        // validate the class name and that it implements PDInfoCollectorInterface
        GCHCoreUtil.handleValidationResult("Set Platform Info collector Implementation Class ",
                ValidationUtil.validateClassName(platformInfoCollectClass, PDInfoCollectorInterface.class));
        // Written only after handleValidationResult returns, so a name that fails validation never
        // reaches the field as long as that call throws on a failed result.
        Constants.PLATFORM_INFO_COLLECTOR_IMPLEMENTATION_CLASS_NAME = platformInfoCollectClass;
        commonLogger.info(String.format("Set Platform Info collector Implementation Class from [%s] as [%s]","Method setPlatformInfoCollectClass",platformInfoCollectClass));

    }

    /**
     * Same guard-then-validate order as setPlatformInfoCollectClass, with tp_class_flg as the
     * property-file flag and TrustPoolInterface as the type the class must implement.
     */
    @Override
    public void setTPImplClass(String tpImplClass) throws CallHomeException {
        // need to check whether TP impl class already set by property file .
        if(GCHCoreUtil.isConfigPropertyFlgSet(Constants.config_property_set_flag_enum.tp_class_flg)){
            String errMsg = String.format("The item [%s] have been set from [%s]",Constants.TRUST_POOL_IMPLEMENTATION_KEY,Constants.CALL_HOME_PROPERTY_FILE);
            commonLogger.error(errMsg);
            throw (new CallHomeException(errMsg));
        }
        //valid : 1.str non_empty ?  2.is class or not ?  3.custom class impl TrustPoolInterface or not ?
        GCHCoreUtil.handleValidationResult("Set TrustPool Implementation Class",
                ValidationUtil.validateClassName(tpImplClass, TrustPoolInterface.class));
        // A static field, so the new class name is seen by all code that reads it afterward, in
        // any CallHome instance.
        Constants.TRUST_POOL_IMPLEMENTATION_CLASS_NAME = tpImplClass;
        commonLogger.info(String.format("Set TrustPool Implementation Class from [%s] as [%s]","Method setTPImplClass",tpImplClass));
    }


    /**
     * Same guard-then-validate order, but validateFilePath checks the path instead of a class name
     * before the static Constants field is replaced.
     */
    @Override
    public void setDefaultCAFilePath(String defaultCaFilePath) throws CallHomeException {
        // check whether set by property config file
        if(GCHCoreUtil.isConfigPropertyFlgSet(Constants.config_property_set_flag_enum.defautl_ca_file_flg)) {
            String errMsg = String.format("The item [%s] have been set from [%s]",Constants.DEFAULT_CA_FILE_PATH_KEY,Constants.CALL_HOME_PROPERTY_FILE);
            commonLogger.error(errMsg);
            throw (new CallHomeException(errMsg));
        }
        // validate the file path
        GCHCoreUtil.handleValidationResult("Set Default Cert File Path",
                ValidationUtil.validateFilePath(defaultCaFilePath));
        Constants.DEFAULT_CA_FILE_PATH = defaultCaFilePath;
        commonLogger.info(String.format("Set Default Cert File Path from [%s] as [%s]","Method setDefaultCAFilePath",defaultCaFilePath));
    }


    /**
     * Stores host, port, user name and password for HTTP through CallHomeAgent; as with
     * turnOnHttpProxy, only an exception signals failure.
     */
    @Override
    public boolean turnOnHttpProxyWithAuth(String httpProxyHost, String httpProxyPort, String authName, String authPwd) throws CallHomeException {
        CallHomeAgent.getInstance().turnOnHttpProxyWithAuth(httpProxyHost,httpProxyPort,authName,authPwd);
        return true;
    }

    @Override
    public String getHttpProxyAuthName() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttp_proxyAuthName();
    }

    /**
     * Returns the stored password exactly as the global config holds it.
     */
    @Override
    public String getHttpProxyAuthPwd() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttp_proxyAuthPwd();
    }

    /**
     * HTTPS counterpart of turnOnHttpProxyWithAuth with the same failure rule.
     */
    @Override
    public boolean turnOnHttpsProxyWithAuth(String httpsProxyHost, String httpsProxyPort, String authName, String authPwd) throws CallHomeException {
        CallHomeAgent.getInstance().turnOnHttpsProxyWithAuth(httpsProxyHost,httpsProxyPort,authName,authPwd);
        return true;
    }

    @Override
    public String getHttpsProxyAuthName() {
        return  GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttps_proxyAuthName();
    }

    @Override
    public String getHttpsProxyAuthPwd() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().getHttps_proxyAuthPwd();
    }

    /**
     * HTTP is set before HTTPS. If the HTTPS call throws, the two protocols are left with
     * different settings, and the getAll* checks then report that as a CallHomeException.
     */
    @Override
    public void turnOnAllProxyWithAuth(String proxyHost, String proxyPort, String authName, String authPwd) throws CallHomeException {
        turnOnHttpProxyWithAuth(proxyHost,proxyPort,authName,authPwd);
        turnOnHttpsProxyWithAuth(proxyHost,proxyPort,authName,authPwd);
        return ;
    }


    /**
     * Uses the same full match of flag, host, port and authentication as getAllProxyHost; when
     * everything agrees, the HTTP user name stands for both.
     */
    @Override
    public String getAllProxyAuthName() throws CallHomeException {
        // isDiffHttpHttpsProxy will throw error only if have set http/https different value
        if(isDiffHttpHttpsProxy() || isDiffHttpHttpsProxyAuth()){
            return "";
        }
        return getHttpProxyAuthName();
    }

    /**
     * Same matching rule; when everything agrees, the HTTP password stands for both.
     */
    @Override
    public String getAllProxyAuthPwd() throws CallHomeException {
        // isDiffHttpHttpsProxy will throw error only if have set http/https different value
        if(isDiffHttpHttpsProxy() || isDiffHttpHttpsProxyAuth()){
            return "";
        }
        return getHttpProxyAuthPwd();
    }


    /**
     * Reads the stored HTTP authentication flag, the value isDiffHttpHttpsProxyAuth compares with
     * the HTTPS flag.
     */
    @Override
    public boolean isHttpProxyAuthOn() {
        return  GlobalConfigHandler.getInstance().getGlobalConfigInfo().isHttpProxyAuthFlg();
    }

    @Override
    public boolean isHttpsProxyAuthOn() {
        return GlobalConfigHandler.getInstance().getGlobalConfigInfo().isHttpsProxyAuthFlg();
    }

    /**
     * When both protocols agree on proxy and authentication, the HTTP authentication flag stands
     * for both, so true means both proxies use the same credentials.
     */
    @Override
    public boolean isAllProxyAuthOn() throws CallHomeException {
        // isDiffHttpHttpsProxy will throw error only if have set http/https different value
        if(isDiffHttpHttpsProxy() || isDiffHttpHttpsProxyAuth()){
            return false;
        }
        return isHttpProxyAuthOn();
    }

    /**
     * Passes the flag to the trust pool implementation; unlike importPrivateCerts, no HTTPS
     * transport reset follows the change.
     */
    @Override
    public void setNonProdSSLCertImportFlg(boolean enableFlg) throws CallHomeException {
        TrustPoolFactory.getInstance().setNonProdSSLCertImportFlg(enableFlg);
    }

    @Override
    public boolean getNonProdSSLCertImportFlg() throws CallHomeException {
        return TrustPoolFactory.getInstance().getNonProdSSLCertImportFlg();
    }
}
