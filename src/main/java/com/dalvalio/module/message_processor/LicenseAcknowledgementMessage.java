/*
 * A license request whose sub type is fixed to ACKNOWLEDGEMENT through the LicenseMessage
 * constructor.
 */
package com.dalvalio.module.message_processor;

public class LicenseAcknowledgementMessage extends LicenseMessage {
  private static final String msgType = "ACKNOWLEDGEMENT";

  LicenseAcknowledgementMessage() {
    super(msgType);
  }

}
