/*
 * Maps a message type constant to a newly constructed, preset message object, so every call
 * returns a fresh instance. Only the crash, diagnostic and environment types read the optional sub
 * type arguments; every other type ignores them. A type not listed in the switch is logged and
 * raised as a CallHomeException with CH_ERR_MSG_CREATE.
 */
package com.dalvalio.module.message_processor;

import com.dalvalio.constant.CallHomeConst;
import com.dalvalio.entity.ErrorType;
import com.dalvalio.exception.CallHomeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageFactory {

  private static final Logger sLog = LoggerFactory.getLogger(MessageFactory.class);

  /**
   * A null msgType fails in the switch with a NullPointerException instead of reaching the default
   * branch.
   */
  public static BaseMessage create(CallHomeConst.MessageType msgType, String... subTypes) throws CallHomeException {
    BaseMessage msg = null;
    switch (msgType) {
    case LIC_REGISTER:
      msg = new LicenseRegisterMessage();
      break;
    case LIC_DEREGISTER:
      msg = new LicenseDeregisterMessage();
      break;
    case LIC_ENTITLE:
      msg = new LicenseEntitlementMessage();
      break;
    case LIC_ACK:
      msg = new LicenseAcknowledgementMessage();
      break;
    case LIC_METER:
      msg = new LicenseMeterMessage();
      break;
    case LIC_RENEW:
      msg = new LicenseRenewMessage();
      break;
    case PREPARED_XML:
      msg = new PreparedXmlMessage();
      break;
    case SYSLOG:
      msg = new SyslogMessage();
      break;
    case CONFIG:
      msg = new ConfigurationMessage();
      break;
    case CRASH:
      msg = new CrashMessage(getSubTypeStr(subTypes));
      break;
    case DIAG:
      msg = new DiagnosticMessage(getSubTypeStr(subTypes));
      break;
    case ENVIRON:
      msg = new EnvironmentMessage(getSubTypeStr(subTypes));
      break;
    case INVENTORY:
      msg = new InventoryMessage();
      break;
    case PERFORM:
      msg = new PerformanceMessage();
      break;
    case TELEMETRY:
      msg = new TelemetryMessage();
      break;    
    case TEST:
      msg = new TestMessage();
      break;
    case REG_STATUS:
      msg = new RegistrationStatusMessage();
      break;
    case DEV_DETAILS:
      msg = new BackendDetailsMessage();
      break;
    default:
      sLog.error("Unknown Message Type: " + msgType);
      throw new CallHomeException("Unknown Message Type: " + msgType, ErrorType.CH_ERR_MSG_CREATE);
    }
    return msg;
  }

  /**
   * Picks the first sub type or an empty string. create(CRASH) and a null array both give "".
   * create(CRASH, "a", "b") gives "a", and "b" is ignored.
   */
  private static String getSubTypeStr(String[] subTypes) {
    if (subTypes == null || subTypes.length <= 0) {
      return "";
    }

    return subTypes[0];
  }
}
