/*
 * Provides static helpers for the call-home code. They turn throwables into strings, give
 * user-facing text for client return codes, and map event type and subtype pairs to message types.
 * Others read classpath resources, write small files, and pick a host name according to the
 * data-privacy level. The rest keep bit flags of configured properties in the shared Constants
 * word, turn failed validations into exceptions, and load classes by name with a fallback loader.
 * The methods share no state of their own beyond the logger and that Constants flag word.
 */
package com.dalvalio.util;

import com.dalvalio.constant.CallHomeConst;
import com.dalvalio.constant.CallHomeDataPrivacyLevel;
import com.dalvalio.constant.Constants;
import com.dalvalio.entity.EventActionInfo;
import com.dalvalio.entity.EventActionType;
import com.dalvalio.entity.SystemDynamicProps;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.interfaces.PDInfoCollectorInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GCHCoreUtil
{
    protected static final Logger commonLogger = LoggerFactory.getLogger("common_log");

    /**
     * Gives the same text as the Throwable overload; Java picks this one for arguments typed as
     * Exception.
     */
    public static String getStackTrace(Exception e)
    {
        StringWriter sWriter = new StringWriter();
        PrintWriter pWriter = new PrintWriter(sWriter);
        e.printStackTrace(pWriter);
        return sWriter.toString(); 
    }
    
    /**
     * Covers Errors and other Throwables too; the text matches printStackTrace, including any
     * cause chain.
     */
    public static String getStackTrace(Throwable t)
    {
        StringWriter sWriter = new StringWriter();
        PrintWriter pWriter = new PrintWriter(sWriter);
        t.printStackTrace(pWriter);
        return sWriter.toString(); 
    }
    
    /**
     * CALL_HOME_CLIENT_OK gives an empty string and any code without a case gives "Unknown return
     * type."; a null argument makes the switch throw NullPointerException.
     */
    public static String getCallHomeClientErrorString(Constants.call_home_return_type typeValue)
    {
        switch (typeValue) {
        case CALL_HOME_CLIENT_OK:
            return "";
        case CALL_HOME_CLIENT_MALLOC_ERROR:
            return "Call Home insufficient memory.";
        case CALL_HOME_CLIENT_INPUT_INVALID:
            return "Call Home get invalid input parameter.";
            
        case CALL_HOME_CLIENT_CALL_HOME_DISABLED:
            return "The action failed because call home feature is disabled. "
                    + "Please retry after manually enabling call-home feature with \"service call-home\" "
                    + "under config mode.";
        case CALL_HOME_CLIENT_CONTACT_EMAIL_NOT_SET:
            return "The action failed because call home contact email address is not set. "
                    + "Please retry after manually set contact email address using \"contact-email-addr <email address>\".";
        case CALL_HOME_CLIENT_PROFILE_NO_HTTP_DESTINATION:
            return "The action failed because smart license profile does not have http destination configured. "
                    + "Please retry after manually configuring http destination address in smart licensing profile with "
                    + "\"destination address http <http address>\" under the smart licensing profile mode.";
        case CALL_HOME_CLIENT_ACTIVE_USER_PROFILE_EXISTS:
            return "The command failed to enable smart call home due to existing active user profile. "
                    + "If you are using a user profile other than \"CiscoTAC-1\" profile to send data to SCH server in Cisco, "
                    + "please enter \"reporting smart-licensing-data\" under profile mode to configure that profile for smart licensing. "
                    + "For more details about SCH, please check http://www.vendor.example/go/smartcallhome.";
        case CALL_HOME_CLIENT_MSG_DISABLED:
            return "The action failed because smart license transport is disabled in call-home. "
                    + "Please retry after manually enabling smart license transport with command "
                    + "\"reporting smart-licensing-data\" under the profile you want to send out "
                    + "Smart Licensing data, and also make sure the profile is active.";
        case CALL_HOME_CLIENT_GET_HTTP_DEST_FAIL:
            return "Fail to get smart license profile http destination.";
        case CALL_HOME_CLIENT_MSG_BUILD_FAIL:
            return "Fail to build Call Home HTTP message.";
        case CALL_HOME_CLIENT_MSG_SEND_FAIL:
            return "Fail to send out Call Home HTTP message.";
        case CALL_HOME_CLIENT_RESPONSE_FAIL:
            return "Fail to parse response data from SCH server.";
        case CALL_HOME_CLIENT_SCH_PROCESS_FAIL:
            return "Smart Call Home failed to process the request.";
        	
        case CALL_HOME_TAC_PROFILE_NOT_FOUND:
        	return "Cannot find default TAC Profile.";
        case CALL_HOME_SL_MSG_DISABLED:
        	return "TAC profile active, but disable SL data.";
        default:
            return "Unknown return type.";
        }
    }
    
    /**
     * Uses find, so a match anywhere counts: pattern "err" matches "fatal error" unless anchored
     * with ^ and $. The pattern is compiled on every call, and invalid syntax throws
     * PatternSyntaxException.
     */
    public static boolean chMatchRegexPattern(String pattern, String srcString)
    {
        return Pattern.compile(pattern).matcher(srcString).find();
    }
    
    /**
     * The chain returns the first type that fits. Crash maps only with the system subtype and
     * inventory only with the full or delta subtype, while the licensing and registration groups
     * need one of their listed subtypes. Any other pair, including crash or inventory with another
     * subtype, returns null, so callers must handle null.
     */
    public static CallHomeConst.MessageType getMessageType(String eventType, String eventSubType)
    {
        CallHomeConst.MessageType msgType = null;
        if(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG.equals(eventType))
            return CallHomeConst.MessageType.SYSLOG;
        else if(PDConstants.CH_PF_EVENT_GROUP_TYPE_DIAG.equals(eventType))
            return CallHomeConst.MessageType.DIAG;
        else if(PDConstants.CH_PF_EVENT_GROUP_TYPE_ENV.equals(eventType))
            return CallHomeConst.MessageType.ENVIRON;
        else if(PDConstants.CH_PF_EVENT_GROUP_TYPE_CONFIG.equals(eventType))
            return CallHomeConst.MessageType.CONFIG;
        else if(PDConstants.CH_PF_EVENT_GROUP_TYPE_TELEMETRY.equals(eventType))
            return CallHomeConst.MessageType.TELEMETRY;
        else if(PDConstants.CH_PF_EVENT_GROUP_TYPE_TEST.equals(eventType))
            return CallHomeConst.MessageType.TEST;
        else if(PDConstants.CH_PF_EVENT_GROUP_TYPE_CRASH.equals(eventType) &&
                PDConstants.CH_PF_EVENT_CRASH_SUBTYPE_SYSTEM.equals(eventSubType))
            return CallHomeConst.MessageType.CRASH;
        else if(PDConstants.CH_PF_EVENT_GROUP_TYPE_INVENTORY.equals(eventType))
        {
            if(PDConstants.CH_PF_EVENT_INVENTORY_SUBTYPE_FULL.equals(eventSubType))
                return CallHomeConst.MessageType.INVENTORY;
            if(PDConstants.CH_PF_EVENT_INVENTORY_SUBTYPE_DELTA.equals(eventSubType))
                return CallHomeConst.MessageType.INVENTORY;
        }
        // A separate if, reached only when the chain above returned nothing, such as for an
        // inventory group with an unknown subtype.
        if(PDConstants.CH_SL_MSG_TYPE.equals(eventType))
        {
            if(PDConstants.CH_SL_MSG_SUBTYPE_REGISTER.equals(eventSubType))
                return CallHomeConst.MessageType.LIC_REGISTER;
            if(PDConstants.CH_SL_MSG_SUBTYPE_DEREGISTER.equals(eventSubType))
                return CallHomeConst.MessageType.LIC_DEREGISTER;
            if(PDConstants.CH_SL_MSG_SUBTYPE_ENTITLE.equals(eventSubType))
                return CallHomeConst.MessageType.LIC_ENTITLE;
            if(PDConstants.CH_SL_MSG_SUBTYPE_ACK.equals(eventSubType))
                return CallHomeConst.MessageType.LIC_ACK;
            if(PDConstants.CH_SL_MSG_SUBTYPE_METER.equals(eventSubType))
                return CallHomeConst.MessageType.LIC_METER;
            if(PDConstants.CH_SL_MSG_SUBTYPE_RENEW.equals(eventSubType))
                return CallHomeConst.MessageType.LIC_RENEW;
        }
        if(PDConstants.CH_REG_MSG_TYPE.equals(eventType))
        {
            if(PDConstants.CH_REG_MSG_SUBTYPE_STATUS.equals(eventSubType))
                return CallHomeConst.MessageType.REG_STATUS;
            if(PDConstants.CH_REG_MSG_SUBTYPE_DETAILS.equals(eventSubType))
                return CallHomeConst.MessageType.DEV_DETAILS;
        }
        
        return msgType;
    }
    
    /**
     * Overwrites any existing file, since append is false, and closes the writer in finally even
     * when the write fails. An IOException is only printed, so the caller gets no sign of failure,
     * and the text uses the platform default charset.
     */
    public static void writeTmpFile(String filePath, String content)
    {
        try {
            FileWriter writer = new FileWriter(new File(filePath), false);
            try {
                writer.write(content);
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads fileName as a classpath resource through the class loader, not from the file system.
     */
    public static String getFileContent(String fileName) throws CallHomeException
    {
        File file = new File(fileName);
        StringBuilder sb = new StringBuilder();
        String line = null;
        
        try
        {
            BufferedReader br = null;
            // A missing resource gives a null stream, the InputStreamReader constructor throws
            // NullPointerException, and that becomes a CallHomeException whose message may be
            // null.
            br = new BufferedReader(new InputStreamReader(GCHCoreUtil.class.getClassLoader().getResourceAsStream(fileName)));
            // Line breaks are dropped when lines are joined, so a resource holding "a" and "b" on
            // two lines comes back as "ab".
            while((line = br.readLine()) != null)
            {
                sb.append(line);
            }
            br.close();
        }
        catch (Exception e)
        {
            throw new CallHomeException(e.getMessage());
        }
        
        return sb.toString();
    }
    
    /**
     * At the maximum or hostname privacy level, no real name is fetched and format picks "XXXXXX",
     * "", or "UNKNOWN" for any other format. Otherwise an anonymous caller gets "anonymous" before
     * the collector is asked for dynamic properties. The early returns skip the closing log line.
     */
    public static String getHostName(PDInfoCollectorInterface pdInfoClient, 
            CallHomeDataPrivacyLevel dataPrivacyLevel, boolean anonymous,
            Constants.CallHomeScrubbedHostNameFmt format, String... parameters)
    {
        commonLogger.info("Begin to get HostName");
        
    	SystemDynamicProps sysDynamicProps = null;
        String hostName = "";
        if(CallHomeDataPrivacyLevel.CH_DATA_PRIVACY_LEVEL_MAX.equals(dataPrivacyLevel) || 
                CallHomeDataPrivacyLevel.CH_DATA_PRIVACY_LEVEL_HOSTNAME.equals(dataPrivacyLevel))
        {
            if(format.equals(Constants.CallHomeScrubbedHostNameFmt.CH_SCRUB_FMT_XXX))
                hostName = "XXXXXX";
            else if (format.equals(Constants.CallHomeScrubbedHostNameFmt.CH_SCRUB_FMT_BLANK))
                hostName = "";
            else
                hostName = "UNKNOWN";
        }
        else
        {
            if(anonymous)
                return "anonymous";
            
        	// pdInfoClient is used only on this branch, and the caller's parameters are passed
        	// through unchanged.
        	sysDynamicProps = pdInfoClient.getSystemDynamicProps(parameters);
        	// A collector that returns null gives an empty host name after an error log, not an
        	// exception.
        	if(sysDynamicProps == null){
        	    commonLogger.error("Cannot get the system's dynamic properties entity, Please check your PDInfoCollector Implement Class!");
        	    return "";
        	}
        	hostName = sysDynamicProps.getHostName();
        }
        
        commonLogger.info("Finish get HostName : " + hostName);
        return hostName;
    }
    
    /**
     * Older variant that obtains the host name by running the "show host name" command action.
     */
    public static String getHostName_old(PDInfoCollectorInterface pdInfoClient, 
           CallHomeDataPrivacyLevel dataPrivacyLevel, boolean anonymous,
           Constants.CallHomeScrubbedHostNameFmt format, String... parameters)
   {
       commonLogger.info("Begin to get HostName");
       
       String hostName = "";
       if(CallHomeDataPrivacyLevel.CH_DATA_PRIVACY_LEVEL_MAX.equals(dataPrivacyLevel) || 
               CallHomeDataPrivacyLevel.CH_DATA_PRIVACY_LEVEL_HOSTNAME.equals(dataPrivacyLevel))
       {
           if(format.equals(Constants.CallHomeScrubbedHostNameFmt.CH_SCRUB_FMT_XXX))
               hostName = "XXXXXX";
           else if (format.equals(Constants.CallHomeScrubbedHostNameFmt.CH_SCRUB_FMT_BLANK))
               hostName = "";
           else
               hostName = "UNKNOWN";
       }
       else
       {
           if(anonymous)
               return "anonymous";
           
           // The command action has both boolean flags false. The level's numeric value and the
           // caller's parameters go with it, and the returned text is used as is, with no null
           // check.
           EventActionInfo tmpAction = new EventActionInfo(EventActionType.CH_EVENT_ACTION_TYPE_CMD, false, false, "show host name");
           hostName = pdInfoClient.runEventAction(tmpAction, dataPrivacyLevel.getValue(), parameters);
       }
       
       commonLogger.info("Finish get HostName : " + hostName);
       return hostName;
   }
    
    /**
     * ORs the flag's bit into the shared Constants word, so word 0b0001 with flag 0b0100 becomes
     * 0b0101. Setting a flag twice changes nothing, and nothing here ever clears a flag.
     */
    public static void setConfigPropertySetFlg(Constants.config_property_set_flag_enum flagEnum)
    {
        Constants.config_property_set_flgs |= flagEnum.intValue();
    }

    /**
     * True when the AND keeps any bit of the flag: word 0b0101 gives 0b0100 > 0 for flag 0b0100,
     * but 0 for flag 0b0010.
     */
    public static boolean isConfigPropertyFlgSet(Constants.config_property_set_flag_enum flagEnum)
    {
        return (Constants.config_property_set_flgs & flagEnum.intValue()) > 0;
    }
    
    /**
     * Returns quietly on success. Otherwise it logs and throws a CallHomeException whose message
     * joins actionDesc and the result string with "::", so "A" and "B" give "A::B".
     */
    public static void handleValidationResult(String actionDesc, ValidationResult validationResult) throws CallHomeException
    {
        if(validationResult.isResultFlg())
            return;
        
        String errMsg = (actionDesc + "::" + validationResult.getResultStr());
        commonLogger.error(errMsg);
        throw new CallHomeException(errMsg);
    }
    
    /**
     * Loads a class by its full name, trying the thread context class loader first
     * and falling back to this class's own class loader.
     */
    public static Class getClassWithFullName(String fullClassName) throws ClassNotFoundException
    {
        Class classObj = null;
        ClassLoader classLoaderObj = null;
        String errorMsg = "Cannot load class : [%s] with [%s] classLoader [%s]";
        try
        {
            classLoaderObj = Thread.currentThread().getContextClassLoader();
            classObj = classLoaderObj.loadClass(fullClassName);
        }
        catch(ClassNotFoundException e)
        {
            // The first failure is logged at error level even when the fallback below then
            // succeeds.
            commonLogger.error(String.format(errorMsg, fullClassName, "Thread.currentThread().getContextClassLoader()",
                    classLoaderObj.toString()), e);
            
            try
            {
                // Second attempt through the class loader that loaded GCHCoreUtil.
                classLoaderObj = GCHCoreUtil.class.getClassLoader();
                classObj = classLoaderObj.loadClass(fullClassName);
            }
            catch(ClassNotFoundException ex)
            {
                // Logs the first exception e as the cause, while the second one, ex, is the one
                // rethrown to the caller.
                commonLogger.error(String.format(errorMsg, fullClassName, "GCHCoreUtil.class.getClassLoader()",
                        classLoaderObj.toString()), e);
                throw ex;
            }
        }
        
        return classObj;
    }
    
}
