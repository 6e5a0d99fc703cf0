/*
 * A backend info request whose sub type is preset to registration_status.
 */
package com.dalvalio.module.message_processor;

public class RegistrationStatusMessage extends BackendInfoMessage {
  private static final String msgType = "registration_status";

  RegistrationStatusMessage() {
    super(msgType);
  }
}
