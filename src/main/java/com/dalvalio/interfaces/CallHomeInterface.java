package com.dalvalio.interfaces;

import com.dalvalio.constant.CallHomeDataPrivacyLevel;
import com.dalvalio.entity.CallHomeMessageFormat;
import com.dalvalio.entity.PublishEventInfo;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.service.entity.BackendInfo;
import com.dalvalio.service.entity.MailServerInfo;
import com.dalvalio.service.entity.RegisterEventInfo;
import com.dalvalio.service.entity.ResultEntity;
import com.dalvalio.service.entity.StatisticEntity;

import java.util.List;

public interface CallHomeInterface {

	/* initialize CallHome service */
	boolean initCallHomeService() throws CallHomeException; 
	
	/* Turn on CallHome service */
	boolean turnOnCallHomeService() throws CallHomeException;

	/* shutdown GCH service */
	boolean shutdownGCHService() throws CallHomeException; 
	
	/* close GCH service */
	ResultEntity closeGCHService(); 
	
	/* Set service status */
	boolean setServiceStatus(boolean status) throws CallHomeException; 
	
	/* get service status flag */
	boolean getServiceStatus();
	
	/* set platform information collection class path */
	void setPlatformInfoCollectClass(String className) throws CallHomeException; 
	
	/* set third party implementation classpath */
	void setTPImplClass(String className) throws CallHomeException; 
	
	/* set default CA file path */
	void setDefaultCAFilePath(String filePath) throws CallHomeException; 
	
	/* Set contact email address */
	void setContactEmail(String email) throws CallHomeException; 
	
	/* Get contact email address */
	String getContactEmail(); 
	
	/* Set from email address */
	void setFromAddr(String fromAddr) throws CallHomeException; 
	
	/* Get from email address */
	String getFromAddr(); 
	
	/* Set reply to email address */
	void setReplyToAddr(String replyToAddr) throws CallHomeException; 

	/* Get reply to email address */
	String getReplyToAddr(); 

	/* Set phone number */
	boolean setPhoneNumber(String phoneNumber) throws CallHomeException; 
	
	/* Get phone number */
	String getPhoneNumber(); 
	
	/* Set street address */
	boolean setStreetAddr(String streetAddr) throws CallHomeException; 
	
	/* Get street address */
	String getStreetAddr(); 
	
	/* Sets Customer Id */
	boolean setCustomerId(String customerId) throws CallHomeException; 
	
	/* Gets Customer Id */
	String getCustomerId(); 
	
	/* Set contract Id */
	boolean setContractId(String contractId) throws CallHomeException; 
	
	/* Gets contract Id */
	String getContractId(); 
	
	/* Set Site Id */
	boolean setSiteId(String siteId) throws CallHomeException; 
	
	/* Gets site Id */
	String getSiteId(); 
	
	/* Set rate limit number */
	boolean setRateLimit(int rateLimit) throws CallHomeException; 
	
	/* Gets rate limit number */
	int getRateLimit();
	
	/* sets http/https connect read timeout */
	boolean setConnectReadTimeOut(String connectReadTimeOut) throws CallHomeException; 
	
	/* gets http/https connect read timeout */
	int getConnectReadTimeOut();
	
	/* sets http/https connect timeout */
	boolean setConnectTimeOut(String connectTimeOut) throws CallHomeException; 
	
	/* gets http/https connect timeout */
	int getConnectTimeOut();
	
	/* sets http/https connect refused retry count */
	boolean setConnectRefusedRetryCount(String count) throws CallHomeException;
	
	/* gets http/https connect refused retry count */
	int getConnectRefusedRetryCount();
	
	/* sets http/https connection refused retry wait time */
	boolean setConnectRefusedRetryWaitTime(String waitTime) throws CallHomeException;
	
	/* gets http/https connection refused retry wait time */
	int getConnectRefusedRetryWaitTime();
	
	/* Turn on http proxy with host,port. If auth is needed, turnOnHttpProxyWithAuth should be used. */
	@Deprecated
	boolean turnOnHttpProxy(String host, String port) throws CallHomeException; 
	
	/* Set proxy with authentication */
	boolean turnOnHttpProxyWithAuth(String host, String port, String userName, String password) throws CallHomeException; 

	/* checks HTTP proxy turned on */
	boolean isHttpProxyTurnOn();

	/* checks HTTP proxy auth turned on */
	boolean isHttpProxyAuthOn();

	/* turn off http proxy */
	boolean turnOffHttpProxy(); 
	
	/* Gets HTTP proxy host */
	String getHttpProxyHost(); 
	
	/* Gets HTTP proxy port */
	String getHttpProxyPort(); 
	
	/* Gets HTTP proxy auth. name */
	String getHttpProxyAuthName();
	
	/* Gets HTTP proxy auth. password */
	String getHttpProxyAuthPwd();

	
	/* Turn on https proxy */
	@Deprecated
	boolean turnOnHttpsProxy(String host, String port) throws CallHomeException; 
	
	/* Turn on https proxy with auth */
	boolean turnOnHttpsProxyWithAuth(String host, String port, String userName, String password) throws CallHomeException; 
	
	/* Turn off https proxy */
	boolean turnOffHttpsProxy(); 
	
	/* checks HTTPS proxy is turned on */
	boolean isHttpsProxyTurnOn(); 
	
	/* checks HTTPS proxy auth is turned on */
	boolean isHttpsProxyAuthOn(); 
	
	/* Gets https proxy host */
	String getHttpsProxyHost(); 
	
	/* Gets https proxy port */
	String getHttpsProxyPort(); 
	
	/* Gets https proxy auth. name */
	String getHttpsProxyAuthName(); 
	
	/* Gets https proxy auth. password */
	String getHttpsProxyAuthPwd(); 
	
	/* Turn on all proxy(https http) */
	@Deprecated
	void turnOnAllProxy(String host, String port) throws CallHomeException; 
	
	/* Turn on all proxy(https http) with auth */
	void turnOnAllProxyWithAuth(String host, String port, String userName, String password) throws CallHomeException; 
	
	/* Turn off all proxy(http https) */
	void turnOffAllProxy(); 
	
	/* Gets all proxy host */
	String getAllProxyHost() throws CallHomeException; 
	
	/* Gets all proxy port */
	String getAllProxyPort() throws CallHomeException; 
	
	/* Gets all proxy auth. name */
	String getAllProxyAuthName() throws CallHomeException; 
	
	/* Gets all proxy auth. password */
	String getAllProxyAuthPwd() throws CallHomeException;

	/* checks proxy is turned on */
	boolean isAllProxyTurnOn() throws CallHomeException; 
	
	/* checks auth. for proxy is turned on */
	boolean isAllProxyAuthOn() throws CallHomeException; 
	
	/* Reset all config values to its default */
	boolean chSetDefaultAllConfig() throws CallHomeException; 
	
	/* set Trustpool CA path */
	void setTrustpoolCAPath(String path) throws CallHomeException; 
	
	/* Gets trustpool CA path */
	String getTrustpoolCAPath() throws CallHomeException; 
	
	/* Turn on Trustpool auto download */
	void turnOnTrustpoolAutoDownload(boolean bTrustpoolDownload) throws CallHomeException; 
	
	/* Checks trustpool auto download */
	boolean getTrustpoolAutoDownloadFlg() throws CallHomeException; 
	
	/* Import private certificates*/
	void importPrivateCerts(String fileName) throws CallHomeException;
	
	/*  Remove certificate by given filename */
	void removePrivateCerts(String fileName) throws CallHomeException;
	
	/* Sets NonProd SSL certification import flag  */
	void setNonProdSSLCertImportFlg(boolean status) throws CallHomeException;
	
	/* Gets NonProd SSL certification import flag  */
	boolean getNonProdSSLCertImportFlg() throws CallHomeException; 
	
	/* sets data privacy level */
	boolean setDataPrivacy(CallHomeDataPrivacyLevel level, boolean setOrRmFlg); 
	
	/* gets data privacy level */
	CallHomeDataPrivacyLevel getDataPrivacy(); 
	
	/* Save GCH  config info in the given file path  */
	boolean saveGCHConfigInfo(String filePath) throws CallHomeException; 
	
	/* Loads GCH config info given  file path  */
	boolean loadGCHConfigInfo(String filePath) throws CallHomeException; 

	/* adds email server info */
	void addEmailServer(String host, int port) throws CallHomeException; 
	
	/* gets list of email server info */
	List<MailServerInfo>  getEmailServerList() throws CallHomeException; 
	
	/* removes email server */
	void removeEmailServer(String mailServer) throws CallHomeException;
	
	/* sets event throttling */
	void setEventThrottling(boolean status) throws CallHomeException; 
	
	/* gets event throttling info */
	boolean getEventThrottling() throws CallHomeException; 
	
	/* Sets default servicestatus */
	void setDefaultServiceStatus() throws CallHomeException; 
	
	/* sets default contact email address */
	void setDefaultContactEmail() throws CallHomeException; 
	
	/* sets default from address */
	void setDefaultFromAddr() throws CallHomeException; 
	
	/* sets default reply to address */
	void setDefaultReplyToAddr() throws CallHomeException; 
	
	/* sets default phone number */
	void setDefaultPhoneNumber() throws CallHomeException; 
	
	/* sets default street address */
	void setDefaultStreetAddr() throws CallHomeException; 
	
	/* sets default customer Id */
	void setDefaultCustomerId() throws CallHomeException; 

	/* sets default contract Id */
	void setDefaultContractId() throws CallHomeException; 

	/* sets default site Id */
	void setDefaultSiteId() throws CallHomeException; 
	
	/* sets default rate limit  */
	void setDefaultRateLimit() throws CallHomeException; 
	
	/* sets default mail servers */
	void setDefaultMailServers() throws CallHomeException; 

	/* sets default data privacy level */
	void setDefaultDataPrivacyLevel() throws CallHomeException;
	
// Request Handling Module Interfaces
	/* gets source profile name */
	String getSLProfileName() throws CallHomeException; 
	
	/* adds profile to request handling */
	boolean addProfile(String profileName) throws CallHomeException; 
	
	/* removes profile from  request handling */
	boolean rmProfile(String profileName) throws CallHomeException; 
	
	/* renames profile */
	boolean renameProfile(String oldProfile, String newProfile) throws CallHomeException;
	
	/* copy a profile */
	boolean copyProfile(String profileName, String copyName) throws CallHomeException; 

	/* gets profile names */
	List<String> getProfileNames() throws CallHomeException;
	
	/* sets default TAC profile subscribed event list */
	boolean setDefaultTacProfileSubscribeEventList(List<RegisterEventInfo> subscribeEventList) throws CallHomeException; 
	
	/* gets TAC profile name */
	String getDefaultTacProfileName(); 

	/* sets profile status */
	boolean setProfileStatus(String profileName, boolean status) throws CallHomeException; 
	
	/* Gets profile status */
	boolean getProfileStatus(String profileName) throws CallHomeException; 
	
	/* checks 'profileName' is TAC profile */
	boolean isProfileTAC(String profileName) throws CallHomeException; 
	
	/* set profile to anonymous */
	boolean setProfileAnonymous(String profileName, boolean status) throws CallHomeException; 
	
	/* check profile is anonymous */
	boolean getProfileAnonymous(String profileName) throws CallHomeException;
	
	/* set profile link mode  message format */
	boolean setProfileMsgFormat(String profileName, CallHomeMessageFormat fmt) throws CallHomeException;
	
	/* gets profile link mode message format */
	CallHomeMessageFormat getProfileMsgFormat(String profileName) throws CallHomeException;
	
	/* sets profile message size limit */
	boolean setProfileMsgSizeLimit(String profileName, int sizeLimit) throws CallHomeException;
	
	/* gets the profile message size limit */
	int getProfileMsgSizeLimit(String profileName) throws CallHomeException;
	
	/* sets profile link mode http */
	boolean setProfileHttpTransFlg(String profileName, boolean status) throws CallHomeException;
	
	/* gets profile link mode http flag */
	boolean getProfileHttpTransFlg(String profileName) throws CallHomeException; 
	
	/* adds profile http address */
	boolean addProfileHttpAddr(String profileName, String httpAddr) throws CallHomeException; 
	
	/* removes profile http address */
	boolean removeProfileHttpAddr(String profileName, String httpAddr) throws CallHomeException;
	
	/* resets profile http address */
	boolean resetProfileHttpAddr(String profileName, String httpAddr) throws CallHomeException;
	
	/* gets profile http addresses */
	List<String> getProfileHttpAddrs(String profileName) throws CallHomeException; 
	
	/* sets subscribe alert group */
	boolean setProfileSubEvent(String profileName,RegisterEventInfo registerEvent,boolean setOrRmFlg) throws CallHomeException; 
	
	/* gets subscribe alert group */
	List<RegisterEventInfo> getProfileSubEventList(String profileName) throws CallHomeException; 
	
	/* publish/Send events */
	boolean ch_em_publish_event(PublishEventInfo publishInfo); 
	
	/* publish cron pulse */
	boolean ch_em_publish_cron_pulse(String eid); 

	/* sendClientMsg*/
	ResultEntity chSendClientMsg(String type, String subtype, String clientData) throws CallHomeException;
	
	// Volume Shifting module
	/*profile message detination address */
	void addProfileEmailDestination(String profileName, String emailAddress) throws CallHomeException; 
	
	/*remove profile message detination address */
	void removeProfileEmailDestination(String profileName, String emailAddress) throws CallHomeException; 
	
	/*sets profile transport flag*/
	void setProfileEmailTransportFlag(String profileName, boolean status) throws CallHomeException; 
	
	/* Get profile transport flag. */
	boolean getProfileEmailTransportFlag(String profileName) throws CallHomeException;

	/* Get profile message detination address list */
	List<String> getProfileEmailDestinations(String profileName) throws CallHomeException; 
	
	// On-demand module
	/* ondemand/test profile */
	void ondemandSendEventMsg(String eventType,String eventSubType,String profileName) throws CallHomeException; 
	
	/**
	 * Sends testMsg as a test message for the named profile; an empty testMsg sends a default
	 * text.
	 */
	void ondemandTestProfile(String testMsg,String profileName) throws CallHomeException; 
	
	// Report handling module.
	/*Set profile report data flag*/
	void setProfileReportData(String profileName, int reportData, boolean setOrNo) throws CallHomeException; 
	
	/* Get profile report data bitmap */
	int getProfileReportData(String profileName) throws CallHomeException;
	
// backend

	/* get status of backend server */
	BackendInfo retrieveBackendStatus(String profileName,String ccoid,String password) throws CallHomeException;
	
	/* sets default profile */
	void setDefaultProfile(String profileName) throws CallHomeException;
	
	/* sets defaulf profile status */
	void setDefaultProfileStatus(String profileName) throws CallHomeException; 
	
	/* sets default profile anonymous mode */
	void setDefaultProfileAnonymous(String profileName) throws CallHomeException; 
	
	/* sets default profile report data */
	void setDefaultProfileReportData(String profileName) throws CallHomeException; 
	
	/* sets default profile message format */
	void setDefaultProfileMsgFormat(String profileName) throws CallHomeException; 
	
	/* sets default profile message size limit */
	void setDefaultProfileMsgSizeLimit(String profileName) throws CallHomeException; 
	
	/* sets default profile transport method */
	void setDefaultProfileTransportMethod(String profileName) throws CallHomeException; 
	
	/* sets default address */
	void setDefaultProfileAddr(String profileName) throws CallHomeException; 
	
	/* resets default subscribe event ID list */
	void setDefaultProfileSubscribeEvent(String profileName) throws CallHomeException;
	
	/* sets source profile config to specified profile */
	void setProfileToSLProfile(String profileName) throws CallHomeException;
// statistical information

	/* gets statistical global Data */
	List<StatisticEntity> getGlobalStatisData();
	
	/* gets statistical data for profile */
	List<StatisticEntity> getProfileStatisData(String profileName) throws CallHomeException; 
	
	/* gets Source profile Statistical Data */
	List<StatisticEntity> getSLStatisData();
	
	/* resets the statistical data. */
	void clearGCHStatisticsData() throws CallHomeException; 
	
	/* clears source profile statistical data */
	void clearSLStatisticsData() throws CallHomeException; 
	
}
