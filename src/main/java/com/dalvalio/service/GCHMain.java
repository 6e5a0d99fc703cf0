/*
 * Starts the call-home service once per process. It reads a classpath call-home property file and
 * a default properties file, obtains the platform info collector, and feeds the collector's TAC
 * profile and event groups into the global config, profile, event and throttle singletons before
 * scheduling the rate-limit clearing task. Configuration is held in static fields of this class
 * and of Constants, so values set by the property files are in place before the collector is
 * requested. initFlg and propLoadFlg make repeat calls return early after a successful run, and
 * failures are logged and raised as CallHomeException.
 */
package com.dalvalio.service;

import com.dalvalio.constant.Constants;
import com.dalvalio.entity.CallHomeMessageFormat;
import com.dalvalio.entity.EventGroupInfo;
import com.dalvalio.entity.ProfileInfo;
import com.dalvalio.entity.SystemDependentConfigInfo;
import com.dalvalio.entity.SystemDynamicProps;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.interfaces.PDInfoCollectorInterface;
import com.dalvalio.interfaces.PeriodicEventPubEventTriggerInterface;
import com.dalvalio.interfaces.TrustPoolInterface;
import com.dalvalio.module.config_manager.GlobalConfigHandler;
import com.dalvalio.module.config_manager.ProfileConfigInfo;
import com.dalvalio.module.config_manager.ProfileManager;
import com.dalvalio.module.event_processor.CallHomeEventThrottle;
import com.dalvalio.module.event_processor.EventManager;
import com.dalvalio.module.transport.http.HttpTransport;
import com.dalvalio.plugin.platform_info_collector.PDInfoCollectorFactory;
import com.dalvalio.service.timerJob.JobScheduleManager;
import com.dalvalio.util.GCHCoreUtil;
import com.dalvalio.util.PDConstants;
import com.dalvalio.util.RemoteResourceGetter;
import com.dalvalio.util.ValidationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only entry point: every member is static, so all callers in the process share one
 * initialisation state.
 */
public class GCHMain {
    protected static final Logger commonLogger = LoggerFactory.getLogger("common_log");
    /**
     * Set true only as the last step of init, so a failure partway through leaves it false and
     * init can be called again; a call after success logs an error and returns without doing
     * anything.
     */
    public static boolean initFlg = false;

    public static boolean tacProfileAddDefaultEventFlg = false;

    /**
     * Read only when init reaches initEventThrottle, so changes to this and eventThrottleOn take
     * effect only if made before init runs.
     */
    public static int maxQueueSize = 200;
    public static boolean eventThrottleOn = true;

    protected static Thread chIPCServerThread = null;

    /**
     * Set only after both property files have been processed; if either step throws, it stays
     * false and the next call reads both files again.
     */
    private static boolean propLoadFlg = false;

    /**
     * Logs and then throws, so it never returns normally; callers rely on this, for example in
     * loadDefaultProp, where the error branches leave the stream null and only the throw keeps
     * execution from reaching load.
     */
    private static void throwError(String errorString) throws CallHomeException {
        commonLogger.error(errorString);
        throw new CallHomeException(errorString);
    }

    public static void loadInfoFromProp() throws Exception {
        if(propLoadFlg) return;

        // The call-home file is applied first and the default file second; a null result from
        // loadDefaultProp means no default file was found, so none of its values are applied and
        // resetHttpsStatus is not called.
        loadCallHomeConfigProp(Constants.CALL_HOME_PROPERTY_FILE);
        Properties defaultProps = loadDefaultProp();
        if(defaultProps != null){
            loadPropConfigValue(defaultProps);
        }
        propLoadFlg = true;
    }

    /**
     * A missing file or a load failure is only logged and the method returns, so this file is
     * optional; each non-empty key is passed through GCHCoreUtil.handleValidationResult before its
     * Constants field is overwritten and its set-flag recorded.
     */
    public static void loadCallHomeConfigProp(String propertyFileName) throws CallHomeException{
        if(propLoadFlg) return;
        
        commonLogger.info("Begin to load callhome config property from : "+propertyFileName);
        
        // Looked up through the context class loader, so the name is a classpath resource, not a
        // file-system path.
        InputStream tmpStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(propertyFileName);
        if (tmpStream == null) {
            // not exist
            commonLogger.info("Cannot find the property file : " + propertyFileName);
            return;
        }
        Properties props = new Properties();
        
        // try-with-resources closes the stream on both the success and failure paths before the
        // properties are read below.
        try (InputStream propStream = tmpStream) {
            props.load(propStream);
        } catch (Exception e) {
            commonLogger.error("Fail to load property file : " + propertyFileName, e);
            return;
        } 

        // An absent or empty value leaves the current Constants default untouched; the set-flag is
        // recorded only when the value is actually replaced.
        String tmpPlatformInfoCollectorClassNm = props.getProperty(Constants.PLATFORM_INFO_COLLECTOR_IMPLEMENTATION_KEY);
        if(!StringUtils.isEmpty(tmpPlatformInfoCollectorClassNm)){
            GCHCoreUtil.handleValidationResult("Set Platform Info collector Implementation Class ", ValidationUtil.validateClassName(tmpPlatformInfoCollectorClassNm, PDInfoCollectorInterface.class));
            Constants.PLATFORM_INFO_COLLECTOR_IMPLEMENTATION_CLASS_NAME = tmpPlatformInfoCollectorClassNm ;
            GCHCoreUtil.setConfigPropertySetFlg(Constants.config_property_set_flag_enum.pd_info_collector_class_flg);                
            commonLogger.info(String.format("Set Platform Info collector Implementation Class from [%s] as [%s]", propertyFileName, tmpPlatformInfoCollectorClassNm));
        }
        String tmpTPImpClassNm = props.getProperty(Constants.TRUST_POOL_IMPLEMENTATION_KEY);
        if(!StringUtils.isEmpty(tmpTPImpClassNm)){
            GCHCoreUtil.handleValidationResult("Set TrustPool Implementation Class", ValidationUtil.validateClassName(tmpTPImpClassNm, TrustPoolInterface.class));
            Constants.TRUST_POOL_IMPLEMENTATION_CLASS_NAME = tmpTPImpClassNm ;
            GCHCoreUtil.setConfigPropertySetFlg(Constants.config_property_set_flag_enum.tp_class_flg);
            commonLogger.info(String.format("Set TrustPool Implementation Class from [%s] as [%s]", propertyFileName, tmpTPImpClassNm));
        }
        
        // Unlike the class-name keys, this value is checked as a file path rather than against an
        // interface type.
        String tempCaFile = props.getProperty(Constants.DEFAULT_CA_FILE_PATH_KEY);
        if(!StringUtils.isEmpty(tempCaFile)){
            GCHCoreUtil.handleValidationResult("Set Default Cert File Path", ValidationUtil.validateFilePath(tempCaFile));
            Constants.DEFAULT_CA_FILE_PATH = tempCaFile ;
            GCHCoreUtil.setConfigPropertySetFlg(Constants.config_property_set_flag_enum.defautl_ca_file_flg);
            commonLogger.info(String.format("Set Default Cert File Path from [%s] as [%s]", propertyFileName, tempCaFile));
        }
        String tmpPeriodicEventPubImpClassNm = props.getProperty(Constants.PERIODICEVENTPUBEVENTTRIGGERINTERFACE_IMPLEMENTATION_KEY);
        if(!StringUtils.isEmpty(tmpPeriodicEventPubImpClassNm)){
            GCHCoreUtil.handleValidationResult("Set Periodic event publish trigger interface Implementation Class", ValidationUtil.validateClassName(tmpPeriodicEventPubImpClassNm, PeriodicEventPubEventTriggerInterface.class));
            Constants.PERIODICEVENTPUBEVENTTRIGGERINTERFACE_IMPLEMENTATION_CLASS = tmpPeriodicEventPubImpClassNm ;
            GCHCoreUtil.setConfigPropertySetFlg(Constants.config_property_set_flag_enum.periodic_event_pub_class_flg);
            commonLogger.info(String.format("Set Periodic event publish trigger interface Implementation Class from [%s] as [%s]", propertyFileName, tmpPeriodicEventPubImpClassNm));
        }
    }
    /**
     * The gch_prop_file_path system property takes precedence: when non-empty it must name an
     * existing regular file, otherwise a CallHomeException is thrown; for example, pointing it at
     * a directory fails the isFile check. When the property is empty, default_config.properties is
     * read from the classpath, and its absence returns null rather than failing.
     */
    public static Properties loadDefaultProp() throws Exception{
        Properties defaultProps = new Properties();

        InputStream tmpStream = null;
        String gch_prop_file_path = System.getProperty("gch_prop_file_path");
        String logStr = "Load the properties file [%s] [%s]";
        String load_file_path = "default_config.properties";
        if(!StringUtils.isEmpty(gch_prop_file_path)){
            // if the file path not blank
            File tmpFile = new File(gch_prop_file_path);
            if(!tmpFile.exists()){
                String errorMsg = "The defined system property [%s] value [%s] does't exist!";
                throwError(String.format(errorMsg, "gch_prop_file_path", gch_prop_file_path));
            }else if(!tmpFile.isFile()){
                String errorMsg = "The defined system property [%s] value [%s] exist, but not valid file path!";
                throwError(String.format(errorMsg, "gch_prop_file_path", gch_prop_file_path));
            }else{
                // The absolute path replaces the default name so the success log shows which file
                // was actually read.
                load_file_path = tmpFile.getAbsolutePath();
                tmpStream = new FileInputStream(tmpFile);
            }
        }else{
            //if the file path is blank 
            tmpStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(load_file_path);
            if (tmpStream == null) {
                // not exist
                commonLogger.info(String.format("%s is not configured, will not load it.", load_file_path));
                return null;
            }
        }
        // The stream is closed whether or not load throws.
        try {
            defaultProps.load(tmpStream);
        } finally {
            tmpStream.close();
        }
        commonLogger.info(String.format(logStr, load_file_path, "Success"));

        return defaultProps;
    }

    /**
     * Any parse failure becomes a CallHomeException naming the key; a missing key gives null,
     * which Integer.parseInt rejects, and " 42" with a leading space also fails because parseInt
     * does not trim. No range check is applied.
     */
    private static int getIntValue(Properties configProps, String keyName) throws CallHomeException{
        String strVal = configProps.getProperty(keyName);
        String errStr = "The %s in file default_confg.properties is invalid, Please check!";
        try {
            return Integer.parseInt(strVal);
        }catch (Exception ex) {
            commonLogger.error(String.format(errStr, keyName));
            throw new CallHomeException(String.format(errStr, keyName));
        }
    }

    /**
     * Only keys present in the file are applied, so absent keys keep their current values. Ports
     * and retry settings use getIntValue, while the two timeouts go through
     * CallHomeAgent.checkIntForString with 1 as its third argument.
     */
    public static void loadPropConfigValue(Properties configProps) throws Exception{
        if(configProps.containsKey("ipc_pd_server_port")){
            Constants.ipc_pd_server_port = getIntValue(configProps, "ipc_pd_server_port");
        }
        if(configProps.containsKey("ipc_ch_server_port")){
            Constants.ipc_ch_server_port = getIntValue(configProps, "ipc_ch_server_port");
        }
        if(configProps.containsKey("connect_refused_retry_count")){
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setConnectRefusedRetryCount(getIntValue(configProps, "connect_refused_retry_count"));
        }
        if(configProps.containsKey("connect_refused_retry_wait_time")){
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setConnectRefusedRetryWaitTime(getIntValue(configProps, "connect_refused_retry_wait_time"));
        }
        if(configProps.containsKey("connect_time_out")){
            int tmpConnectTimeout = CallHomeAgent.checkIntForString("connect_time_out",configProps.getProperty("connect_time_out"), 1);
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setConnectTimeOut(tmpConnectTimeout);
        }
        if(configProps.containsKey("connect_read_time_out")){
            int tmpConnectReadTimeout = CallHomeAgent.checkIntForString("connect_read_time_out",configProps.getProperty("connect_read_time_out"), 1);
            GlobalConfigHandler.getInstance().getGlobalConfigInfo().setConnectReadTimeOut(tmpConnectReadTimeout);
        }
        // Runs unconditionally at the end, so even a default file containing none of these keys
        // triggers it.
        HttpTransport.resetHttpsStatus();
    }
    
    private static String getSSLFilePath(String ssl_file_path) throws CallHomeException
    {
        try{
            if(StringUtils.isEmpty(ssl_file_path)){
                return "";
            }
            File ssl_file = new File(ssl_file_path);
            if(!ssl_file.exists()){
                throwError("Please check the ssl file. Can not find the file:" + ssl_file_path);
            }
            else{
                ssl_file_path = ssl_file.getAbsolutePath();
            }
        }
        catch(Exception e){
            throwError("Please check the ssl file. Can not find the file:" + ssl_file_path);
        }
        return ssl_file_path;
    }

    /**
     * Only checks that the collector returns a non-null SystemDynamicProps; the returned object is
     * not used further here.
     */
    private static void checkSystemDynamicProps(PDInfoCollectorInterface pdInfoClient) throws CallHomeException
    {  
        SystemDynamicProps checkRlt = pdInfoClient.getSystemDynamicProps();
        if (null == checkRlt)
        {
            String errorStr = "The System Dynamic Properties entity cannot be null, please check the getSystemDynamicPropsmethod from the platform's PDInfoCollectorInterface implement class";
            commonLogger.error(errorStr);
            throw new CallHomeException(errorStr);
        }else {
            return ;
        }
    }

    /**
     * The sequence is fixed: properties, collector, collector checks, global config, TAC profile,
     * event groups, throttle, rate-limit task, then RemoteResourceGetter. Each later step depends
     * on state set by an earlier one, and initFlg is set last.
     */
    public static void init() throws CallHomeException{
        if(initFlg){
            commonLogger.error("Have been initialised.");
            return;
        }
        commonLogger.info("Begin init GCH Service");

        // Set before JobScheduleManager creates its task further down, so Quartz sees it when its
        // scheduler starts and skips its update check.
        System.setProperty("org.terracotta.quartz.skipUpdateCheck", "true");

        PDInfoCollectorInterface pdInfoClient = null;
        try{
            // the property files name the collector, trust pool and trigger classes and timeouts
            loadInfoFromProp();
            // Requested only after loadInfoFromProp, so any collector class name set in Constants
            // from the property files is already in place; any exception from either call is
            // rethrown as a CallHomeException carrying only the original message.
            pdInfoClient = PDInfoCollectorFactory.getPDInfoCollector();
        }catch(Exception e){
            commonLogger.error("exception", e);
            throw new CallHomeException(e.getMessage());
        }

        if (pdInfoClient == null){
            String errorStr = "Cannot init PD Info Collector Handler Instance!";
            commonLogger.error(errorStr);
            throw new CallHomeException(errorStr);
        }

        commonLogger.info("finish get pd info collector");

        // Validated before the dependent config info is fetched, so a collector returning null
        // dynamic properties stops init with a CallHomeException.
        checkSystemDynamicProps(pdInfoClient);

        SystemDependentConfigInfo sysDepenConfInfo =null;
        try{
            // Exceptions from the collector are wrapped with their message appended directly to
            // the fixed text, with no separator.
            sysDepenConfInfo = pdInfoClient.getSystemDepenConfigInfo();
        }catch(Exception e){
            String errorStr = "pdInfoClient getSystemDepenConfigInfo fail";
            commonLogger.error(errorStr, e);
            throw new CallHomeException(errorStr + e.getMessage());
        }

        // No null check is done on sysDepenConfInfo or its TAC profile; a collector returning null
        // fails here, or in initProfileManager, with a NullPointerException instead of a
        // CallHomeException.
        ProfileInfo tacProfile = sysDepenConfInfo.getTacProfileInfo();
        List<EventGroupInfo> eventGroupList = sysDepenConfInfo.getSupportedEventDetaillist();

        commonLogger.info("finish get pd sysDepenConfInfo and event group list");

        // Marks the call-home service as enabled in GlobalConfigHandler before the profiles and
        // events that use it are set up.
        initGlobalConfig();

        commonLogger.info("finish init global config");

        initProfileManager(tacProfile);

        commonLogger.info("finish init profile manager");

        initEventManager(eventGroupList);

        commonLogger.info("finish init event manager");

        initEventThrottle();

        commonLogger.info("finish init event throttle");

        // Created after the throttle is initialised, so the clearing task works on counters that
        // already exist.
        JobScheduleManager.getInstance().createClearRateLimitTask();

        commonLogger.info("finish create the clear rate limit counter task");

        try{
            // Hands HttpTransport's class to RemoteResourceGetter; a failure here still aborts
            // init before initFlg is set.
            RemoteResourceGetter.setClassInfo(HttpTransport.class);
            commonLogger.info("Set HttpTransport.class into RemoteResourceGetter");
        }catch(Exception e){
            String errorStr = "fail to set RemoteResourceGetter internal class"; 
            commonLogger.error(errorStr, e);
            throw new CallHomeException(errorStr + e.getMessage());
        }
        
        initFlg = true;
        
        commonLogger.info("Finish init GCH Service");

    }

    private static void initGlobalConfig(){
        GlobalConfigHandler.getInstance().setCallhomeService(true);
    }

    private static void initEventManager(List<EventGroupInfo> eventGroupList){
        EventManager.getInstance().setEventGroupList(eventGroupList);
    }

    /**
     * Builds the built-in TAC profile from the collector's ProfileInfo. It is created disabled,
     * marked as the TAC profile and set to report all data, with the transport flags and address
     * lists copied over. The same object is both added as a default profile and set as the
     * default.
     */
    private static void initProfileManager(ProfileInfo tacProfile){
        ProfileConfigInfo defaultTACProfile = new ProfileConfigInfo(tacProfile.getProfileName());
        defaultTACProfile.setEnableFlg(false);
        defaultTACProfile.setIs_tac_profile(true);
        defaultTACProfile.setReportData(PDConstants.CallHomeProfileReportData.CH_PROFILE_REPORT_DATA_ALL.getValue());
        // Converts between the two message-format types through their shared integer value rather
        // than by direct assignment.
        defaultTACProfile.setMsgFormat(CallHomeMessageFormat.findByValue(tacProfile.getMsgFormat().getValue()));
        defaultTACProfile.setEmailTransportFlg(tacProfile.isEmailTransportFlg());
        defaultTACProfile.setHttpTransportFlg(tacProfile.isHttpTransportFlg());
        defaultTACProfile.setEmailAddrList(tacProfile.getEmailAddrlist());
        defaultTACProfile.setHttpURLList(tacProfile.getHttpURLlist());

        ProfileManager.getInstance().addDefaultProfile(defaultTACProfile);
        ProfileManager.getInstance().setDefaultProfile(defaultTACProfile);
    }

    /**
     * Uses the static eventThrottleOn and maxQueueSize as they stand when init runs; with the
     * defaults, throttling is on with a queue limit of 200.
     */
    private static void initEventThrottle(){
        CallHomeEventThrottle.getInstance().chEmInitEventThrottle(eventThrottleOn, maxQueueSize);
    }
}
