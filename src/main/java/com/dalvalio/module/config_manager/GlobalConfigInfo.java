/*
 * Holds one global call-home configuration as a single JAXB-bound bean. It covers contract and
 * contact identity, sender addresses, the data privacy level, rate limiting, connection timeouts
 * and retries, HTTP and HTTPS proxy settings, and certificate-handling flags. Most fields are
 * plain get/set pairs, and an XML copy carries every field except the two statistics lists. clone
 * builds a working copy: lists get fresh element clones, while strings and the rate-limit counter
 * stay shared with the source. toString writes a line-per-field dump that leaves out the proxy
 * credentials.
 */
package com.dalvalio.module.config_manager;

import com.dalvalio.constant.CallHomeDataPrivacyLevel;
import com.dalvalio.constant.Constants;
import com.dalvalio.service.entity.MailServerInfo;
import com.dalvalio.service.entity.StatisticEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * With FIELD access, JAXB reads and writes the fields directly rather than through the getters, so
 * element names follow the field names as spelled here; renaming a field changes the XML it reads
 * and writes.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GlobalConfigInfo implements Cloneable{
	private String contractId;
	private String customerId;
	private String contactEmailAddr;
	private String phoneNumber;
	private String streetAddress;
	/**
	 * The service starts enabled; an instance built by the no-arg constructor keeps true until
	 * setServiceEnabled(false) is called.
	 */
	private boolean serviceEnabled = true;
	private boolean eventThrottleOn;
	private String fromAddr;
	private String relplyToAddr;
	private String siteId;
	/**
	 * Starts at the NORMAL level; clone calls getValue() on this field, so it must not be null
	 * when clone runs.
	 */
	private CallHomeDataPrivacyLevel dataPrivacy = CallHomeDataPrivacyLevel.CH_DATA_PRIVACY_LEVEL_NORMAL;
	private int rateLimt = Constants.CH_RATE_LIMIT_DEFAULT_THRESHOLD;
	/**
	 * Has no initializer, so it is null until set; clone leaves a null list as null in the copy.
	 */
	private List<MailServerInfo> mailSeverList;
	
	/**
	 * Excluded from XML by XmlTransient and starts as an empty list, so a fresh instance can be
	 * iterated without a null check.
	 */
	private @XmlTransient List<StatisticEntity> statisInfoList = new ArrayList<StatisticEntity>();
	/**
	 * Also excluded from XML and starts empty; clone copies it entry by entry, the same way as
	 * statisInfoList.
	 */
	private @XmlTransient List<StatisticEntity> slStatisList = new ArrayList<StatisticEntity>(); // Smart Licensing Statistics cache
	/**
	 * clone does not replace this field, so a clone and its source hold the same AtomicInteger,
	 * and an increment through either one is seen by both.
	 */
	private AtomicInteger rateLimitCounter = new AtomicInteger(0);
	
	//Smart Licensing
	private String slEnabledProfileName = ""; // Indication of whether SL Feature is enabled by user and name of associated profile
	//T.A.C
	private String tacProfileName;
	//SSL Encryption
	private String ssl_file_path_value = "";
	//Connection settings
	private int connectReadTimeOut = 15;
	/**
	 * Defaults are 15 for the read timeout and 300 for the connect timeout; this class applies no
	 * unit or range check.
	 */
	private int connectTimeOut = 300;
	/**
	 * Starts at the project-wide default from Constants; together with the wait time on the next
	 * line it sets how often and how far apart refused connections are retried.
	 */
	private int connectRefusedRetryCount = Constants.default_connect_refused_retry_count;
	private int connectRefusedRetryWaitTime = 5;
	//Proxy Settings
	private boolean httpProxyFlg = false;
    /**
     * Proxy host, port and credentials default to empty strings rather than null; the port is kept
     * as text, so callers must parse it.
     */
    private String http_proxyHost = "";
    private String http_proxyPort = "";
    private String http_proxyAuthName = "";
    private String http_proxyAuthPwd = "";
    private boolean  httpProxyAuthFlg = false;
    
    private boolean httpsProxyFlg = false;
    private String https_proxyHost = "";
    private String https_proxyPort = "";
    private String https_proxyAuthName = "";
    private String https_proxyAuthPwd = "";
    private boolean  httpsProxyAuthFlg = false;
    //Certificate settings
    private boolean autoAddTrustCertFlg = true;
    /**
     * Self-signed certificates are off by default, while automatic trust-adding and validity
     * checking default to on.
     */
    private boolean addSelfSignedCertFlg= false;
    private boolean checkCertValidityFlg=true;
    
    /**
     * Returns the field declared further down, which starts as an empty string rather than null.
     */
    public String getSourceInterface() {
		return sourceInterface;
	}

	public void setSourceInterface(String sourceInterface) {
		this.sourceInterface = sourceInterface;
	}

	public String getRelplyToAddr() {
		return relplyToAddr;
	}

	public void setRelplyToAddr(String relplyToAddr) {
		this.relplyToAddr = relplyToAddr;
	}

	/**
	 * Declared after its accessors, which Java allows; it is the last entry in toString.
	 */
	private String sourceInterface = "";
	
	@Override
	public String toString() {
		// Prints each field as "{name=value}" on its own line. Null fields print as "null", and
		// the lists print through their elements' own toString. The proxy auth names, passwords
		// and the two auth flags are left out.
		return "{contractId=" + contractId + "},\n"
		+ "{customerId=" + customerId + "},\n"
		+ "{contactEmailAddr=" + contactEmailAddr + "},\n"
		+ "{phoneNumber=" + phoneNumber + "},\n"
		+ "{streetAddress=" + streetAddress + "},\n"
		+ "{serviceEnabled=" + serviceEnabled + "},\n"
		+ "{eventThrottleOn=" + eventThrottleOn + "},\n"
		+ "{fromAddr=" + fromAddr + "},\n"
		+ "{relplyToAddr=" + relplyToAddr + "},\n"
		+ "{siteId=" + siteId + "},\n"
		+ "{dataPrivacy=" + dataPrivacy + "},\n"
		+ "{rateLimt=" + rateLimt + "},\n"
		+ "{mailSeverList=" + mailSeverList + "},\n"
		+ "{statisInfoList=" + statisInfoList + "},\n"
		+ "{slStatisList=" + slStatisList + "},\n"
		+ "{rateLimitCounter=" + rateLimitCounter + "},\n"
		+ "{slEnabledProfileName=" + slEnabledProfileName + "},\n"
		+ "{tacProfileName=" + tacProfileName + "},\n"
		+ "{ssl_file_path_value=" + ssl_file_path_value + "},\n"
		+ "{connectReadTimeOut=" + connectReadTimeOut + "},\n"
		+ "{connectTimeOut=" + connectTimeOut + "},\n"
		+ "{connectRefusedRetryCount=" + connectRefusedRetryCount + "},\n"
		+ "{connectRefusedRetryWaitTime=" + connectRefusedRetryWaitTime + "},\n"
		+ "{httpProxyFlg=" + httpProxyFlg + "},\n"
		+ "{http_proxyHost=" + http_proxyHost + "},\n"
		+ "{http_proxyPort=" + http_proxyPort + "},\n"
		+ "{httpsProxyFlg=" + httpsProxyFlg + "},\n"
		+ "{https_proxyHost=" + https_proxyHost + "},\n"
		+ "{https_proxyPort=" + https_proxyPort + "},\n"
		+ "{autoAddTrustCertFlg=" + autoAddTrustCertFlg + "},\n"
		+ "{addSelfSignedCertFlg=" + addSelfSignedCertFlg + "},\n"
		+ "{checkCertValidityFlg=" + checkCertValidityFlg + "},\n"
		+ "{sourceInterface=" + sourceInterface + "}";
	}

	public String getContractId() {
		return contractId;
	}

	public void setContractId(String contractId) {
		this.contractId = contractId;
	}

	public String getContactEmailAddr() {
		return contactEmailAddr;
	}

	public void setContactEmailAddr(String contactEmailAddr) {
		this.contactEmailAddr = contactEmailAddr;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public boolean isServiceEnabled() {
		return serviceEnabled;
	}

	public void setServiceEnabled(boolean serviceEnabled) {
		this.serviceEnabled = serviceEnabled;
	}

	public String getFromAddr() {
		return fromAddr;
	}

	public void setFromAddr(String fromAddr) {
		this.fromAddr = fromAddr;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public CallHomeDataPrivacyLevel getDataPrivacy() {
		return dataPrivacy;
	}

	public void setDataPrivacy(CallHomeDataPrivacyLevel dataPrivacy) {
		this.dataPrivacy = dataPrivacy;
	}

	public int getRateLimt() {
		return rateLimt;
	}

	public void setRateLimt(int rateLimt) {
		this.rateLimt = rateLimt;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it show up in this
	 * object.
	 */
	public List<MailServerInfo> getMailSeverList() {
		return mailSeverList;
	}

	public void setMailSeverList(List<MailServerInfo> mailSeverList) {
		this.mailSeverList = mailSeverList;
	}

	public List<StatisticEntity> getStatisInfoList() {
		return statisInfoList;
	}

	/**
	 * Stores the given reference as is; passing null is allowed, and clone then skips this list.
	 */
	public void setStatisInfoList(List<StatisticEntity> statisInfoList) {
		this.statisInfoList = statisInfoList;
	}

	/**
	 * Hands out the live counter, so callers that increment it change this configuration's shared
	 * count directly.
	 */
	public AtomicInteger getRateLimitCounter() {
		return rateLimitCounter;
	}

	public void setRateLimitCounter(AtomicInteger rateLimitCounter) {
		this.rateLimitCounter = rateLimitCounter;
	}

	public String getSlEnabledProfileName() {
		return slEnabledProfileName;
	}

	public void setSlEnabledProfileName(String slEnabledProfileName) {
		this.slEnabledProfileName = slEnabledProfileName;
	}

	public String getTacProfileName() {
		return tacProfileName;
	}

	public void setTacProfileName(String tacProfileName) {
		this.tacProfileName = tacProfileName;
	}

	public String getSsl_file_path_value() {
		return ssl_file_path_value;
	}

	public void setSsl_file_path_value(String ssl_file_path_value) {
		this.ssl_file_path_value = ssl_file_path_value;
	}

	public int getConnectReadTimeOut() {
		return connectReadTimeOut;
	}

	public void setConnectReadTimeOut(int connectReadTimeOut) {
		this.connectReadTimeOut = connectReadTimeOut;
	}

	public int getConnectTimeOut() {
		return connectTimeOut;
	}

	public void setConnectTimeOut(int connectTimeOut) {
		this.connectTimeOut = connectTimeOut;
	}

	public int getConnectRefusedRetryCount() {
		return connectRefusedRetryCount;
	}

	public void setConnectRefusedRetryCount(int connectRefusedRetryCount) {
		this.connectRefusedRetryCount = connectRefusedRetryCount;
	}

	public int getConnectRefusedRetryWaitTime() {
		return connectRefusedRetryWaitTime;
	}

	public void setConnectRefusedRetryWaitTime(int connectRefusedRetryWaitTime) {
		this.connectRefusedRetryWaitTime = connectRefusedRetryWaitTime;
	}

	public boolean isHttpProxyFlg() {
		return httpProxyFlg;
	}

	public void setHttpProxyFlg(boolean httpProxyFlg) {
		this.httpProxyFlg = httpProxyFlg;
	}

	public String getHttp_proxyHost() {
		return http_proxyHost;
	}

	public void setHttp_proxyHost(String http_proxyHost) {
		this.http_proxyHost = http_proxyHost;
	}

	public String getHttp_proxyPort() {
		return http_proxyPort;
	}

	public void setHttp_proxyPort(String http_proxyPort) {
		this.http_proxyPort = http_proxyPort;
	}

	public boolean isHttpsProxyFlg() {
		return httpsProxyFlg;
	}

	public void setHttpsProxyFlg(boolean httpsProxyFlg) {
		this.httpsProxyFlg = httpsProxyFlg;
	}

	public String getHttps_proxyHost() {
		return https_proxyHost;
	}

	public void setHttps_proxyHost(String https_proxyHost) {
		this.https_proxyHost = https_proxyHost;
	}

	public String getHttps_proxyPort() {
		return https_proxyPort;
	}

	public void setHttps_proxyPort(String https_proxyPort) {
		this.https_proxyPort = https_proxyPort;
	}

	public boolean isAutoAddTrustCertFlg() {
		return autoAddTrustCertFlg;
	}

	public void setAutoAddTrustCertFlg(boolean autoAddTrustCertFlg) {
		this.autoAddTrustCertFlg = autoAddTrustCertFlg;
	}

	public boolean isAddSelfSignedCertFlg() {
		return addSelfSignedCertFlg;
	}

	public void setAddSelfSignedCertFlg(boolean addSelfSignedCertFlg) {
		this.addSelfSignedCertFlg = addSelfSignedCertFlg;
	}

	public boolean isCheckCertValidityFlg() {
		return checkCertValidityFlg;
	}

	public void setCheckCertValidityFlg(boolean checkCertValidityFlg) {
		this.checkCertValidityFlg = checkCertValidityFlg;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public List<StatisticEntity> getSlStatisList() {
		return slStatisList;
	}

	public void setSlStatisList(List<StatisticEntity> slStatisList) {
		this.slStatisList = slStatisList;
	}

	public boolean isEventThrottleOn() {
		return eventThrottleOn;
	}

	public void setEventThrottleOn(boolean eventThrottleOn) {
		this.eventThrottleOn = eventThrottleOn;
	}

	@Override
	public GlobalConfigInfo clone() throws CloneNotSupportedException{
		GlobalConfigInfo newCloneObj = null;
		newCloneObj = (GlobalConfigInfo)super.clone();
		// Throws NullPointerException if dataPrivacy has been set to null, because getValue() is
		// called on it.
		newCloneObj.setDataPrivacy(CallHomeDataPrivacyLevel.findByValue(this.getDataPrivacy().getValue()));
		if(this.mailSeverList != null){
			List<MailServerInfo> newMailServerList = new ArrayList<MailServerInfo>();
			for(MailServerInfo tmpMailServerInfo : this.mailSeverList){
				// Each element is cloned one by one, so a null entry in the list would throw here.
				newMailServerList.add(tmpMailServerInfo.clone());
			}
			newCloneObj.setMailSeverList(newMailServerList);
		}
		if(this.statisInfoList != null){
			List<StatisticEntity> newStatisInfoList = new ArrayList<StatisticEntity>();
			for(StatisticEntity tmpEntity : this.statisInfoList){
				// Statistics entries are cloned the same way, so counts changed on the copy do not
				// change the source's entries.
				newStatisInfoList.add(tmpEntity.clone());
			}
			newCloneObj.setStatisInfoList(newStatisInfoList);
		}
		if(this.slStatisList != null){
			List<StatisticEntity> newSlStatisList = new ArrayList<StatisticEntity>();
			for(StatisticEntity tmpEntity : this.slStatisList){
				// Smart Licensing statistics get their own new list, so adding to the copy's list
				// leaves the source's list unchanged.
				newSlStatisList.add(tmpEntity.clone());
			}
			newCloneObj.setSlStatisList(newSlStatisList);
		}
		return newCloneObj;
	}

	public String getHttp_proxyAuthName() {
		return http_proxyAuthName;
	}

	public void setHttp_proxyAuthName(String http_proxyAuthName) {
		this.http_proxyAuthName = http_proxyAuthName;
	}

	/**
	 * Returns the stored password string unchanged; it is written to XML with the other fields but
	 * never printed by toString.
	 */
	public String getHttp_proxyAuthPwd() {
		return http_proxyAuthPwd;
	}

	public void setHttp_proxyAuthPwd(String http_proxyAuthPwd) {
		this.http_proxyAuthPwd = http_proxyAuthPwd;
	}

	public String getHttps_proxyAuthName() {
		return https_proxyAuthName;
	}

	public void setHttps_proxyAuthName(String https_proxyAuthName) {
		this.https_proxyAuthName = https_proxyAuthName;
	}

	public String getHttps_proxyAuthPwd() {
		return https_proxyAuthPwd;
	}

	public void setHttps_proxyAuthPwd(String https_proxyAuthPwd) {
		this.https_proxyAuthPwd = https_proxyAuthPwd;
	}

	/**
	 * This flag is stored apart from the name and password, and nothing in this class checks that
	 * credentials are present when it is true.
	 */
	public boolean isHttpProxyAuthFlg() {
		return httpProxyAuthFlg;
	}

	public void setHttpProxyAuthFlg(boolean httpProxyAuthFlg) {
		this.httpProxyAuthFlg = httpProxyAuthFlg;
	}

	/**
	 * Mirrors the HTTP auth flag for the HTTPS proxy; the two proxies' settings are independent of
	 * each other.
	 */
	public boolean isHttpsProxyAuthFlg() {
		return httpsProxyAuthFlg;
	}

	public void setHttpsProxyAuthFlg(boolean httpsProxyAuthFlg) {
		this.httpsProxyAuthFlg = httpsProxyAuthFlg;
	}

}
