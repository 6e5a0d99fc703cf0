/*
 * A message whose request body is supplied whole as Attachment_Data instead of being built from
 * fields. Both buildRequestMessage and getRequestMessage return that text unchanged.
 */
package com.dalvalio.module.message_processor;

import com.dalvalio.entity.ErrorType;
import com.dalvalio.exception.CallHomeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreparedXmlMessage extends BaseMessage {

  private static final Logger sLog =
      LoggerFactory.getLogger("gch_event_msg_builder_log");

  /**
   * Sets no request fields, because the body arrives ready-made.
   */
  PreparedXmlMessage() {

  }

  /**
   * Throws CH_ERR_NO_DATA when the attachment data is null or empty; otherwise it logs the text
   * and returns it as it is.
   */
  @Override
  public String buildRequestMessage() throws CallHomeException {
    sLog.info("Get prepared XML message");
    String msg_s = getInternalReqData("Attachment_Data");
    if ((msg_s == null) || msg_s.isEmpty()) {
      throw new CallHomeException("No message available", ErrorType.CH_ERR_NO_DATA);
    } else {
      sLog.debug("Prepared XML Message: " + msg_s);
    }
    return msg_s;
  }

  /**
   * Uses the same lookup and check as buildRequestMessage, so both accessors return the same text
   * or throw the same error.
   */
  @Override
  public String getRequestMessage() throws CallHomeException {
    sLog.info("Get prepared XML message");
    String msg_s = getInternalReqData("Attachment_Data");
    if ((msg_s == null) || msg_s.isEmpty()) {
      throw new CallHomeException("No message available", ErrorType.CH_ERR_NO_DATA);
    } else {
      sLog.debug("Prepared XML Message: " + msg_s);
    }
    return msg_s;
  }
}
