/*
 * Builds a backend info request and copies the server's reply into a BackendInfo object. The
 * constructors preset the event type, sub type, block header type and description in the request
 * data. A subclass supplies its own sub type through the one-argument constructor. Before sending,
 * validateReqData requires a sub type and then runs the inherited checks. When a response arrives,
 * parseResponseMessage creates an XPath evaluator. parseRespData then reads the result,
 * registration status, error text, retry interval and response data. It also reads registration,
 * contract, contact, notification and last-update fields, but only when the internal sub type
 * equals the details constant.
 */
package com.dalvalio.module.message_processor;

import com.dalvalio.entity.ErrorType;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.service.entity.BackendInfo;
import com.dalvalio.util.PDConstants;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BackendInfoMessage extends BaseMessage {
  private static final Log sLog = LogFactory.getLog(BackendInfoMessage.class);

  /**
   * Both constants are used only by the no-argument constructor: eventType becomes the event type,
   * and blockType is appended to the namespace prefix to form the block header type.
   */
  private static final String eventType = "SCHInfo";
  private static final String blockType = "/registration_info_request";

  /**
   * Target of every parse; it starts as an empty object, so getBackendInfo returns non-null unless
   * a caller passes null to setBackendInfo.
   */
  private BackendInfo backendInfo = new BackendInfo();

  public BackendInfo getBackendInfo() {
    return backendInfo;
  }

  /**
   * parseRespData writes through getBackendInfo, so a replacement object set here is the one
   * filled by later parses.
   */
  public void setBackendInfo(BackendInfo backendInfo) {
    this.backendInfo = backendInfo;
  }

  /**
   * A sub type entry that reads as null throws CH_ERR_NO_DATA before the inherited validation
   * runs, so a missing sub type is reported ahead of any base-class error.
   */
  @Override
  protected void validateReqData() throws CallHomeException {
    sLog.debug("Validating backend info message data");
    if (getRequestData("CallHome_Event_SubType") == null) {
      throw new CallHomeException("No sub Type. Required!", ErrorType.CH_ERR_NO_DATA);
    }
    super.validateReqData();
  }

  /**
   * Seeds the fields shared by every backend info request; the sub type starts empty and no
   * severity entry is set here.
   */
  BackendInfoMessage() {
    setRequestData("CallHome_Event_Type", eventType);
    setRequestData("CallHome_Event_SubType", "");
    setRequestData("Block_Header_Type",
        "http://www.cisco.com/2005/05/callhome" + blockType);
    setRequestData("CallHome_MessageDescription", "Request backend info");
  }

  /**
   * Chains to the no-argument constructor so the shared fields exist first, then overwrites the
   * empty sub type; for example, RegistrationStatusMessage ends up with the sub type
   * registration_status.
   */
  BackendInfoMessage(String msgType) {
    this();
    setRequestData("CallHome_Event_SubType", msgType);
  }

  /**
   * A new XPathFactory and XPath are created on every call, so nothing is cached between parses.
   */
  @Override
  protected void parseResponseMessage() throws CallHomeException {
    sLog.debug("Parse response message");
    XPathFactory factory = XPathFactory.newInstance();
    XPath xp = factory.newXPath();
    parseRespData(xp);
  }

  /**
   * Evaluates fixed absolute paths against the inherited parsed response parseRsp. Evaluating a
   * path as a string yields an empty string when nothing matches, so absent elements become empty
   * fields rather than errors.
   */
  private void parseRespData(XPath xp) throws CallHomeException {
    String data = null;
    String xpathResult = "//Envelope/Body/result";
    String xpathStatus = "//Envelope/Body/deviceInfo/registration/status";
    String xpathDesc = "//Envelope/Body/deviceInfo/registration/description";
    // The error string and the response data use the same path, //Envelope/Body/response, so both
    // fields receive the same text.
    String xpathErrorStr = "//Envelope/Body/response";
    String xpathNextRetry = "//Envelope/Body/deviceInfo/nextRetry";
    String xpathResponseData = "//Envelope/Body/response";
    String xpathRegTime = "//Envelope/Body/deviceInfo/registration/registrationTime";
    String xpathSource = "//Envelope/Body/deviceInfo/registration/source";
    String xpathContractNum = "//Envelope/Body/deviceInfo/registration/contractNumber";
    String contractExpTime = "//Envelope/Body/deviceInfo/registration/contractExpirationTime";
    String contactFirstNm = "//Envelope/Body/deviceInfo/srContact/firstName";
    String contactLastNm = "//Envelope/Body/deviceInfo/srContact/lastName";
    String contactCcoid = "//Envelope/Body/deviceInfo/srContact/ccoId";
    String contactEmail = "//Envelope/Body/deviceInfo/srContact/email";
    String contactPhone = "//Envelope/Body/deviceInfo/srContact/phone";
    String notifyEmails = "//Envelope/Body/deviceInfo/notificationEmails/email";
    String latestEventType = "//Envelope/Body/deviceInfo/latestEventInfo/eventType";
    String latestEventReceiptTime = "//Envelope/Body/deviceInfo/latestEventInfo/eventReceiptTime";
    String inventoryLastUpdateTime = "//Envelope/Body/deviceInfo/inventoryInfo/lastUpdateTime";
    String configLastUpdateTime = "//Envelope/Body/deviceInfo/configInfo/lastUpdateTime";

    // One try block covers every evaluation, so the first failure stops the parse and no later
    // field is written.
    try {
      // Get Result
      sLog.debug("Find XPath, " + xpathResult + ", in response message");
      // The result goes to two places: the internal response data, with null replaced by an empty
      // string, and backendInfo, which receives the value as returned.
      data = (String) xp.evaluate(xpathResult, parseRsp, XPathConstants.STRING);
      setInternalRspData("result", data != null ? data : "");
      getBackendInfo().setRequestResult(data);

      // Status. Get/Set status message so that it can be sent
      // back in response
      sLog.debug("Find XPath, " + xpathStatus + ", in response message");
      data = (String) xp.evaluate(xpathStatus, parseRsp, XPathConstants.STRING);
      getBackendInfo().setRegStatus(data);

      // Get Status Description
      sLog.debug("Find XPath, " + xpathDesc + ", in response message");
      data = (String) xp.evaluate(xpathDesc, parseRsp, XPathConstants.STRING);
      getBackendInfo().setRegStatusDesc(data);

      // Error Response. Get/Set error response so that it can be sent
      // back in response
      sLog.debug("Find XPath, " + xpathErrorStr + ", in response message");
      data = (String) xp.evaluate(xpathErrorStr, parseRsp, XPathConstants.STRING);
      getBackendInfo().setErrStr(data);

      // Next Retry
      sLog.debug("Find XPath, " + xpathNextRetry + ", in response message");
      data = (String) xp.evaluate(xpathNextRetry, parseRsp, XPathConstants.STRING);
      // Integer.valueOf throws NumberFormatException on non-numeric text such as "5s", which is
      // caught below like an XPath failure. An empty value gives a null retry.
      if (null != data && !StringUtils.isEmpty(data)) {
          // For example, a nextRetry of 30 is stored as Integer 30.
          getBackendInfo().setNextRetry(Integer.valueOf(data));
      } else {
          getBackendInfo().setNextRetry(null);
      }

      // Response Data
      sLog.debug("Find XPath, " + xpathResponseData + ", in response message");
      data = (String) xp.evaluate(xpathResponseData, parseRsp, XPathConstants.STRING);
      getBackendInfo().setResponseData(data);

      // Details request only
      if (PDConstants.CH_REG_MSG_SUBTYPE_DETAILS
          .equals(getInternalReqData("CallHome_Event_SubType"))) {
        // Registration Info
        sLog.debug("Find XPath, " + xpathRegTime + ", in response message");
        // Everything from here on runs only for the details sub type; for any other sub type these
        // fields keep whatever backendInfo already held.
        data = (String) xp.evaluate(xpathRegTime, parseRsp, XPathConstants.STRING);
        getBackendInfo().setRegTime(data);

        sLog.debug("Find XPath, " + xpathSource + ", in response message");
        data = (String) xp.evaluate(xpathSource, parseRsp, XPathConstants.STRING);
        getBackendInfo().setRegSource(data);

        sLog.debug("Find XPath, " + xpathContractNum + ", in response message");
        data = (String) xp.evaluate(xpathContractNum, parseRsp, XPathConstants.STRING);
        getBackendInfo().setContractNum(data);

        sLog.debug("Find XPath, " + contractExpTime + ", in response message");
        data = (String) xp.evaluate(contractExpTime, parseRsp, XPathConstants.STRING);
        getBackendInfo().setContractExpirationTime(data);

        sLog.debug("Find XPath, " + contactFirstNm + ", in response message");
        data = (String) xp.evaluate(contactFirstNm, parseRsp, XPathConstants.STRING);
        getBackendInfo().setTacContactFirstNm(data);

        sLog.debug("Find XPath, " + contactLastNm + ", in response message");
        data = (String) xp.evaluate(contactLastNm, parseRsp, XPathConstants.STRING);
        getBackendInfo().setTacContactLastNm(data);

        sLog.debug("Find XPath, " + contactCcoid + ", in response message");
        data = (String) xp.evaluate(contactCcoid, parseRsp, XPathConstants.STRING);
        getBackendInfo().setTacContactCcoid(data);

        sLog.debug("Find XPath, " + contactEmail + ", in response message");
        data = (String) xp.evaluate(contactEmail, parseRsp, XPathConstants.STRING);
        getBackendInfo().setTacContactEmail(data);

        sLog.debug("Find XPath, " + contactPhone + ", in response message");
        data = (String) xp.evaluate(contactPhone, parseRsp, XPathConstants.STRING);
        getBackendInfo().setTacContactPhone(data);

        sLog.debug("Find XPath, " + notifyEmails + ", in response message");
        // Read as a node set rather than a string so that each matching email element is kept; the
        // text content of each node is added, and no matches gives an empty list rather than null.
        NodeList emails =
            (NodeList) xp.evaluate(notifyEmails, parseRsp, XPathConstants.NODESET);
        List<String> emailList = new ArrayList<String>();
        for (int i = 0; i < emails.getLength(); i++) {
          Node email = emails.item(i);
          emailList.add(email.getTextContent());
        }
        getBackendInfo().setNotifyEmails(emailList);

        // Latest Event Info
        sLog.debug("Find XPath, " + latestEventType + ", in response message");
        data = (String) xp.evaluate(latestEventType, parseRsp, XPathConstants.STRING);
        getBackendInfo().setLatestEventType(data);

        sLog.debug("Find XPath, " + latestEventReceiptTime + ", in response message");
        data =
            (String) xp.evaluate(latestEventReceiptTime, parseRsp, XPathConstants.STRING);
        getBackendInfo().setLatestEventReceiptTime(data);

        sLog.debug("Find XPath, " + inventoryLastUpdateTime + ", in response message");
        data =
            (String) xp.evaluate(inventoryLastUpdateTime, parseRsp, XPathConstants.STRING);
        getBackendInfo().setInventoryLastUpdateTime(data);

        sLog.debug("Find XPath, " + configLastUpdateTime + ", in response message");
        data =
            (String) xp.evaluate(configLastUpdateTime, parseRsp, XPathConstants.STRING);
        getBackendInfo().setConfigLastUpdateTime(data);
      }

    } catch (XPathExpressionException | NumberFormatException e) {
      // Any XPath or number failure becomes a CallHomeException, and fields set before the failure
      // remain in BackendInfo.
      throwCallHomeExceptionFromException(e, "Unable to parse response");
    }
  }
}
