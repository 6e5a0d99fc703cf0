/*
 * Sends client-supplied payloads to the backend, accepting only the Smart Licensing message type.
 * sendLicenseMessage wraps the payload in a message configured by createSLPropertyMgr, anonymized
 * when the Smart Licensing profile says so. It posts the message to each profile URL in turn until
 * one answers, then returns the "response" field of the parsed reply. Smart Licensing statistics
 * are updated at each stage.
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
import com.dalvalio.module.message_processor.BaseMessage;
import com.dalvalio.module.message_processor.MessageFactory;
import com.dalvalio.module.transport.TransportFactory;
import com.dalvalio.module.transport.http.HttpTransport;
import com.dalvalio.plugin.platform_info_collector.PDInfoCollectorFactory;
import com.dalvalio.service.entity.StatisticEntity;
import com.dalvalio.util.GCHCoreUtil;
import com.dalvalio.util.PDConstants;
import com.dalvalio.util.PropertyMgr;
import com.dalvalio.util.ValidationUtil;

import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendClientMsgHandler {
	
	private static Logger send_client_msg_logger = LoggerFactory.getLogger("send_client_msg_log");
	private static SendClientMsgHandler instance = null ;
	
	private SendClientMsgHandler(){};
	
	/**
	 * Every getInstance call locks on this object, so concurrent first calls still share one
	 * instance.
	 */
	private static Object lockObj = new Object();
	public static SendClientMsgHandler getInstance()
	{
		synchronized(lockObj){
	    if (instance==null) {
	    	instance = new SendClientMsgHandler();
	    }
		}
	    return instance;
	}
	
	
	
	/**
	 * Any type other than the Smart Licensing one throws CallHomeException without contacting the
	 * backend; subtype and clientData are passed through unchanged.
	 */
	public String sendClientMessage(String type, String subtype, String clientData) throws CallHomeException{
		
		String responseData = null ;
		
		if(PDConstants.CH_SL_MSG_TYPE.equals(type)){
			responseData = sendLicenseMessage(type, subtype, clientData);
		}
		else{
			throw new CallHomeException("Unsupport event message type");
		}
					
		return responseData;
		
	}
	
	
	/**
	 * INQUEUE is counted once the message is ready, FAILED is counted before each throw from
	 * building, transport creation, sending or reply processing, and SUCCESS is counted only after
	 * processing.
	 */
	private String sendLicenseMessage(String type, String subtype, String msgData) throws CallHomeException{
		String rlt = null;
		CallHomeConst.MessageType msgType = GCHCoreUtil.getMessageType(type, subtype);	    
		ProfileConfigInfo profileInfo = ProfileManager.getInstance().getSmartLicenseProfileConfigInfo();
		StatisticEntity conditionEntry = new StatisticEntity();
		conditionEntry.setType(type);
		conditionEntry.setSubtype(subtype);
		conditionEntry.setSubscribe_type(0);
		// http transport
		conditionEntry.setTransportMethod(2);
		BaseMessage baseMsg = null;
		try{
		  baseMsg = MessageFactory.create(msgType);

		}
		catch(Exception e){
			StatisticsMgr.updateSLStatistics(conditionEntry, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_INQUEUE);
			StatisticsMgr.updateSLStatistics(conditionEntry, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_DROP);
			e.printStackTrace();
			throw new CallHomeException("Create Message Template Failed!");
		}
		PropertyMgr propMgr = createSLPropertyMgr();
		// The message and the transport both receive this same PropertyMgr, and only after the
		// anonymous switch.
		if (profileInfo.isAnonymous()){
			propMgr.changePropertyMgrToAnonymous();
		}
		baseMsg.setConfig(propMgr);
		// The client payload goes into Attachment_Data as given.
		baseMsg.setRequestData("Attachment_Data",msgData);
		
		StatisticsMgr.updateSLStatistics(conditionEntry, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_INQUEUE);

		String requestMsg = null;
		try {
			requestMsg = baseMsg.buildRequestMessage();
			send_client_msg_logger.info("smart license msg is :\n" + requestMsg);

			// When the system property named by TMP_SL_MSG_XML_PATH is set, a copy of the built
			// request is written to that path; an error while writing it is counted as a build
			// failure.
			if (!StringUtils.isEmpty(System.getProperty(Constants.TMP_SL_MSG_XML_PATH))) {
				GCHCoreUtil.writeTmpFile(System.getProperty(Constants.TMP_SL_MSG_XML_PATH),requestMsg);
			}

		} catch (Exception e) {
			StatisticsMgr.updateSLStatistics(conditionEntry, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_FAILED);
			e.printStackTrace();
			throw new CallHomeException("Build Smart License Message Failed!");
		}

	    HttpTransport httpTransport;
	    try{
		     httpTransport = (HttpTransport) TransportFactory.create(
			 CallHomeConst.TransportType.HTTP, propMgr);
		}
		catch (Exception e) {
			StatisticsMgr.updateSLStatistics(conditionEntry, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_FAILED);
			e.printStackTrace();
			throw new CallHomeException("Fail create http transport");
		}
	    
	    List<String> httpURLList = profileInfo.getHttpURLList();
		boolean succFlg = false;
		String tmpHttpUrl = null;
		String errorStr = null;
		// URLs are tried in order until one send succeeds, and errorStr keeps only the last
		// failure's text for the final exception.
		for(String tmpUrl : httpURLList) {
			tmpHttpUrl = tmpUrl;
			httpTransport.setUrlStr(tmpHttpUrl);
			String msgFmt = "Send SL data to URL [%s] : [%s]";
			try {
				rlt = httpTransport.send(requestMsg);
				send_client_msg_logger.info(String.format(msgFmt, tmpHttpUrl, rlt));
				succFlg = true;
				break;
			} catch (Exception e) {
				errorStr = e.getMessage();
				send_client_msg_logger.error(String.format(msgFmt, tmpHttpUrl, "fail:" +e.getMessage()));
			}
		}
		if(!succFlg) {
			StatisticsMgr.updateSLStatistics(conditionEntry, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_FAILED);
			throw new CallHomeException("Cannot send out SL Message." + errorStr);
		}
		
		try {
			baseMsg.processResponseMessage(rlt);
		} catch (CallHomeException e) {
			StatisticsMgr.updateSLStatistics(conditionEntry, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_FAILED);
			throw e;
		}
		
		StatisticsMgr.updateSLStatistics(conditionEntry, StatisticsMgr.ch_stats_counter_type.CH_STATS_COUNTER_SUCCESS);
		
		// Returns the reply's "response" entry rather than the raw HTTP body held in rlt.
		return baseMsg.getResponseData("response");
		
		
	}
	
    /**
     * Works like the backend-info property builder, with three differences: it trims the contact
     * values, rejects a null system info with CallHomeException, and sends a placeholder when the
     * hardware version is empty.
     */
    private PropertyMgr createSLPropertyMgr() throws CallHomeException{
  	  
  	    PDInfoCollectorInterface pdInfoClient = PDInfoCollectorFactory.getPDInfoCollector();
  	    GlobalConfigInfo globalConfigInfo = GlobalConfigHandler.getInstance()
				.getGlobalConfigInfo();
  	
		Properties props = new Properties();
		props.put("CallHome_CustomerData_SystemInfo_ContactEmail",
				StringUtils.trimToEmpty(globalConfigInfo.getContactEmailAddr()));
		props.put("CallHome_CustomerData_SystemInfo_Contact",
				StringUtils.trimToEmpty(globalConfigInfo.getContactEmailAddr()));

		String hostName = GCHCoreUtil.getHostName(pdInfoClient,
				globalConfigInfo.getDataPrivacy(), false, Constants.CallHomeScrubbedHostNameFmt.CH_SCRUB_FMT_BLANK);
		props.put("CallHome_CustomerData_SystemInfo_Name", StringUtils.trimToEmpty(hostName));

		SystemInfoEntity chSysInfo = pdInfoClient.getSystemInfo(new String[0]);
		if(chSysInfo == null)
		{
			String errMsg = "Get Empty System Info from Platform!";
			send_client_msg_logger.error(errMsg);
			throw new CallHomeException(errMsg);
		}
		ValidationUtil.checkPDSystemInfo(chSysInfo,send_client_msg_logger);
		
		props.put("CallHome_Event_Series", chSysInfo.getProductSeries());
		if (StringUtils.isEmpty(chSysInfo.getProductId())) {
			props.put("CallHome_Device_Chassis_Model",chSysInfo.getProductName());
		} else {
			props.put("CallHome_Device_Chassis_Model",chSysInfo.getProductId());
		}
		if (StringUtils.isEmpty(chSysInfo.getHwVersion())) {
			props.put("CallHome_Device_Chassis_HardwareVersion","empty HW Version");
		} else {
			props.put("CallHome_Device_Chassis_HardwareVersion",chSysInfo.getHwVersion());
		}
		props.put("CallHome_Device_Chassis_SerialNumber",chSysInfo.getProductSerialNumber());
		props.put("CallHome_MessageDescription", "Smart Licensing");
		
		return new PropertyMgr(props);
	}
    
}
