package com.dalvalio.interfaces;

import com.dalvalio.entity.PublishEventInfo;

/**
 * Optional platform plug-in, named by periodicEventPubEventTriggerInterface_implementation_class:
 * on each tick of a periodic subscription it is handed the event to publish, instead of the
 * plain cron pulse.
 */
public interface PeriodicEventPubEventTriggerInterface {
    void triggerEventPublish(PublishEventInfo publishEvent);
}
