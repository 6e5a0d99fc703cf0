package com.dalvalio;

import com.dalvalio.constant.CallHomeEventSeverity;
import com.dalvalio.entity.PublishEventInfo;
import com.dalvalio.service.CallHome;
import com.dalvalio.service.entity.RegisterEventInfo;
import com.dalvalio.util.PDConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.BackendStub;

/**
 * Starts the backend stand-in and the service as a caller does. Each test class runs in its own
 * JVM, since the library keeps its state in singletons.
 */
public class TestSupport {
    public static final String CONTACT = "ops@example.com";

    public static BackendStub stub;

    public static final CallHome callHome = new CallHome();

    /**
     * Backend stand-in, then init with the TAC profile pointing at it, then a contact email.
     * Throttling is off, so repeated events all go out; the throttle test turns it on.
     */
    public static CallHome startService() throws Exception {
        stub = BackendStub.start(0, 0);
        System.setProperty("test.tac.url", stub.httpUrl());
        callHome.initCallHomeService();
        callHome.setContactEmail(CONTACT);
        callHome.setEventThrottling(false);
        return callHome;
    }

    /** A user profile sending over HTTP to the URLs, subscribed to the event type unless null. */
    public static void addHttpProfile(String name, String eventType, String... urls) throws Exception {
        callHome.addProfile(name);
        callHome.setProfileHttpTransFlg(name, true);
        for (String url : urls) {
            callHome.addProfileHttpAddr(name, url);
        }
        if (eventType != null) {
            callHome.setProfileSubEvent(name, subscription(eventType), true);
        }
    }

    public static RegisterEventInfo subscription(String eventType) {
        return new RegisterEventInfo(eventType, "", PDConstants.CH_EVENT_SUBSCRIBE_NORMAL,
                CallHomeEventSeverity.CH_EVENT_SEVERITY_DEBUG, "", "");
    }

    public static PublishEventInfo event(String eventType, String... parameters) {
        PublishEventInfo event = new PublishEventInfo();
        event.setPublishType(eventType);
        event.setPublishSubtype("");
        event.setSeverity(CallHomeEventSeverity.CH_EVENT_SEVERITY_MAJOR);
        event.setParameters(parameters);
        return event;
    }

    /** The event messages the stand-in received, in order. */
    public static List<BackendStub.Message> events() {
        List<BackendStub.Message> events = new ArrayList<BackendStub.Message>();
        for (BackendStub.Message m : stub.messages()) {
            if (m.isEvent()) {
                events.add(m);
            }
        }
        return events;
    }

    /** The messages the stand-in received at its URL plus the path. */
    public static List<BackendStub.Message> receivedAt(String path) {
        List<BackendStub.Message> received = new ArrayList<BackendStub.Message>();
        for (BackendStub.Message m : stub.messages()) {
            if (m.path.equals("/backend" + path)) {
                received.add(m);
            }
        }
        return received;
    }

    /** Polls the condition for at most timeoutMillis. */
    public static void await(long timeoutMillis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            Thread.sleep(50);
        }
    }
}
