/*
 * Runnable that delivers one published event for one registered event entry: run() builds an
 * EventNotifyHandler from the two values given to the constructor and calls its eventHandler.
 */
package com.dalvalio.module.event_processor;

import com.dalvalio.entity.PublishEventInfo;
import com.dalvalio.module.transport.EventNotifyHandler;

public class HandleEventThread implements Runnable {

    private EventManager.EmRegEvent emRegEvent;
    private PublishEventInfo publishEvent;

    public HandleEventThread(EventManager.EmRegEvent emRegEvent, PublishEventInfo publishEvent) {
        this.emRegEvent = emRegEvent;
        this.publishEvent = publishEvent;
    }

    @Override
    public void run() {
        // A new handler is built on each run, so a single instance holds no delivery state between
        // runs.
        EventNotifyHandler eventNotifyHandler = new EventNotifyHandler(emRegEvent, publishEvent);
        eventNotifyHandler.eventHandler();
    }
}
