/*
 * A license request whose sub type is fixed to ENTITLEMENT through the LicenseMessage constructor.
 */
package com.dalvalio.module.message_processor;

public class LicenseEntitlementMessage extends LicenseMessage {
  private static final String msgType = "ENTITLEMENT";

  LicenseEntitlementMessage() {
    super(msgType);
  }

}
