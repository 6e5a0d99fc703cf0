package com.dalvalio.module.message_processor;

/**
 * License message whose sub type is fixed to the meter value.
 */
public class LicenseMeterMessage extends LicenseMessage {
  private static final String msgType = "Meter";

  LicenseMeterMessage() {
    super(msgType);
  }

}
