/*
 * A license request whose sub type is fixed to DEREGISTRATION through the LicenseMessage
 * constructor.
 */
package com.dalvalio.module.message_processor;

public class LicenseDeregisterMessage extends LicenseMessage {
  private static final String msgType = "DEREGISTRATION";

  LicenseDeregisterMessage() {
    super(msgType);
  }

}
