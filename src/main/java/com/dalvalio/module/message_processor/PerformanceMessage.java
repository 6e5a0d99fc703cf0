/*
 * A full performance event request at severity 2, with the block header type ending in the
 * performance suffix.
 */
package com.dalvalio.module.message_processor;

public class PerformanceMessage extends BaseMessage {

  private static final String eventType = "performance";
  private static final String blockType = "/performance";

  PerformanceMessage() {
    setRequestData("Block_Header_Severity", "2");
    setRequestData("CallHome_Event_Type", eventType);
    setRequestData("CallHome_Event_SubType", "full");
    setRequestData("Block_Header_Type", "http://www.cisco.com/2005/05/callhome" + blockType);
  }
}
