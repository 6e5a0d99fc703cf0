/*
 * A preset request for a full configuration event at severity 2; its block header type is the
 * namespace prefix plus the configuration suffix.
 */
package com.dalvalio.module.message_processor;

public class ConfigurationMessage extends BaseMessage {

  private static final String eventType = "configuration";
  private static final String blockType = "/configuration";

  ConfigurationMessage() {
    setRequestData("Block_Header_Severity", "2");
    setRequestData("CallHome_Event_Type", eventType);
    setRequestData("CallHome_Event_SubType", "full");
    setRequestData("Block_Header_Type", "http://www.cisco.com/2005/05/callhome" + blockType);
  }

}
