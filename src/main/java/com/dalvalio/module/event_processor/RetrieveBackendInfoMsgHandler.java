/*
 * Fetches backend information for a Call Home profile over HTTP, with or without a user ID and an
 * encoded password. retrieveBackendInfo picks the named profile or the default TAC profile and
 * chooses either a status request or a details request. retrieveBackendStatus then builds the
 * message from the properties that createPropertyMgr collects. It posts the message to each
 * profile URL in turn until one answers, and parses the reply. Backend-info statistics for the
 * profile are updated when the request is queued and again when it succeeds or fails.
 */
package com.dalvalio.module.event_processor;

import com.dalvalio.constant.CallHomeConst;
import com.dalvalio.constant.Constants;
import com.dalvalio.entity.SystemInfoEntity;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.interfaces.PDInfoCollectorInterface;
import com.dalvalio.module.config_manager.GlobalConfigHandler;
import com.dalvalio.module.config_manager.GlobalConfigInfo;
import com.dalvalio.module.config_manager.ProfileConfigInfo;
import com.dalvalio.module.config_manager.ProfileManager;
import com.dalvalio.module.data.statistics.StatisticsMgr;
import com.dalvalio.module.message_processor.BackendInfoMessage;
import com.dalvalio.module.message_processor.MessageFactory;
import com.dalvalio.module.transport.TransportFactory;
import com.dalvalio.module.transport.http.HttpTransport;
import com.dalvalio.plugin.platform_info_collector.PDInfoCollectorFactory;
import com.dalvalio.service.entity.BackendInfo;
import com.dalvalio.service.entity.StatisticEntity;
import com.dalvalio.util.GCHCoreUtil;
import com.dalvalio.util.GCHErrorString;
import com.dalvalio.util.PDConstants;
import com.dalvalio.util.PropertyMgr;
import com.dalvalio.util.ValidationUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetrieveBackendInfoMsgHandler {

	/**
	 * Uses the same send_client_msg_log logger name as SendClientMsgHandler, so both handlers
	 * write to one log.
	 */
	private static Logger send_client_msg_logger = LoggerFactory.getLogger("send_client_msg_log");
	private static RetrieveBackendInfoMsgHandler instance = null ;
	
	private RetrieveBackendInfoMsgHandler(){};
	
	/**
	 * Every getInstance call takes this lock, so concurrent first calls still end up sharing a
	 * single instance.
	 */
	private static Object lockObj = new Object();
	public static RetrieveBackendInfoMsgHandler getInstance()
	{
		synchronized(lockObj){
	    if (instance==null) {
	    	instance = new RetrieveBackendInfoMsgHandler();
	    }
		}
	    return instance;
	}
	
	/**
	 * Returns the parsed backend info, or throws CallHomeException when the profile is missing or
	 * a later step fails. An empty profile name selects the default TAC profile. A non-blank ccoid
	 * makes a details request that carries the encoded password; a null or blank ccoid makes a
	 * status request with no credentials.
	 */
	public BackendInfo retrieveBackendInfo(String profileName, String ccoid, String password) throws CallHomeException{
		
		send_client_msg_logger.info("Begin to retrieveBackedInfo");
		String encryptPasswd = null ;
		String msgType = PDConstants.CH_REG_MSG_TYPE;
		String subMsgType = null ;
		ProfileConfigInfo profileInfo = null ;
		BackendInfo responseData = null ;
		
		if(!StringUtils.isEmpty(profileName)){
			send_client_msg_logger.info("retrieveBackedInfo with profile:"+profileName);
			profileInfo =  ProfileManager.getInstance().getProfile(profileName);
		}
		else{
			send_client_msg_logger.info("retrieveBackedInfo with default tac profile");
			profileInfo =  ProfileManager.getInstance().getDefaultTacProfile();
		}
		
		
		if(null == profileInfo){
			String errMsg = GCHErrorString.getErrorString(Constants.call_home_return_type.CH_RET_PROFILE_NOT_FOUND);
			send_client_msg_logger.error(errMsg);
			throw new CallHomeException(errMsg);
		}
		
		// A whitespace-only ID counts as absent, so "  " gives a status request and encryptPasswd
		// stays null.
		if( null != ccoid  && !StringUtils.isEmpty(ccoid.trim()))   {
			subMsgType = PDConstants.CH_REG_MSG_SUBTYPE_DETAILS;
			encryptPasswd = encryptPassword(password, ccoid);
			send_client_msg_logger.info("retrieveBackedInfo for details");
		}
		else{
			subMsgType = PDConstants.CH_REG_MSG_SUBTYPE_STATUS;
			send_client_msg_logger.info("retrieveBackedInfo for status");
		}
		
		responseData = retrieveBackendStatus(profileInfo,ccoid, encryptPasswd, msgType, subMsgType);
		
		send_client_msg_logger.info("Finish retrieveBackedInfo");
		return responseData;
	}
	
	/**
	 * The key depends on the ccoid, so the same password encodes differently for different users.
	 * For characters below 0x100 the result has two hex digits per password character.
	 */
	private String encryptPassword(String password, String ccoid){
		//encryption key = MD5 of a fixed salt followed by the ccoid
		String combinedStr = "<ENCRYPTION_SALT>" + ccoid;
		String md5Str = generateHash(combinedStr);
		return generateXORStr(password,md5Str);
	}
	
   
   // XORs the low and high nibble of each password char with successive hex digits of the key
   private String generateXORStr(String password, String md5Str){
	   
	   char[] md5Arr = md5Str.toCharArray();
	   char[] passwordArr = password.toCharArray();
	   char md5Digit;
	   boolean doLowXor = true;
	   int encryptedCh = 0 ;
	   StringBuilder encryptedPassword = new StringBuilder();
	   
	   // Each password character takes two loop steps: an even i uses its low nibble and an odd i
	   // uses its high nibble, each against key digit i. Example: 'A' (0x41) against key digits
	   // "9f" gives 1^9=8 and then 4^15=11, so "8b" is appended.
	   for(int i =0; i<=2*passwordArr.length-1; i++){
		   // Key indexes past 31 run beyond the 32-digit MD5 string and read as '0', so the
		   // nibbles at those positions are written unchanged.
		   if(i>(md5Arr.length -1)){
			   md5Digit = '0';		
		   }
		   else{
			   md5Digit = md5Arr[i];
		   }
		   if(doLowXor){
			   encryptedCh = charToHex(md5Digit)^(passwordArr[i/2] & 0x0F);  
		   }else{
			   encryptedCh = charToHex(md5Digit)^(passwordArr[i/2] >> 4 );
		   }
		   
		   doLowXor = !doLowXor;
		   
		   encryptedPassword.append(Integer.toHexString(encryptedCh));
	   }
	   
	   return encryptedPassword.toString();
}

  /**
   * Maps a lowercase hex digit to its value 0-15; generateHash produces lowercase digits because
   * Integer.toHexString emits lowercase.
   */
  private byte charToHex(char c){
		  return (byte)("0123456789abcdef").indexOf(c);
  }
  
  
  /**
   * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex digits. If no MD5
   * provider exists, the error is only logged and null is returned.
   */
  private String generateHash(String str){
	   String resultStr = null; 
	   MessageDigest md5;
	try {
		md5 = MessageDigest.getInstance("MD5");
		byte []bytes = md5.digest(str.getBytes());
		StringBuilder sb = new StringBuilder();
		int bt = 0;
		for (byte b : bytes) {     
	           // Masking turns the signed byte into 0-255, and values under 16 get a leading zero
	           // so every byte becomes exactly two digits. For example, byte 10 gives "0a" and
	           // byte -1 gives "ff".
	           bt = (b & 0xff);
	           if (bt < 16) {     
	               sb.append(0);     
	           }     
	           sb.append(Integer.toHexString(bt));     
	      }    
		resultStr = sb.toString();
	} catch (NoSuchAlgorithmException e) {
		send_client_msg_logger.error("Failed to encrypt the string: " + e.getMessage());
	}
	   
	send_client_msg_logger.info("MD5 String generated");
	return resultStr;
   }
  
  
  /**
   * Prints the encoded form of a sample password for a sample user ID, calling the private
   * constructor directly rather than getInstance.
   */
  public static void main(String []args){
	  RetrieveBackendInfoMsgHandler handler = new RetrieveBackendInfoMsgHandler();
	  String encryptedPassword = handler.encryptPassword("<PASSWORD>","sampleuser");
	  System.out.println(encryptedPassword);
  }

	/**
	 * INQUEUE is counted once the message and its config are ready. Failures in building, creating
	 * the transport, sending to all URLs or processing the reply each count FAILED before
	 * throwing. SUCCESS is counted only after the reply has been processed.
	 */
	private BackendInfo retrieveBackendStatus(ProfileConfigInfo profile, String ccoid, String password, String msgType, String subType) throws CallHomeException {
		String result = null;
		CallHomeConst.MessageType type = GCHCoreUtil.getMessageType(msgType, subType);

		StatisticEntity conditionEntry = new StatisticEntity();
		conditionEntry.setType(msgType);
		conditionEntry.setSubtype(subType);
		conditionEntry.setSubscribe_type(0);
		// http transport
		conditionEntry.setTransportMethod(2);
		BackendInfoMessage baseMsg = null;
		try {
			send_client_msg_logger.info("Create msg template info for Retrieve backend Response info");
			// The cast relies on this type and subtype mapping to a BackendInfoMessage; a factory
			// failure is rethrown with a fixed message.
			baseMsg = (BackendInfoMessage) MessageFactory.create(type);
		} catch (CallHomeException e) {
			String errMsg = "Create retrieveBackendStatus Message Template Failed!";
			send_client_msg_logger.error(errMsg, e);
			throw new CallHomeException(errMsg);
		}
		// The same property set configures both the message and, further down, the HTTP transport.
		PropertyMgr propMgr = createPropertyMgr();
		
		baseMsg.setConfig(propMgr);

		// Only details requests carry credentials; a status request sets neither the ccoid nor the
		// password on the message.
		if (PDConstants.CH_REG_MSG_SUBTYPE_DETAILS.equals(subType)) {	
			baseMsg.setRequestData("CallHome_CustomerData_CCOID", ccoid);
			baseMsg.setRequestData("Attachment_Data" ,password);
		}

		StatisticsMgr.updateBackendInfoStatistics(conditionEntry, profile, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_INQUEUE, 1);

		String requestMsg = null;
		HttpTransport httpTransport = null ;
		try {
			requestMsg = baseMsg.buildRequestMessage();
			// a details request carries the user ID and the encrypted password, so it stays out of
			// the log
			send_client_msg_logger.info("Retrieve backend request message is :\n" + (PDConstants.CH_REG_MSG_SUBTYPE_DETAILS.equals(subType) ? "(details request, not logged)" : requestMsg));
		} catch (Exception e) {
			String errMsg = "Build Retrieving Backend Info Message Failed!";
			send_client_msg_logger.error(errMsg, e);
			StatisticsMgr.updateBackendInfoStatistics(conditionEntry, profile, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_FAILED, 1);
			throw new CallHomeException(errMsg);
		}
		
		
	    try{
		     httpTransport = (HttpTransport) TransportFactory.create(
			 CallHomeConst.TransportType.HTTP, propMgr);
	       }
	   catch (Exception e) {
		  send_client_msg_logger.error("exception", e);
		  StatisticsMgr.updateBackendInfoStatistics(conditionEntry, profile, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_FAILED, 1);
		  throw new CallHomeException("Fail to create http transport");
       }
		
		List<String> httpURLList = profile.getHttpURLList();
		
		if(httpURLList == null || httpURLList.size() == 0) {
			String errMsg = "There is no http destination URL in profile :" + profile;
			send_client_msg_logger.error(errMsg);
			throw new CallHomeException(errMsg);
		}
		
		
		boolean succFlg = false;
		String tmpHttpUrl = null;
		String errorStr = null;
		
		//disable transport layer immediate retry...
		httpTransport.setConnectRefusedRetryCount(0);
		// URLs are tried in list order, and the first successful send ends the loop. errorStr
		// keeps only the last failure's message, which is appended to the exception if every URL
		// fails. For example, if the first of two URLs fails, the second URL's reply becomes
		// result.
		for(String tmpUrl : httpURLList) {
			tmpHttpUrl = tmpUrl;
			httpTransport.setUrlStr(tmpHttpUrl);
			String msgFmt = "Retrieve backend info from [%s] : [%s]";
			try {
				result = httpTransport.send(requestMsg);
				send_client_msg_logger.info(String.format(msgFmt, tmpHttpUrl, result));
				succFlg = true;
				break;
			} catch (Exception e) {
				send_client_msg_logger.error("exception", e);
				errorStr = e.getMessage();
				send_client_msg_logger.error(String.format(msgFmt, tmpHttpUrl, "fail:" +e.getMessage()));
			}
		}
		if(!succFlg) {
			StatisticsMgr.updateBackendInfoStatistics(conditionEntry, profile,
					StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_FAILED, 1);
			throw new CallHomeException("Cannot send out Message for retrieving backend info." + errorStr);
		}
		
		try {
			send_client_msg_logger.info("Process the Retrieve backend Response info");
			// A CallHomeException from processing is counted as FAILED and rethrown as it is,
			// whereas earlier steps wrap their errors in new exceptions.
			baseMsg.processResponseMessage(result);
		} catch (CallHomeException e) {
			send_client_msg_logger.error("exception", e);
			StatisticsMgr.updateBackendInfoStatistics(conditionEntry, profile, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_FAILED, 1);
			throw e;
		}
		
		StatisticsMgr.updateBackendInfoStatistics(conditionEntry, profile, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_SUCCESS, 1);
		
		return baseMsg.getBackendInfo();
	}
	


    /**
     * Gathers the sender identity. The contact email fills both contact keys, and the host name is
     * obtained according to the data-privacy setting with the blank scrub format. Platform system
     * info supplies the series, model, hardware version and serial number.
     */
    private PropertyMgr createPropertyMgr() throws CallHomeException{
  	  
  	    PDInfoCollectorInterface pdInfoClient = PDInfoCollectorFactory.getPDInfoCollector();
  	    GlobalConfigInfo globalConfigInfo = GlobalConfigHandler.getInstance()
				.getGlobalConfigInfo();
  	
		Properties props = new Properties();
		props.put("CallHome_CustomerData_SystemInfo_ContactEmail",
				globalConfigInfo.getContactEmailAddr());
		props.put("CallHome_CustomerData_SystemInfo_Contact",
				globalConfigInfo.getContactEmailAddr());

		String hostName = GCHCoreUtil.getHostName(pdInfoClient,
				globalConfigInfo.getDataPrivacy(), false, Constants.CallHomeScrubbedHostNameFmt.CH_SCRUB_FMT_BLANK);
		props.put("CallHome_CustomerData_SystemInfo_Name", StringUtils.trimToEmpty(hostName));
		SystemInfoEntity chSysInfo = pdInfoClient.getSystemInfo(new String[0]);
		ValidationUtil.checkPDSystemInfo(chSysInfo,send_client_msg_logger);
		
		props.put("CallHome_Event_Series", chSysInfo.getProductSeries());
		// The chassis model is the product ID when one is present, and otherwise the product name.
		if (StringUtils.isEmpty(chSysInfo.getProductId())) {
			props.put("CallHome_Device_Chassis_Model",chSysInfo.getProductName());
		} else {
			props.put("CallHome_Device_Chassis_Model",chSysInfo.getProductId());
		}
		props.put("CallHome_Device_Chassis_HardwareVersion",chSysInfo.getHwVersion());
		props.put("CallHome_Device_Chassis_SerialNumber",chSysInfo.getProductSerialNumber());
		props.put("CallHome_MessageDescription", "Request backend info");
		
		return new PropertyMgr(props);
	}
    
}
