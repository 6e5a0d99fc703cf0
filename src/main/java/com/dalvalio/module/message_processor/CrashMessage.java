/*
 * A crash event request at severity 2, with either an empty sub type or one the caller supplies;
 * the block header type ends in the crash suffix.
 */
package com.dalvalio.module.message_processor;

public class CrashMessage extends BaseMessage {
  private static final String eventType = "crash";
  private static final String blockType = "/crash";

  CrashMessage() {
    setRequestData("Block_Header_Severity", "2");
    setRequestData("CallHome_Event_Type", eventType);
    setRequestData("CallHome_Event_SubType", "");
    setRequestData("Block_Header_Type", "http://www.cisco.com/2005/05/callhome" + blockType);
  }

  /**
   * Repeats the no-argument setup rather than chaining to it, then uses msgType as the sub type;
   * MessageFactory passes the first sub type argument or an empty string.
   */
  CrashMessage(String msgType) {
    setRequestData("Block_Header_Severity", "2");
    setRequestData("CallHome_Event_Type", eventType);
    setRequestData("CallHome_Event_SubType", msgType);
    setRequestData("Block_Header_Type", "http://www.cisco.com/2005/05/callhome" + blockType);
  }
}
