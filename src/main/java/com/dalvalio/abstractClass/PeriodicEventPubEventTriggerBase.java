package com.dalvalio.abstractClass;

import com.dalvalio.constant.Constants;
import com.dalvalio.entity.PublishEventInfo;
import com.dalvalio.interfaces.PeriodicEventPubEventTriggerInterface;
import com.dalvalio.module.event_processor.EventManager;

import java.util.List;

public abstract class PeriodicEventPubEventTriggerBase implements PeriodicEventPubEventTriggerInterface {
  /**
   * Every implementer has to provide the parameter sets that "triggerEventPublish" publishes, one event per set.
   */
  public abstract List<String[]> getParametersList();

  /**
   * The method is final, so subclasses only supply the parameter sets. A null or empty list
   * publishes nothing, and each set is queued separately.
   */
  @Override
  public final void triggerEventPublish(PublishEventInfo publishEvent) {

    List<String[]> parametersList = getParametersList();
    if (parametersList == null || parametersList.size() <= 0) {
      return;
    }

    // publish one event for each parameters
    for (String[] tmpParameters : parametersList) {
      publishEvent(publishEvent, tmpParameters);
    }
  }

  /**
   * The same PublishEventInfo object is reused for every set. Its parameters are overwritten
   * before each queue call.
   */
  public final void publishEvent(PublishEventInfo publishEvent, String[] parameters) {

    // A null or empty array is skipped and queues no request.
    if (parameters == null || parameters.length <= 0) {
      return;
    }

    /*
     * Queue the publish request so the event manager handles it on its own thread.
     */
    publishEvent.setParameters(parameters);
    EventManager.getInstance()
        .publish_queue_event(Constants.em_request_code_e.EM_REQ_PUBLISH_EVENT, publishEvent);
  }
}
