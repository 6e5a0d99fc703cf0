/*
 * A license registration request whose validation also insists that the sub type still equals
 * REGISTRATION.
 */
package com.dalvalio.module.message_processor;

import com.dalvalio.entity.ErrorType;
import com.dalvalio.exception.CallHomeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseRegisterMessage extends LicenseMessage {
  private static final Logger sLog = LoggerFactory.getLogger(LicenseRegisterMessage.class);

  private static final String msgType = "REGISTRATION";

  /**
   * Runs the license checks first, which already reject a null sub type. A non-null value other
   * than REGISTRATION, for example RENEW set after construction, then throws CH_ERR_NO_DATA.
   */
  @Override
  protected void validateReqData() throws CallHomeException {
    super.validateReqData();
    sLog.debug("Validating license request message data");
    String value = getRequestData("CallHome_Event_SubType");
    if (value != null && !msgType.equals(value))
      throw new CallHomeException("Registration message not set. Required!", ErrorType.CH_ERR_NO_DATA);
  }

  LicenseRegisterMessage() {
    super(msgType);
  }
}
