/*
 * A contract for turning event message data plus a profile configuration into a string.
 */
package com.dalvalio.module.message_processor;

import com.dalvalio.module.config_manager.ProfileConfigInfo;

public interface IMessageComposer {

  public String receiveEventMsgData(String msgData, ProfileConfigInfo configInfo);
}
