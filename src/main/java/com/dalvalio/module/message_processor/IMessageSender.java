/*
 * A contract for sending message data under a profile configuration and returning a string result.
 */
package com.dalvalio.module.message_processor;

import com.dalvalio.module.config_manager.ProfileConfigInfo;

public interface IMessageSender {

  public String sendMsgData(String msgData, ProfileConfigInfo configInfo);
}
