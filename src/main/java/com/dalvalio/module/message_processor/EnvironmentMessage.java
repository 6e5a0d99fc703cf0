/*
 * An environment event request at severity 2, with either an empty sub type or one the caller
 * supplies; the block header type ends in the environment suffix.
 */
package com.dalvalio.module.message_processor;

import com.dalvalio.entity.ErrorType;
import com.dalvalio.exception.CallHomeException;

public class EnvironmentMessage extends BaseMessage {
  private static final String eventType = "environment";
  private static final String blockType = "/environment";

  /**
   * Checks only that the sub type entry does not read as null, and throws CH_ERR_NO_DATA if it
   * does.
   */
  @Override
  protected void validateReqData() throws CallHomeException {
    if (getRequestData("CallHome_Event_SubType") == null) {
      throw new CallHomeException("No Environment Type. Required!", ErrorType.CH_ERR_NO_DATA);
    }
  }

  EnvironmentMessage() {
    setRequestData("Block_Header_Severity", "2");
    setRequestData("CallHome_Event_Type", eventType);
    setRequestData("CallHome_Event_SubType", "");
    setRequestData("Block_Header_Type", "http://www.cisco.com/2005/05/callhome" + blockType);
  }

  /**
   * Sets the same fields as the no-argument form, with msgType as the sub type; for example,
   * create(ENVIRON, "x") gives the sub type x.
   */
  EnvironmentMessage(String msgType) {
    setRequestData("Block_Header_Severity", "2");
    setRequestData("CallHome_Event_Type", eventType);
    setRequestData("CallHome_Event_SubType", msgType);
    setRequestData("Block_Header_Type", "http://www.cisco.com/2005/05/callhome" + blockType);
  }
}
