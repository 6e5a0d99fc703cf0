/*
 * The base license request: it sets severity 1, the license event type, the smart licensing
 * attachment name and the license block header type. Each subclass passes its own sub type through
 * the one-argument constructor. Validation rejects a null sub type before deferring to the
 * inherited checks.
 */
package com.dalvalio.module.message_processor;

import com.dalvalio.entity.ErrorType;
import com.dalvalio.exception.CallHomeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseMessage extends BaseMessage {

  private static final Logger sLog =
      LoggerFactory.getLogger(LicenseMessage.class);

  private static final String eventType = "license";
  private static final String blockType = "/license";

  /**
   * The sub type must not read as null; the inherited checks run only after that passes, and
   * subclasses can add their own rules after calling this.
   */
  @Override
  protected void validateReqData() throws CallHomeException {
    sLog.debug("Validating license message data");
    if (getRequestData("CallHome_Event_SubType") == null) {
      throw new CallHomeException("No License Type. Required!", ErrorType.CH_ERR_NO_DATA);
    }
    super.validateReqData();
  }

  LicenseMessage() {
    setRequestData("Block_Header_Severity", "1");
    setRequestData("CallHome_Event_Type", eventType);
    setRequestData("CallHome_Event_SubType", "");
    setRequestData("Block_Header_Type", "http://www.cisco.com/2005/05/callhome" + blockType);
    setRequestData("Attachment_Name", "smart_licensing_data");
  }

  /**
   * Chains to the no-argument constructor so every shared field is set, then replaces the empty
   * sub type with msgType.
   */
  LicenseMessage(String msgType) {
    this();
    setRequestData("CallHome_Event_SubType", msgType);
  }
}
