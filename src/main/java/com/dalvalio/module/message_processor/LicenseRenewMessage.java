package com.dalvalio.module.message_processor;

/**
 * License message whose sub type is fixed to the renew value.
 */
public class LicenseRenewMessage extends LicenseMessage {
  private static final String msgType = "RENEW";

  LicenseRenewMessage() {
    super(msgType);
  }

}
