/*
 * A full inventory event request at severity 2, with the block header type ending in the inventory
 * suffix.
 */
package com.dalvalio.module.message_processor;

public class InventoryMessage extends BaseMessage {

  private static final String eventType = "inventory";
  private static final String blockType = "/inventory";

  InventoryMessage() {
    setRequestData("Block_Header_Severity", "2");
    setRequestData("CallHome_Event_Type", eventType);
    setRequestData("CallHome_Event_SubType", "full");
    setRequestData("Block_Header_Type", "http://www.cisco.com/2005/05/callhome" + blockType);
    // Also appends the inventory block suffix to the inherited chInv_sd value.
    chInv_sd = chInv_sd + blockType;
  }
}
