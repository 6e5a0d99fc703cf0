/*
 * A full telemetry event request at severity 2, with the block header type ending in the telemetry
 * suffix.
 */
package com.dalvalio.module.message_processor;

public class TelemetryMessage extends BaseMessage {

  private static final String eventType = "telemetry";
  private static final String blockType = "/telemetry";

  TelemetryMessage() {
    setRequestData("Block_Header_Severity", "2");
    setRequestData("CallHome_Event_Type", eventType);
    setRequestData("CallHome_Event_SubType", "full");
    setRequestData("Block_Header_Type", "http://www.cisco.com/2005/05/callhome" + blockType);
  }
}
