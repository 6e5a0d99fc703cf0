/*
 * A backend info request preset to the device details sub type, sch_device_details.
 */
package com.dalvalio.module.message_processor;

public class BackendDetailsMessage extends BackendInfoMessage {
  private static final String msgType = "sch_device_details";

  BackendDetailsMessage() {
    super(msgType);
  }
}
