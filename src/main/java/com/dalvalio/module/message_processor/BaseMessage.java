/*
 * Builds an outbound XML request message from a flat string map and parses a reply into a second
 * map. The request is a SOAP envelope carrying a session header, a block header, content with
 * event, customer and device data, and optional attachments. Callers fill the request map through
 * setConfig and setRequestData, whose keys are element names joined by underscores, with numbered
 * repeats marked by suffixes such as ":1". buildRequestMessage then creates a fresh DOM document,
 * validates the map and walks a tree of protected make methods, each reading its values from the
 * map and returning one element for its parent to append. processResponseMessage parses a reply
 * string and stores the text of its response and result elements so that isResponseMessageSuccess
 * can check them.
 */
package com.dalvalio.module.message_processor;

import com.dalvalio.entity.ErrorType;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.util.PropertyMgr;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.xalan.xsltc.trax.TransformerFactoryImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Declared abstract, so it is used through a subclass; every build step is a protected, non-final
 * method a subclass may override, and makeDeviceAdditionalInformation returns null here so the
 * chassis gets no extra element unless overridden.
 */
abstract public class BaseMessage
{
	private static final Logger sLog = LoggerFactory.getLogger("gch_event_msg_builder_log");

	//
	// generic information
	//

	private static final String soapEnv_sd = "http://www.w3.org/2003/05/soap-envelope";

	private static final String soapRole_sd = "http://www.w3.org/2003/05/soap-envelope/role/next";

	private static final String amlSession_sd = "http://www.cisco.com/2004/01/aml-session";

	private static final String amlBlock_sd = "http://www.cisco.com/2004/01/aml-block";

	/**
	 * Namespace value written as the ch prefix declaration on the CallHome element; unlike the
	 * other namespace strings it is a non-final instance field, so a subclass may assign another
	 * value before a build.
	 */
	protected String chInv_sd = "http://www.cisco.com/2005/05/callhome";

	private static final String chVersion_sd = "1.0";

	private static final String rme_sd = "http://www.cisco.com/rme/4.0";

	private static final String version = "2";

	private static final String true_sd = "true";

	private static final String false_sd = "false";

	private static final String sep_sd = ":";

	//
	// member data
	//

	private boolean human_readable = false;

	/**
	 * Together with human_readable this only affects elementSectionToString: human_readable picks
	 * four-space indentation instead of none, and this flag drops the XML declaration from the
	 * output string.
	 */
	private boolean no_xml_declaration = false;

	/**
	 * When true, exceptions converted to CallHomeException carry the full stack trace text in
	 * their message rather than only the exception's toString.
	 */
	protected boolean stackTraceOnException = false;

	/**
	 * Document in which every makeElement call creates its nodes; it is null until
	 * buildRequestMessage replaces it, so a make method called before then fails inside
	 * makeElement and ends in a CallHomeException.
	 */
	protected Document buildReq = null;

	/**
	 * Request values keyed by underscore-joined element paths, e.g. CallHome_Event_Type; seeded by
	 * initData and written only through setInternalReqData, so the clamping and default rules
	 * there apply to every stored value.
	 */
	protected Map<String,String> reqData = null;

	/**
	 * Reply document set by processResponseMessage; the XPath lookups in parseRspData and
	 * parseRspResult read from it.
	 */
	protected Document parseRsp = null;

	/**
	 * Values extracted from the reply, stored under the keys response and result by the two parse
	 * methods.
	 */
	protected Map<String,String> rspData = null;

	//
	// generic processing constants
	//

	protected static final String amlBlockTypePrefix = "http://www.cisco.com/2005/05/callhome";
	protected static final String amlEventSubTypeFull = "full";

	/**
	 * Qualified-name prefixes are joined directly to a local name, so AML_BLK_NS + amlBlock gives
	 * the element name aml-block:Block, and XML_NS + amlBlock_a gives the attribute
	 * xmlns:aml-block that declares that prefix.
	 */
	protected static final String AML_BLK_NS     = "aml-block:";
	protected static final String AML_SESSION_NS = "aml-session:";
	protected static final String CH_NS          = "ch:";
	protected static final String SOAP_ENV_NS    = "soap-env:";
	protected static final String XML_NS         = "xmlns:";
	protected static final String RME_NS         = "rme:";

	//
	// specific processing constants
	//

	protected static final String soapEnvelope 	= "Envelope";
	protected static final String soapHeader 	= "Header";
	protected static final String soapBody 		= "Body";
	protected static final String soapEnv_a 	= "soap-env";
	protected static final String soapMustUnderstand_a	= "mustUnderstand";
	protected static final String soapRole_a 	= "role";

	protected static final String amlBlock 		= "Block";
	protected static final String amlHeader 	= "Header";
	protected static final String amlContent 	= "Content";
	protected static final String amlSession 	= "Session";
	protected static final String amlTo 		= "To";
	protected static final String amlPath 		= "Path";
	protected static final String amlVia 		= "Via";
	protected static final String amlFrom 		= "From";
	protected static final String amlMessageId 	= "MessageId";
	protected static final String amlData 		= "Data";
	protected static final String amlAttachments	= "Attachments";
	protected static final String amlAttachment = "Attachment";
	protected static final String amlName 		= "Name";
	protected static final String amlVersion 	= "Version";
	protected static final String amlType 		= "Type";
	protected static final String amlCreationDate 	= "CreationDate";
	protected static final String amlBuilder 	= "Builder";
	protected static final String amlBlockGroup 	= "BlockGroup";
	protected static final String amlGroupId 	= "GroupId";
	protected static final String amlNumber 	= "Number";
	protected static final String amlIsLast 	= "IsLast";
	protected static final String amlIsPrimary 	= "IsPrimary";
	protected static final String amlWaitForPrimary = "WaitForPrimary";
	protected static final String amlSeverity 	= "Severity";
	protected static final String amlType_a 	= "type";
	protected static final String amlEncoding_a 	= "encoding";
	protected static final String amlHRef_a 	= "href";
	protected static final String amlSession_a 	= "aml-session";
	protected static final String amlBlock_a 	= "aml-block";

	protected static final String chCallHome 	= "CallHome";
	protected static final String chEventTime 	= "EventTime";
	protected static final String chMsgDesc 	= "MessageDescription";
	protected static final String chEvent 		= "Event";
	protected static final String chType 		= "Type";
	protected static final String chSubType 	= "SubType";
	protected static final String chBrand 		= "Brand";
	protected static final String chSeries 		= "Series";
	protected static final String chCustData 	= "CustomerData";
	protected static final String chUserData 	= "UserData";
	protected static final String chEmail	 	= "Email";
	protected static final String chContractData	= "ContractData";
	protected static final String chCustId 		= "CustomerId";
	protected static final String chSiteId 		= "SiteId";
	protected static final String chContractId 	= "ContractId";
	protected static final String chDevId 		= "DeviceId";
	protected static final String chSysInfo	 	= "SystemInfo";
	protected static final String chCCOID		= "CCOID";
	protected static final String chIdToken		= "IdToken";
	protected static final String chName 		= "Name";
	protected static final String chContact 	= "Contact";
	protected static final String chContactEmail	= "ContactEmail";
	protected static final String chContactPhone	= "ContactPhoneNumber";
	protected static final String chContactAddress	= "StreetAddress";
	protected static final String chDevice 		= "Device";
	protected static final String ch_a 		= "ch";
	protected static final String chVersion_a		= "version";

	protected static final String rmeChassis 	= "Chassis";
	protected static final String rmeModel 		= "Model";
	protected static final String rmeHWVer 		= "HardwareVersion";
	protected static final String rmeSerNum 	= "SerialNumber";
	protected static final String rmeCard 		= "Card";
	protected static final String rmeLocInCont	= "LocationWithContainer";
	protected static final String rmePartNum 	= "PartNumber";
	protected static final String rmeSWId		= "SoftwareIdentity";
	protected static final String rmeVerStr 	= "VersionString";
	protected static final String rme_a 		= "rme";

	protected static final String attachInline_sd  = "inline";
	protected static final String attachExtern_sd  = "external";

	//
	// constructor/destructor methods
	//
	private void initData()
	{
		// Seeds the request map so fields not supplied by configuration still pass validation or
		// produce elements: session endpoints, empty builder name and version, severity 0, a
		// single block group marked last and primary, a brand, a message description and an empty
		// system contact. Later setConfig or setRequestData calls overwrite these keys.
		sLog.debug("Initializing internal message data");

		//
		// Generic Request Data
		//

		reqData = new HashMap<String, String>();

		//
		// SOAP Envelope/Header
		//

		// Session
		setInternalReqData(amlSession + "_" + amlTo, "http://tools.cisco.com/neddce/services/DDCEService" );
		// Via has its own default here; makeAmlSession also falls back to the From value if Via is
		// later set to null or empty.
		setInternalReqData(amlSession + "_" + amlPath + "_" + amlVia,  "http://www.cisco.com/appliance/uri");
		setInternalReqData(amlSession + "_" + amlFrom, "http://www.cisco.com/appliance/uri" );

		//
		// SOAP Envelope/Body/Block
		//

		// Header
		setInternalReqData(amlBlock + "_" + amlHeader + "_" + amlBuilder + "_" + amlName, "");
		setInternalReqData(amlBlock + "_" + amlHeader + "_" + amlBuilder + "_" + amlVersion, "");
		setInternalReqData(amlBlock + "_" + amlHeader + "_" + amlSeverity, "0");
		setInternalReqData(amlBlock + "_" + amlHeader + "_" + amlBlockGroup + "_" + amlNumber, "0");
		setInternalReqData(amlBlock + "_" + amlHeader + "_" + amlBlockGroup + "_" + amlIsLast, "true");
		setInternalReqData(amlBlock + "_" + amlHeader + "_" + amlBlockGroup + "_" + amlIsPrimary, "true");
		setInternalReqData(amlBlock + "_" + amlHeader + "_" + amlBlockGroup + "_" + amlWaitForPrimary, "false");

		// Attachments - none

		// Content

			//
			// CallHome Content
			//

		// CallHome
		setInternalReqData(chCallHome + "_" + chEvent + "_" + chBrand, "Cisco Systems" );
		setInternalReqData(chCallHome + "_" + chMsgDesc, "A Call Home Message" );

		// Customer Information
		setInternalReqData(chCallHome + "_" + chCustData + "_" + chSysInfo + "_" + chContact, "" );

		//
		// Response Data (Result)
		//
		rspData = new HashMap<String, String>();
	}

	/**
	 * Each instance starts with fresh request and response maps; no document exists until
	 * buildRequestMessage runs.
	 */
	protected BaseMessage()
	{
		initData();
	}

	/**
	 * return a string which represent current time
	 *
	 */
	protected String getCurrentTime( )
	{
	    // Formats one instant both as local date-time and as its RFC 822 zone offset, then splices
	    // a colon into the offset: an offset of +0530 yields the suffix GMT+05:30 after the
	    // yyyy-MM-dd HH:mm:ss text.
	    Date date = new Date();

	    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	    SimpleDateFormat fmt2 = new SimpleDateFormat("Z", Locale.ENGLISH);

	    // The Z pattern gives a sign followed by four digits, so indexes 0 to 4 below are always
	    // present.
	    char[] gmtOffset = fmt2.format(date.getTime()).toCharArray();

	    return fmt.format(date.getTime()) + " GMT" + gmtOffset[0] + gmtOffset[1] + gmtOffset[2] + ":" + gmtOffset[3] + gmtOffset[4];
	}

	/**
	 * return unique value
	 *
	 */
	protected String generateID(String prefix)
	{
		// Builds three colon-separated parts: the prefix followed by a random number in upper-case
		// hex, the chassis serial number from the request map, and the current epoch milliseconds
		// in upper-case hex. For prefix M, a random 255 and serial S1 the result starts MFF:S1:
		// and ends with the hex time. It returns null only when an exception is caught.
		String id = null;
		try
		{
			// A null or empty prefix becomes ID, so the first part never starts with an empty
			// prefix.
			if(prefix == null || prefix.isEmpty())
				prefix="ID";

			long msecs = Calendar.getInstance().getTimeInMillis();
			String third = Long.toString(msecs, 16).toUpperCase();

			Random randu = new Random();
			// nextInt(999999) yields 0 to 999998, which is at most five hex digits (F423E).
			int uniqueId_d = randu.nextInt(999999);
			String first = prefix + Integer.toString(uniqueId_d, 16).toUpperCase();

			//get device serial number
			String second = getInternalReqData(chCallHome + "_" + chDevice + "_" + rmeChassis + "_" + rmeSerNum);

			// A missing serial does not stop the ID; the error text itself becomes the middle
			// part, so the ID still has three parts.
			if(second == null || second.isEmpty())
			{
				second = "Cannot get serial number value, please check PD Info Collector Class!";
				sLog.error(second);
			}

			id = first + ":" + second + ":" + third;

			sLog.debug("ID: " + id);
		}
		catch ( Exception e )
		{
			sLog.warn("Unable to create a unique ID.");
		}

		return id;
	}

	/**
	 * return device ID
	 *
	 */
	protected String getDeviceId()
	{
		//get device type
		String type = getInternalReqData(chCallHome + "_" + chCustData + "_" + chContractData + "_" + chDevId + "_" + "Type");

		//get SID
		String sid = getInternalReqData(chCallHome + "_" + chCustData + "_" + chContractData + "_" + chDevId + "_" + "SID");

		//get device serial number
		String serial = getInternalReqData(chCallHome + "_" + chCustData + "_" + chContractData + "_" + chDevId + "_" + "Serial");

		// Joins device type, SID and serial with @; the type and serial lookups fall back to the
		// chassis model and serial inside getInternalReqData, and a missing SID becomes C. With
		// type R1, no SID and serial S1 this returns R1@C@S1; with nothing set at all it returns
		// @C@, never null.
		String id = null;

		if(type == null)
			type = "";

		if(sid == null)
			sid = "C"; // default

		if(serial == null)
			serial = "";

		id = type + "@" + sid + "@" + serial;

		sLog.debug("Device ID: " + id);

		return id;
	}

	/**
	 * Single entry point for request values: normalises two numeric keys, replaces null values of
	 * certain keys with defaults, then stores the result, overwriting any earlier value. Builder
	 * name, builder version and the six Card_ field prefixes get an empty string for null. name
	 * must not be null, because the startsWith checks would throw; the public
	 * setRequestData(String, String) guards this.
	 */
	protected void setInternalReqData(String name, String value)
	{
		//
		// Pre-Process values for consistency across data
		//

		if((amlBlock + "_" + amlHeader + "_" + amlBlockGroup + "_" + amlNumber).equalsIgnoreCase(name))
		{
			// BlockGroup Number must be a non-negative integer: -2 becomes 0, text that is not a
			// number, including null, becomes 0, and 7 is kept as given. The key match ignores
			// case, but the value is stored under the name exactly as passed.
			try {
				int i = Integer.parseInt(value);
				if(i < 0 )
					value = "0";
			}
			catch(Exception e) {
				value = "0";
			}
		}

		if((amlBlock + "_" + amlHeader + "_" + amlSeverity).equalsIgnoreCase(name))
		{
			// Severity is clamped into 0 to 9: -1 gives 0, 12 gives 9, and a non-number or null
			// gives 0.
			try {
				int i = Integer.parseInt(value);
				if(i < 0 )
					value = "0";
				if(i > 9)
					value = "9";
			}
			catch(Exception e) {
				value = "0";
			}
		}

		//
		// Insert default values of real-world data
		//

		if((amlBlock + "_" + amlHeader + "_" + amlBuilder + "_" + amlName).equalsIgnoreCase(name) && value == null ||
		   (amlBlock + "_" + amlHeader + "_" + amlBuilder + "_" + amlVersion).equalsIgnoreCase(name) && value == null ||

		   name.startsWith("Card_Model") && value == null ||
		   name.startsWith("Card_SerialNumber") && value == null ||
		   name.startsWith("Card_LocationWithinContainer") && value == null ||
		   name.startsWith("Card_PartNumber") && value == null ||
		   name.startsWith("Card_HardwareVersion") && value == null ||
		   name.startsWith("Card_SoftwareIdentity_VersionString") && value == null
		)
			value="";

		//
		// Insert default values for attachments
		//
		if(name.startsWith(amlAttachment + "_" + amlName) && value == null)
			value = "No name";

		// The attachment defaults match by prefix, so numbered keys such as Attachment@Attribute:2
		// also receive inline when null; only a null value is replaced, an empty string is kept as
		// is.
		if(name.startsWith(amlAttachment + "@Attribute") && value == null)
			value = attachInline_sd;

		if(name.startsWith(amlAttachment + "_" + amlData + "@Encoding") && value == null)
			value = "plain";

		sLog.debug("Set request data: " + name + " = " + value);

		reqData.put(name, value);
	}

	/**
	 * Plain map lookup, except for three keys that borrow another field when their own value is
	 * null or empty: contract device Type falls back to the chassis Model, contract device Serial
	 * to the chassis SerialNumber, and user Email to the system info ContactEmail. The borrowed
	 * value is returned as found and may itself be null or empty. Key matching is exact and
	 * case-sensitive.
	 */
	protected String getInternalReqData(String name)
	{
		String value=null;

		try
		{
			// HashMap.get returns null for an absent key and accepts a null key, so a missing
			// entry simply yields null rather than reaching the catch.
			value = reqData.get(name);

			//
			// treat some specific values with special consideration
			//

			if((chCallHome + "_" + chCustData + "_" + chContractData + "_" + chDevId + "_" + "Type").equals(name)
			   && ((value == null) || value.isEmpty()) )
			   value = reqData.get(chCallHome + "_" + chDevice + "_" + rmeChassis + "_" + rmeModel);

			if((chCallHome + "_" + chCustData + "_" + chContractData + "_" + chDevId + "_" + "Serial").equals(name)
			   && ((value == null) || value.isEmpty()) )
			   value = reqData.get(chCallHome + "_" + chDevice + "_" + rmeChassis + "_" + rmeSerNum);

			if((chCallHome + "_" + chCustData + "_" + chUserData + "_" + chEmail).equals(name)
			   && ((value == null) || value.isEmpty()) )
			   value = reqData.get(chCallHome + "_" + chCustData + "_" + chSysInfo + "_" + chContactEmail);
		}
		catch(Exception e)
		{
			sLog.debug("Key, " + name + ", is not found");
		}

		return value;
	}

	/**
	 * Tries name, then defaultName, then the literal defaultValue, moving on whenever the current
	 * result is null or empty. When both lookups come back empty and defaultValue is null, the
	 * result is whatever defaultName gave, so with a null defaultName an empty value under name
	 * comes back as null; makeAmlBlockAttachment therefore treats empty data like missing data.
	 */
	protected String getInternalReqDataWithDefault(String name, String defaultName, String defaultValue) throws CallHomeException
	{
		sLog.debug("Get internal data for " + name);

		String value=null;

		try
		{
			value = getInternalReqData(name);
			if(value == null || value.isEmpty())
			{
				sLog.debug("No data found. Trying " + defaultName);
				value = getInternalReqData(defaultName);
				if(value == null || value.isEmpty())
				{
					if(defaultValue != null)
					{
						sLog.debug("No data found. Using  " + defaultValue);
						value = defaultValue;
					}
				}
			}
		}
		catch(Exception e)
		{
			sLog.debug("Internal data not found");
		}

		return value;

	}

	/**
	 * Renders the exception's full stack trace into a string for log and exception messages.
	 */
	protected String stackTraceToString( Exception e )
	{
		StringWriter sWriter = new StringWriter();
		PrintWriter pWriter = new PrintWriter( sWriter );
		e.printStackTrace( pWriter );

		return sWriter.toString();
	}

	/**
	 * Always throws and never returns normally, so code after a call to it does not run. The
	 * message is msg plus either e.toString() or the full trace, chosen by stackTraceOnException,
	 * and the error type is always CH_ERR_MSG_CREATE.
	 */
	protected void throwCallHomeExceptionFromException( Exception e, String msg ) throws CallHomeException
	{
		if(!stackTraceOnException)
		{
			sLog.warn(msg + ": " + e.toString());
			throw new CallHomeException(msg + ": " + e.toString(), ErrorType.CH_ERR_MSG_CREATE);
		}

		sLog.warn(msg + ": " + stackTraceToString(e));
		throw new CallHomeException(msg + ": " + stackTraceToString(e), ErrorType.CH_ERR_MSG_CREATE);
	}

	/**
	 * Creates an unattached element in buildReq with a qualified name such as ch:Event; used for
	 * containers that get child elements rather than text.
	 */
	protected Element makeElement( String name ) throws CallHomeException
	{
		Element element = null;

		try
		{
			element = buildReq.createElement(name);
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: " + name );
		}

		return element;
	}

	/**
	 * Creates a text-only element. A null data raises CallHomeException naming the element, while
	 * an empty string still creates an empty element, so callers substitute empty strings for
	 * fields they always want emitted, as makeCallHomeCustomerData does for CCOID.
	 */
	protected Element makeElement( String name, String data ) throws CallHomeException
	{
		Element element = null;

		if(data == null)
			throw new CallHomeException("No data for required element: " + name + ".", ErrorType.CH_ERR_MSG_CREATE );

		try
		{
			element = buildReq.createElement(name);

			element.setTextContent( data );
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: " + name );
		}

		return element;
	}

	/**
	 * Checks the map before any element is built so that a missing field is reported by name with
	 * CH_ERR_NO_DATA instead of failing deep in makeElement. Session To and From, ContactEmail and
	 * user Email must be non-empty; the other fields only need to be present, so an empty string
	 * passes. Reads go through getInternalReqData, so its fallback keys apply here too.
	 */
	protected void validateReqData() throws CallHomeException
	{
		String value=null;

		sLog.debug("Validating base message data");

		value=getInternalReqData(amlSession + "_" + amlTo);
		if(value == null || value.isEmpty())
			throw new CallHomeException("No Session To. Required!", ErrorType.CH_ERR_NO_DATA);

		value=getInternalReqData(amlSession + "_" + amlFrom);
		if(value == null || value.isEmpty())
			throw new CallHomeException("No Session From. Required!", ErrorType.CH_ERR_NO_DATA);

		value=getInternalReqData(chCallHome + "_" + chCustData + "_" + chSysInfo + "_" + chName);
		if(value == null)
			throw new CallHomeException("No System Info Name. Required!", ErrorType.CH_ERR_NO_DATA);

		// Contact is seeded as an empty string by initData, so this check passes unless the key is
		// later set to null.
		value=getInternalReqData(chCallHome + "_" + chCustData + "_" + chSysInfo + "_" + chContact);
		if(value == null)
			throw new CallHomeException("No System Info Contact. Required!", ErrorType.CH_ERR_NO_DATA);

		value=getInternalReqData(chCallHome + "_" + chCustData + "_" + chSysInfo + "_" + chContactEmail);
		if(value == null || value.isEmpty())
			throw new CallHomeException("No System Info Contact Email. Required!", ErrorType.CH_ERR_NO_DATA);

		value=getInternalReqData(chCallHome + "_" + chEvent + "_" + chType);
		if(value == null)
			throw new CallHomeException("No Event Type. Required!", ErrorType.CH_ERR_NO_DATA);

		value=getInternalReqData(chCallHome + "_" + chEvent + "_" + chBrand);
		if(value == null)
			throw new CallHomeException("No Event Brand. Required!", ErrorType.CH_ERR_NO_DATA);

		value=getInternalReqData(chCallHome + "_" + chEvent + "_" + chSeries);
		if(value == null)
			throw new CallHomeException("No Event Series. Required!", ErrorType.CH_ERR_NO_DATA);

		value=getInternalReqData(chCallHome + "_" + chDevice + "_" + rmeChassis + "_" + rmeModel);
		if(value == null)
			throw new CallHomeException("No Chassis Model. Required!", ErrorType.CH_ERR_NO_DATA);

		value=getInternalReqData(chCallHome + "_" + chDevice + "_" + rmeChassis + "_" + rmeHWVer);
		if(value == null)
			throw new CallHomeException("No Chassis Hardware Version. Required!", ErrorType.CH_ERR_NO_DATA);

		value=getInternalReqData(chCallHome + "_" + chDevice + "_" + rmeChassis + "_" + rmeSerNum);
		if(value == null)
			throw new CallHomeException("No Chassis Serial Number. Required!", ErrorType.CH_ERR_NO_DATA);

		value=getInternalReqData(chCallHome + "_" + chMsgDesc);
		if(value == null)
			throw new CallHomeException("No Message Description. Required!", ErrorType.CH_ERR_NO_DATA);

		value=getDeviceId();
		if(value == null)
			throw new CallHomeException("No Device ID. Required!", ErrorType.CH_ERR_NO_DATA);

		value=getInternalReqData(amlBlock + "_" + amlHeader + "_" + amlType);
		if(value == null)
			throw new CallHomeException("No Block Type. Required!", ErrorType.CH_ERR_NO_DATA);

		//
		// Validate data for general content section
		//

		value=getInternalReqData(chCallHome + "_" + chCustData + "_" + chUserData + "_" + chEmail);
		// User Email falls back to ContactEmail inside getInternalReqData, so an unset user email
		// is satisfied by the contact email already checked above.
		if(value == null || value.isEmpty())
			throw new CallHomeException("No Contact User Email Address. Required!", ErrorType.CH_ERR_NO_DATA);
	}

	/**
	 * Validation runs first, so nothing is created in the document when a required field is
	 * missing. The result is an Envelope whose Header holds the session and whose Body holds the
	 * block; it is returned unattached and buildRequestMessage appends it to the document.
	 */
	protected Element makeRequestMessage() throws CallHomeException
	{
		Element root = null;

		sLog.debug("Make request message");

		validateReqData();

		try
		{
			root = makeElement( SOAP_ENV_NS + soapEnvelope );

			// Namespace declarations are written as ordinary attributes on the elements, so the
			// prefixed names used throughout serialise alongside matching xmlns attributes.
			root.setAttribute( XML_NS + soapEnv_a, soapEnv_sd);

			Element hdr = makeElement( SOAP_ENV_NS + soapHeader );
			Element session = makeAmlSession();
			Element body = makeElement( SOAP_ENV_NS + soapBody );
			Element block = makeAmlBlock();

			hdr.appendChild( session );
			body.appendChild( block );

			root.appendChild( hdr );
			root.appendChild( body );
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make messaage" );
		}

		return root;
	}

	/**
	 * Produces the session header with children in the order To, Path (holding Via), From,
	 * MessageId; a new message ID is generated on each call.
	 */
	protected Element makeAmlSession() throws CallHomeException
	{
		Element root = null;

		sLog.debug("Make AML Session");

		try
		{
			root = makeElement( AML_SESSION_NS + amlSession );

			root.setAttribute(   XML_NS + amlSession_a,	amlSession_sd);
			root.setAttribute( SOAP_ENV_NS + soapMustUnderstand_a, true_sd );
			root.setAttribute( SOAP_ENV_NS + soapRole_a, soapRole_sd );

			Element to = makeElement( AML_SESSION_NS + amlTo, getInternalReqData(amlSession + "_" + amlTo) );
			Element from = makeElement( AML_SESSION_NS + amlFrom,  getInternalReqData(amlSession + "_" + amlFrom) );
			Element msgId = makeAmlSessionMessageId();

			String via_s = getInternalReqData(amlSession + "_" + amlPath + "_" + amlVia);

			// An empty or missing Via is replaced by the From value, which validation already
			// required to be non-empty, so Path always gets a Via with text.
			if(via_s == null || via_s.isEmpty())
				via_s = getInternalReqData(amlSession + "_" + amlFrom);

			Element via   = makeElement( AML_SESSION_NS + amlVia,  via_s);
			Element path  = makeElement( AML_SESSION_NS + amlPath);

			root.appendChild( to );

			path.appendChild( via );
			root.appendChild( path );

			root.appendChild( from );
			root.appendChild( msgId );
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: Session" );
		}

		return root;
	}

	/**
	 * Wraps generateID with prefix M; a null ID becomes an explicit error here rather than a
	 * null-data failure in makeElement.
	 */
	protected Element makeAmlSessionMessageId() throws CallHomeException
	{
		Element root = null;

		sLog.debug("Make AML Session message ID");

		try
		{
			String msgId = generateID("M");

			if(msgId == null)
				throw new CallHomeException("No unique ID. Required!", ErrorType.CH_ERR_MSG_CREATE);

			root = makeElement( AML_SESSION_NS + amlMessageId, msgId );
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: MessageId" );
		}

		return root;
	}

	/**
	 * Header and Content are always present; Attachments is appended only when
	 * makeAmlBlockAttachments returns an element, so with no attachment data the block has just
	 * two children.
	 */
	protected Element makeAmlBlock() throws CallHomeException
	{
		Element root = null;
		Element attachments;

		sLog.debug("Make AML Block");

		try
		{
			root = makeElement( AML_BLK_NS + amlBlock );

			root.setAttribute( XML_NS + amlBlock_a, amlBlock_sd );

			Element hdr = makeAmlBlockHeader();
			Element content = makeAmlBlockContent();

			root.appendChild( hdr );
			root.appendChild( content );

			attachments = makeAmlBlockAttachments();
			if(attachments != null)
				root.appendChild( attachments );
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: Block" );
		}

		return root;
	}

	/**
	 * Builder Name and Version are seeded as empty strings and nulls are stored as empty strings
	 * by setInternalReqData, so they normally produce empty elements rather than errors.
	 */
	protected Element makeAmlBlockBuilder() throws CallHomeException
	{
		Element root = null;

		sLog.debug("Make AML Block Builder");

		try
		{
			root = makeElement( AML_BLK_NS + amlBuilder );

			Element name = makeElement( AML_BLK_NS + amlName, 		getInternalReqData(amlBlock + "_" + amlHeader + "_" + amlBuilder + "_" + amlName) );
			Element version = makeElement( AML_BLK_NS + amlVersion,  getInternalReqData(amlBlock + "_" + amlHeader + "_" + amlBuilder + "_" + amlVersion) );

			root.appendChild( name );
			root.appendChild( version );
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: Builder" );
		}

		return root;
	}

	/**
	 * Emits GroupId, Number, IsLast, IsPrimary and WaitForPrimary in that order. The group ID is
	 * generated fresh with prefix G on every build, so two builds of the same data get different
	 * group IDs; Number was already clamped to a non-negative value when stored.
	 */
	protected Element makeAmlBlockGroup() throws CallHomeException
	{
		Element root = null;

		sLog.debug("Make AML Block Group");

		try
		{
			root = makeElement( AML_BLK_NS + amlBlockGroup );

			Element id = makeElement( AML_BLK_NS + amlGroupId, generateID("G") ); // group id prefix
			Element num = makeElement( AML_BLK_NS + amlNumber, getInternalReqData(amlBlock + "_" + amlHeader + "_" + amlBlockGroup + "_" + amlNumber) );
			Element last = makeElement( AML_BLK_NS + amlIsLast, getInternalReqData(amlBlock + "_" + amlHeader + "_" + amlBlockGroup + "_" + amlIsLast) );
			Element prim = makeElement( AML_BLK_NS + amlIsPrimary, getInternalReqData(amlBlock + "_" + amlHeader + "_" + amlBlockGroup + "_" + amlIsPrimary) );
			Element wfp = makeElement( AML_BLK_NS + amlWaitForPrimary, getInternalReqData(amlBlock + "_" + amlHeader + "_" + amlBlockGroup + "_" + amlWaitForPrimary) );

			root.appendChild( id );
			root.appendChild( num );
			root.appendChild( last );
			root.appendChild( prim );
			root.appendChild( wfp );
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: BlockGroup" );
		}

		return root;
	}

	/**
	 * Block header order is Type, CreationDate, Builder, BlockGroup, Severity; CreationDate is
	 * taken at build time from getCurrentTime, not from the map.
	 */
	protected Element makeAmlBlockHeader() throws CallHomeException
	{
		Element root = null;

		sLog.debug("Make AML Block Header");

		try
		{
			root = makeElement( AML_BLK_NS + amlHeader );

			Element type 		= makeElement( AML_BLK_NS + amlType, getInternalReqData(amlBlock + "_" + amlHeader + "_" + amlType) );
			Element date 		= makeElement( AML_BLK_NS + amlCreationDate, getCurrentTime() );
			Element bldr 		= makeAmlBlockBuilder();
			Element group 		= makeAmlBlockGroup();
			Element severity	= makeElement( AML_BLK_NS + amlSeverity, getInternalReqData(amlBlock + "_" + amlHeader + "_" + amlSeverity) );

			root.appendChild( type );
			root.appendChild( date );
			root.appendChild( bldr );
			root.appendChild( group );
			root.appendChild( severity );
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: Session" );
		}

		return root;
	}

	protected Element makeAmlBlockContent() throws CallHomeException
	{
		Element root = null;

		sLog.debug("Make AML Block Content");

		try
		{
			root = makeElement( AML_BLK_NS + amlContent );

			Element ch = makeAmlCallHome();

			root.appendChild( ch );
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: Content" );
		}

		return root;
	}

	/**
	 * Builds the content with EventTime, MessageDescription, Event, CustomerData and Device in
	 * that order; EventTime comes from its own getCurrentTime call, so it can differ from the
	 * block CreationDate if a second boundary passes between the two calls.
	 */
	protected Element makeAmlCallHome() throws CallHomeException
	{
		Element root = null;

		sLog.debug("Make CallHome");

		try
		{
			root = makeElement( CH_NS + chCallHome );

			root.setAttribute( XML_NS + ch_a, 			chInv_sd );
			root.setAttribute( chVersion_a, 	chVersion_sd );

			Element time 		= makeElement( CH_NS + chEventTime, getCurrentTime() );
			Element desc 		= makeElement( CH_NS + chMsgDesc, getInternalReqData(chCallHome + "_" + chMsgDesc) );
			Element event 		= makeCallHomeEvent();
			Element cust 		= makeCallHomeCustomerData();
			Element dev 		= makeCallHomeDevice();

			root.appendChild( time );
			root.appendChild( desc );
			root.appendChild( event );
			root.appendChild( cust );
			root.appendChild( dev );
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: CallHome" );
		}

		return root;
	}

	/**
	 * Type, Brand and Series are required and passed validation earlier. SubType is omitted only
	 * when its value is null, so an empty string still yields an empty SubType element.
	 */
	protected Element makeCallHomeEvent() throws CallHomeException
	{
		Element root = null;

		sLog.debug("Make CallHome Event");

		try
		{
			String value=null;

			root = makeElement( CH_NS + chEvent );

			Element type 	= makeElement( CH_NS + chType, getInternalReqData(chCallHome + "_" + chEvent + "_" + chType) );

			root.appendChild( type );

			if((value=getInternalReqData(chCallHome + "_" + chEvent + "_" + chSubType)) != null)
			{
				Element subtype	= makeElement( CH_NS + chSubType, value );

				root.appendChild( subtype );
			}

			Element brand 	= makeElement( CH_NS + chBrand, getInternalReqData(chCallHome + "_" + chEvent + "_" + chBrand) );
			Element series 	= makeElement( CH_NS + chSeries, getInternalReqData(chCallHome + "_" + chEvent + "_" + chSeries) );

			root.appendChild( brand );
			root.appendChild( series );
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: Event" );
		}

		return root;
	}

	/**
	 * Order is UserData (holding Email), ContractData, SystemInfo, CCOID, then the optional
	 * IdToken. CCOID is always emitted, empty when unset, whereas IdToken, read from the key
	 * ending _idToken, appears only when non-empty.
	 */
	protected Element makeCallHomeCustomerData() throws CallHomeException
	{
		Element root = null;

		sLog.debug("Make CallHome Customer Data");

		try
		{
			String value=null;

			root = makeElement( CH_NS + chCustData );

			Element userdata 	= makeElement( CH_NS + chUserData );
			Element email		= makeElement( CH_NS + chEmail, getInternalReqData(chCallHome + "_" + chCustData + "_" + chUserData + "_" + chEmail) );
			Element contractdata	= makeCallHomeContractData();
			Element sysinfo		= makeCallHomeSystemInfo();

			userdata.appendChild( email );
			root.appendChild( userdata );

			root.appendChild( contractdata );
			root.appendChild( sysinfo );

			value=getInternalReqData(chCallHome + "_" + chCustData + "_" + chCCOID);

			if(value == null)
				value="";

			Element ccoid 	= makeElement( CH_NS + chCCOID, value );

			root.appendChild( ccoid );

			value=getInternalReqData(chCallHome + "_" + chCustData + "_idToken");

			if(value != null && !value.isEmpty())
			{
				Element idtoken 	= makeElement( CH_NS + chIdToken, value );

				root.appendChild( idtoken );
			}
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: CustomerData" );
		}

		return root;
	}

	/**
	 * DeviceId is always present because getDeviceId never returns null; CustomerId, SiteId and
	 * ContractId follow only when their keys, ending _CustomerID, _SiteID and _ContractID, hold
	 * non-empty values.
	 */
	protected Element makeCallHomeContractData() throws CallHomeException
	{
		Element root = null;

		sLog.debug("Make CallHome Contract Data");

		try
		{
			String value;

			root = makeElement( CH_NS + chContractData );

			Element devid 	= makeElement( CH_NS + chDevId, getDeviceId() );

			root.appendChild( devid );

			value=getInternalReqData(chCallHome + "_" + chCustData + "_" + chContractData + "_CustomerID");
			if(value != null && !value.isEmpty())
			{
				Element custid 	= makeElement( CH_NS + chCustId, value );

				root.appendChild( custid );
			}

			value=getInternalReqData(chCallHome + "_" + chCustData + "_" + chContractData + "_SiteID");
			if(value != null && !value.isEmpty())
			{
				Element siteid 	= makeElement( CH_NS + chSiteId, value );

				root.appendChild( siteid );
			}

			value=getInternalReqData(chCallHome + "_" + chCustData + "_" + chContractData + "_ContractID");
			if(value != null && !value.isEmpty())
			{
				Element contid 	= makeElement( CH_NS + chContractId, value );

				root.appendChild( contid );
			}
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: ContractData" );
		}

		return root;
	}

	/**
	 * Name, Contact and ContactEmail are required, since a null value makes makeElement throw;
	 * phone number and street address are added only when non-empty.
	 */
	protected Element makeCallHomeSystemInfo() throws CallHomeException
	{
		Element root = null;

		sLog.debug("Make CallHome System Info");

		try
		{
			String value=null;

			root = makeElement( CH_NS + chSysInfo );

			Element name	 = makeElement( CH_NS + chName, getInternalReqData(chCallHome + "_" + chCustData + "_" + chSysInfo + "_" + chName) );
			Element contact  = makeElement( CH_NS + chContact, getInternalReqData(chCallHome + "_" + chCustData + "_" + chSysInfo + "_" + chContact) );
			Element email	 = makeElement( CH_NS + chContactEmail, getInternalReqData(chCallHome + "_" + chCustData + "_" + chSysInfo + "_" + chContactEmail) );

			root.appendChild( name );
			root.appendChild( contact );
			root.appendChild( email );

			value=getInternalReqData(chCallHome + "_" + chCustData + "_" + chSysInfo + "_" + chContactPhone);

			if(value != null && !value.isEmpty())
			{
				Element phone 	= makeElement( CH_NS + chContactPhone, value );

				root.appendChild( phone );
			}

			//get Street Address
			value=getInternalReqData(chCallHome + "_" + chCustData + "_" + chSysInfo + "_" + chContactAddress);

			if(value != null && !value.isEmpty())
			{
				Element addr 	= makeElement( CH_NS + chContactAddress, value );

				root.appendChild( addr );
			}

		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: CustomerData" );
		}

		return root;
	}

	/**
	 * Device wraps only the chassis element built by makeDeviceChassis.
	 */
	protected Element makeCallHomeDevice() throws CallHomeException
	{
		Element root = null;

		sLog.debug("Make CallHome Device");

		try
		{
			root = makeElement( CH_NS + chDevice );

			Element chassis = makeDeviceChassis();

			root.appendChild( chassis );
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: Device" );
		}

		return root;
	}

	/**
	 * After Model, HardwareVersion and SerialNumber, card elements are added. With cardNum set to
	 * n, cards with suffixes :1 through :n are tried and each one with complete data is appended;
	 * with cardNum absent or empty, a single unsuffixed card is tried. A cardNum of 0 or less adds
	 * no cards, and a non-numeric one makes parseInt throw, which ends in a CallHomeException.
	 */
	protected Element makeDeviceChassis() throws CallHomeException
	{
		Element root = null;

		sLog.debug("Make Device Chassis");

		try
		{
			root = makeElement( RME_NS + rmeChassis );

			root.setAttribute( XML_NS + rme_a, 		rme_sd );

			Element model	= makeElement( RME_NS + rmeModel, getInternalReqData(chCallHome + "_" + chDevice + "_" + rmeChassis + "_" + rmeModel) );
			Element ver		= makeElement( RME_NS + rmeHWVer, getInternalReqData(chCallHome + "_" + chDevice + "_" + rmeChassis + "_" + rmeHWVer) );
			Element s_num	= makeElement( RME_NS + rmeSerNum, getInternalReqData(chCallHome + "_" + chDevice + "_" + rmeChassis + "_" + rmeSerNum) );

			root.appendChild( model );
			root.appendChild( ver );
			root.appendChild( s_num );

			String num_c = this.getInternalReqData("cardNum");

			if(num_c != null && !num_c.isEmpty())
			{
				int num = Integer.parseInt(num_c);

				for ( int i = 1; i <= num; i++)
				{
					Element card = makeChassisCard(":"+i);
					if (card != null )
					{
						sLog.debug("Added card: :"+i);
						root.appendChild( card );
					}
				}
			}
			else
			{
				Element card = makeChassisCard("");
				if (card != null )
				{
					sLog.debug("Add card");
					root.appendChild( card );
				}
				else
				{
					sLog.debug("No cards");
				}
			}

			// Subclass hook; the base version returns null, so nothing is appended.
			Element add_info = makeDeviceAdditionalInformation();

			if(add_info != null)
				root.appendChild( add_info );

		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: Chassis" );
		}

		return root;
	}

	/**
	 * Returns null when prepareCardRequestData finds the six Card_ keys incomplete for this
	 * suffix, which is also what ends the recursion. Otherwise it builds the card's fields and
	 * then recurses for nested cards whose suffix extends this one: for card :2 with cardNum:2 set
	 * to 3 it tries :2:1, :2:2 and :2:3, and without cardNum:2 it tries only :2:1.
	 */
	protected Element makeChassisCard(String name_ext) throws CallHomeException
	{
		Element root = null;

		sLog.debug("Make Chassis Card");

		try
		{
			if (this.prepareCardRequestData(name_ext) == true)
			{
				// The card element is created with the rme prefix, like the chassis and its children.
				root = this.makeElement( RME_NS + rmeCard );
				Element model = makeElement( RME_NS + rmeModel, this.getInternalReqData("Card_Model" + name_ext));
				Element s_num = makeElement( RME_NS + rmeSerNum, this.getInternalReqData("Card_SerialNumber" + name_ext));
				Element loc = makeElement( RME_NS + rmeLocInCont, this.getInternalReqData("Card_LocationWithinContainer" + name_ext));
				Element part = makeElement( RME_NS + rmePartNum, this.getInternalReqData("Card_PartNumber" + name_ext));
				Element ver = makeElement( RME_NS + "HardwareVersion", this.getInternalReqData("Card_HardwareVersion" + name_ext));
				Element swid = makeElement( RME_NS + rmeSWId );
				Element swv = makeElement( RME_NS + rmeVerStr, this.getInternalReqData("Card_SoftwareIdentity_VersionString" + name_ext));
				swid.appendChild( swv );

				root.appendChild( model );
				root.appendChild( s_num );
				root.appendChild( loc );
				root.appendChild( part );
				root.appendChild( ver );
				root.appendChild( swid );

				// The unsuffixed card is treated as :1 for its children, so its nested count is
				// read from cardNum:1 and its first child is :1:1, the same children a card with
				// suffix :1 would look up.
				if ( name_ext.isEmpty() )
					name_ext = ":1";

				String num_c = this.getInternalReqData("cardNum" + name_ext);
				if(num_c != null && !num_c.isEmpty())
				{
					int num = Integer.parseInt(num_c);
					for ( int i = 1; i <= num; i++)
					{
						Element card = this.makeChassisCard(name_ext + ":" + i);
						if (card != null )
						{
							sLog.debug("Add card: " + name_ext + ":" + i);
							root.appendChild( card );
						}
					}
				}
				else
				{
					Element card = this.makeChassisCard(name_ext + ":" + "1");
					if (card != null )
					{
						sLog.debug("Add card: " + name_ext + ":" + "1");
						root.appendChild( card );
					}
				}
			}
		}
		catch ( Exception e)
		{
			this.throwCallHomeExceptionFromException( e, "Unable to make: Card" );
		}
		return root;
	}

	/**
	 * Returns true only when all six Card_ keys exist for this suffix, whatever their values; keys
	 * present but holding null are then rewritten as empty strings so the element builders receive
	 * text instead of null.
	 */
	protected boolean prepareCardRequestData(String name_ext) throws CallHomeException
	{
		boolean isNewSet = false;
		sLog.debug("Prepare Card Request Data (" + name_ext + ")");
		try
		{
			if ((reqData.containsKey("Card_Model" + name_ext)) && (reqData.containsKey("Card_SerialNumber" + name_ext)) &&
					(reqData.containsKey("Card_LocationWithinContainer" + name_ext)) && (reqData.containsKey("Card_PartNumber" + name_ext)) &&
					(reqData.containsKey("Card_HardwareVersion" + name_ext)) && (reqData.containsKey("Card_SoftwareIdentity_VersionString" + name_ext)))
			{
				isNewSet = true;
				// All the empty data should be set to empty string, has done in the "setInternalReqData" function
				if (this.getInternalReqData("Card_Model" + name_ext) == null)
					this.setInternalReqData("Card_Model" + name_ext, "");
				if (this.getInternalReqData("Card_SerialNumber" + name_ext) == null)
					this.setInternalReqData("Card_SerialNumber" + name_ext, "");
				if (this.getInternalReqData("Card_LocationWithinContainer" + name_ext) == null)
					this.setInternalReqData("Card_LocationWithinContainer" + name_ext, "");
				if (this.getInternalReqData("Card_PartNumber" + name_ext) == null)
					this.setInternalReqData("Card_PartNumber" + name_ext, "");
				if (this.getInternalReqData("Card_HardwareVersion" + name_ext) == null)
					this.setInternalReqData("Card_HardwareVersion" + name_ext, "");
				if (this.getInternalReqData("Card_SoftwareIdentity_VersionString" + name_ext) == null)
					this.setInternalReqData("Card_SoftwareIdentity_VersionString" + name_ext, "");
			}
		}
		catch ( Exception e )
		{
			this.throwCallHomeExceptionFromException( e, "Unable to prepare card data" );
			isNewSet = false;
		}
		return isNewSet;
	}

	protected Element makeDeviceAdditionalInformation() throws CallHomeException
	{
		sLog.debug("No device additional information elements");
		return null;
	}

	/**
	 * With attachNum set, the Attachments element is created up front and attachments :1 to
	 * attachNum are tried, so it is returned even when none has data; attachNum 0 gives an empty
	 * Attachments element. Without attachNum, one unsuffixed attachment is tried and Attachments
	 * is created only if it exists, otherwise null is returned and makeAmlBlock adds nothing.
	 */
	protected Element makeAmlBlockAttachments() throws CallHomeException
	{
		sLog.info("Begin Make AML Block Attachments");

		Element root = null;

		try
		{
			String num_a = this.getInternalReqData("attachNum");
			if(num_a != null && !num_a.isEmpty())
			{
				//if this is not single attachment and has list of numbered attachments
				root = this.makeElement( AML_BLK_NS + amlAttachments);
				// A non-numeric attachNum makes parseInt throw here, which is converted to a
				// CallHomeException by the catch below.
				int num = Integer.parseInt(num_a);
				for ( int i = 1; i <= num; i++)
				{
					Element attachment = this.makeAmlBlockAttachment(":"+i);
					if (attachment != null)
					{
						sLog.info("Add attachment: :"+i);
						root.appendChild(attachment);
					}
				}
			}
			else
			{
				Element attachment = this.makeAmlBlockAttachment("");
				if (attachment != null)
				{
					root = this.makeElement( AML_BLK_NS + amlAttachments);
					sLog.debug("Add attachment");
					root.appendChild(attachment);
				}
				else
				{
					sLog.debug("No attachments");
				}
			}
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: Attachments" );
		}
		return root;
	}

	/**
	 * An attachment exists only when Attachment_Data plus the suffix holds a non-empty value.
	 * Name, type and encoding are looked up with the suffix, then without it, then defaulted: for
	 * suffix :2 the name comes from Attachment_Name:2, else Attachment_Name, else No name, so
	 * unsuffixed keys act as shared defaults for numbered attachments.
	 */
	protected Element makeAmlBlockAttachment(String name_ext) throws CallHomeException
	{
		sLog.info("Make AML Block Attachment");

        final String attachInfoFmt = "create attachment for %s with type %s";
		Element root = null;

		try
		{
			//makes default data when attachment exists
			String data = this.getInternalReqDataWithDefault(amlAttachment + "_" + amlData + name_ext, null, null);
			if(data != null)
			{
				String name = this.getInternalReqDataWithDefault(amlAttachment + "_" + amlName + name_ext, amlAttachment + "_" + amlName, "No name");
				String type = this.getInternalReqDataWithDefault(amlAttachment + "@Attribute" + name_ext, amlAttachment + "@Attribute", attachInline_sd);
				String encode = this.getInternalReqDataWithDefault(amlAttachment + "_" + amlData + "@Encoding" + name_ext, amlAttachment + "_" + amlData + "@Encoding", "plain");

                sLog.info(String.format(attachInfoFmt, name, type));

				root = this.makeElement( AML_BLK_NS + amlAttachment);

				Element e_name = this.makeElement( AML_BLK_NS + amlName, name );

				Element e_data = this.makeElement( AML_BLK_NS + amlData );

				e_data.setAttribute(amlEncoding_a, encode);
				
				// An inline attachment carries the data as CDATA text and an external one carries
				// it as the href attribute of Data. Any other type value sets neither, leaving a
				// Data element with only its encoding and an Attachment without a type attribute.
				if(attachInline_sd.equals(type))
				{
					root.setAttribute(amlType_a, attachInline_sd);
					e_data.appendChild(buildReq.createCDATASection(data));
				}
				else if(attachExtern_sd.equals(type))
				{
					root.setAttribute(amlType_a, attachExtern_sd);
					e_data.setAttribute(amlHRef_a, data);
				}

				root.appendChild(e_name);
				root.appendChild(e_data);
			}

		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to make: Attachment" );
		}

		return root;
	}

	/**
	 * Reply values are stored as given, without the normalisation applied to request values.
	 */
	protected void setInternalRspData(String name, String value)
	{
		sLog.debug("Set response data: " + name + " = " + value);
		rspData.put(name, value);
	}

	protected String getInternalRspData(String name)
	{
		String value=null;

		try
		{
			value = rspData.get(name);
		}
		catch(Exception e)
		{
			sLog.debug("Key, " + name + ", is not found");
		}

		return value;
	}

	/**
	 * Needs parseRsp set by processResponseMessage; fills the response and result entries with one
	 * shared XPath instance.
	 */
	protected void parseResponseMessage() throws CallHomeException
	{
		sLog.debug("Parse response message");

		XPathFactory factory = XPathFactory.newInstance();
		XPath xp = factory.newXPath();

		try
		{
			parseRspData(xp);
			parseRspResult(xp);
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to parse response" );
		}
	}

	protected void parseRspData(XPath xp) throws CallHomeException
	{
		sLog.debug("Get response data");

		String data = "";

		try
		{
			String xpath = "//Envelope/Body/response";

			sLog.debug("Find XPath, " + xpath + ", in response message");

			// STRING evaluation yields the text of the first matching node, or an empty string
			// when nothing matches, so a reply without the element stores an empty response rather
			// than leaving the key absent.
			data = (String)xp.evaluate(xpath, parseRsp,  XPathConstants.STRING);

			setInternalRspData("response", (data != null ? data : ""));
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to get response data" );
		}
	}

	protected void parseRspResult(XPath xp) throws CallHomeException
	{
		sLog.debug("Get response result");

		String result = "";

		try
		{
			String xpath = "//Envelope/Body/result";

			sLog.debug("Find XPath, " + xpath + ", in response message");

			// As with response, a missing result element is stored as an empty string, which
			// isResponseMessageSuccess treats as failure.
			result = (String)xp.evaluate(xpath, parseRsp,  XPathConstants.STRING);

			setInternalRspData("result", (result != null ? result : ""));
		}
		catch ( Exception e )
		{
			throwCallHomeExceptionFromException( e, "Unable to get response result" );
		}
	}

	/**
	 * Serialises the given element subtree through an identity transformer into a string.
	 * Indentation is four spaces and on when human_readable is set, otherwise zero and off; the
	 * XML declaration is dropped only when no_xml_declaration is set. Any failure is logged with
	 * its trace and becomes CH_ERR_MSG_CONVERT carrying the exception message.
	 */
	protected String elementSectionToString( Element section ) throws CallHomeException
	{
		String s_msg = "";

		String indent_s = "yes";
		int indent_n=4;

		if(!human_readable)
		{
			indent_n=0;
			indent_s="no";
		}

		try
		{
			Source src = new DOMSource( section );
			StreamResult dest = new StreamResult( new StringWriter() );

			TransformerFactory xformerFactory = new TransformerFactoryImpl();
			xformerFactory.setAttribute("indent-number", indent_n);

			Transformer xformer = xformerFactory.newTransformer();

			xformer.setOutputProperty(OutputKeys.INDENT, indent_s);

			if(no_xml_declaration)
				xformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

			xformer.transform( src, dest );

			s_msg = dest.getWriter().toString();
		}
		catch ( Exception e )
		{
			sLog.error("Caught Exception: " + stackTraceToString( e ) );
			throw new CallHomeException("Unable to convert element tree to a string (" + e.getMessage() + ")", ErrorType.CH_ERR_MSG_CONVERT );
		}

		return s_msg;
	}

	//
	// public methods
	//

	/**
	 * Load into internal member data the given properties from configuration
	 *
	 */
	public void setConfig(PropertyMgr config)
	{
		// Copies every configuration property into the request map through setInternalReqData, so
		// the same normalisation applies; keys and values must be Strings for the casts below. A
		// null config or null property map leaves the data unchanged.
		Properties props = null;

		if(config != null && (props = config.getPropertyMap()) != null)
		{
			String key, value;

			for (Iterator<?> iterator = props.keySet().iterator(); iterator.hasNext(); )
			{
				key = (String)iterator.next();

				value = (String)props.get(key);

				setInternalReqData(key, value);
			}
		}
	}

	/**
	 * Load into internal member data the provided request data.
	 * Format MUST match that used internally.
	 * This function will overwrite existing values.
	 *
	 */
	public void setRequestData(Map<String,String> data)
	{
		// Each entry goes through setInternalReqData, overwriting earlier values; a null or empty
		// map changes nothing.
		if(data != null && data.size() > 0)
		{
			for(Map.Entry<String, String> entry : data.entrySet())
			{
				setInternalReqData(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Return a map that represents the request data currently held internally
	 *
	 */
	public Map<String,String> getRequestData()
	{
		// Returns a copy of the raw map, so callers cannot change internal data through it; unlike
		// getRequestData(String), it shows stored values without the fallbacks of
		// getInternalReqData.
		Map<String,String> data = new HashMap<String,String>();
		data.putAll(reqData);
		return data;
	}


	/**
	 * Load into internal member data the provided request data value.
	 * Format MUST match that used internally.
	 * This function will overwrite an existing value.
	 *
	 */
	public void setRequestData(String name, String value)
	{
		// Null names are ignored; a null value is stored, subject to the defaults in
		// setInternalReqData.
		if(name != null)
		{
			setInternalReqData(name, value);
		}
	}

	/**
	 * Get request data value by provided key
	 *
	 */
	public String getRequestData(String name)
	{
		String value = null;

		if(name != null)
		{
			value = getInternalReqData(name);
		}

		return value;
	}

	/**
	 * Get response data value by provided key
	 *
	 */
	public String getResponseData(String name)
	{
		String value = null;

		if(name != null)
		{
			value = getInternalRspData(name);
		}

		return value;
	}

	/**
	 * Instruct message builders to create a human readable (XML indented) message
	 *
	 */
	public void makeMessageHumanReadable(boolean value)
	{
		// These flags take effect at the next serialisation, in buildRequestMessage or
		// getRequestMessage, not on strings already returned.
		human_readable = value;
	}

	/**
	 * Instruct message builders to exclude the xml declaration tag
	 *
	 */
	public void makeMessageNoXmlDeclaration(boolean value)
	{
		no_xml_declaration = value;
	}

	/**
	 * Instruct message builders to create an XML message string based upon
	 * internally held client data. Exceptions encountered during message
	 * creation will be passed back to the caller
	 *
	 */
	public String buildRequestMessage() throws CallHomeException
	{
		Element root = null;
		sLog.info("Build request message");
		// buildReq is replaced with a new empty document before building, so each call starts
		// clean and the previous message is discarded; the make methods depend on this document
		// existing.
		buildReq = null;
		try {
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder= domFactory.newDocumentBuilder();

			buildReq = builder.newDocument();

		} catch (Exception e) {
			sLog.error("fail to build event xml message", e);
		}

		if ( buildReq == null )
			throw new CallHomeException("Unable to make message document", ErrorType.CH_ERR_MSG_CREATE );

		root = makeRequestMessage();

		// The root is attached to the document so getRequestMessage can serialise the same message
		// again later without rebuilding it.
		if ( root != null )
			buildReq.appendChild( root );

		String msg_s = elementSectionToString( root );

		if ( msg_s == null )
			throw new CallHomeException("Unable to make message string", ErrorType.CH_ERR_MSG_CONVERT );

		sLog.debug("Message: "+msg_s);

		return msg_s;
	}

	/**
	 * Instruct message builders to return the already build message held internally.
	 * Message must be created via buildRequestMessage() before this call is valid.
	 *
	 */
	public String getRequestMessage() throws CallHomeException
	{
		Element root = null;
		sLog.info("Get already built request message");

		// Re-serialises the stored document without rebuilding, so IDs and timestamps match the
		// last build while the current display flags apply. Before any build buildReq is null and
		// this throws CH_ERR_NO_DATA.
		if ( buildReq == null )
		{
			throw new CallHomeException("No message available", ErrorType.CH_ERR_NO_DATA );
		}

		root = buildReq.getDocumentElement();

		String msg_s = elementSectionToString( root );

		if ( msg_s == null )
			throw new CallHomeException("Unable to make message string", ErrorType.CH_ERR_MSG_CONVERT );

		sLog.debug("Message: "+msg_s);

		return msg_s;
	}

	/**
	 * Process the given message by parsing it and preparing the object's
	 * memory for client data query
	 *
	 */
	public void processResponseMessage(String message) throws CallHomeException
	{
		// Parses a non-empty reply into parseRsp and extracts its values; null or empty input
		// raises CH_ERR_BAD_ARG, and an unparsable reply raises CH_ERR_MSG_PARSE after the parse
		// error is logged.
		sLog.debug("Process response message");

		if(message != null && !message.isEmpty())
		{
			sLog.debug("message: " + message);
			// Cleared first so a failed parse cannot leave the previous reply's document in place
			// for the extraction step.
			parseRsp = null;

			try {
				ByteArrayInputStream is = new ByteArrayInputStream(message.getBytes());
				DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities from the response
				domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				// External entities and XInclude are turned off and entity references left
				// unexpanded, so the parser does not fetch outside resources named in the reply.
				domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				domFactory.setXIncludeAware(false);
				domFactory.setExpandEntityReferences(false);
				DocumentBuilder builder;
				builder = domFactory.newDocumentBuilder();
				parseRsp = builder.parse(is);
			} catch (Exception e) {
				sLog.error("fail to parse respone data", e);
			}

			if ( parseRsp == null )
				throw new CallHomeException("Unable to parse message", ErrorType.CH_ERR_MSG_PARSE );

			parseResponseMessage();
		}
		else
		{
			throw new CallHomeException("No response to process", ErrorType.CH_ERR_BAD_ARG );
		}
	}

	/**
	 * Evaluate the collected result of transacting a request with the CallHome server
	 *
	 */
	public boolean isResponseMessageSuccess()
	{
		// Success requires the result text to be exactly succeeded, case-sensitive and untrimmed;
		// an absent result element, stored as an empty string, and a call before any reply was
		// processed, where the key is missing, both give false.
		if("succeeded".equals(getInternalRspData("result")))
		{
			return true;
		}

		return false;
	}
}
