/*
 * Checks HTTP delivery from one shared service: a subscribed event to every URL of a profile,
 * pattern filtering of diagnostic events, on-demand configuration and test messages, and the
 * counts sends leave in statistics. Each test adds its own profile with its own URL path, so
 * receivedAt keeps their messages apart although the service and stub are shared. Sends are
 * asynchronous, so each test waits with await before reading what arrived.
 */
package com.dalvalio;

import static com.dalvalio.TestSupport.await;
import static com.dalvalio.TestSupport.receivedAt;
import static com.dalvalio.TestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvalio.constant.CallHomeEventSeverity;
import com.dalvalio.entity.PublishEventInfo;
import com.dalvalio.service.CallHome;
import com.dalvalio.service.entity.RegisterEventInfo;
import com.dalvalio.service.entity.StatisticEntity;
import com.dalvalio.util.PDConstants;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.BackendStub;

/** Jobs 8, 9, 11 and 17: subscribed, on-demand and test events reach the profile's URLs. */
public class EventDeliveryTest {
    private static CallHome ch;

    @BeforeClass
    public static void start() throws Exception {
        ch = TestSupport.startService();
    }

    @Test
    public void publishedEventReachesEachProfileUrl() throws Exception {
        // Two URLs on one profile; the event must reach both.
        TestSupport.addHttpProfile("ops", PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG, stub.httpUrl() + "/a", stub.httpUrl() + "/b");
        String[] parameters = { "link down" };
        // true here is only the publish result; delivery is checked after the wait.
        assertTrue(ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG, parameters)));
        // the queue keeps its own copy of the event
        parameters[0] = "changed";

        await(10000, () -> receivedAt("/a").size() == 1 && receivedAt("/b").size() == 1);
        for (BackendStub.Message m : Arrays.asList(receivedAt("/a").get(0), receivedAt("/b").get(0))) {
            assertEquals("syslog", m.eventType);
            assertEquals(TestSupport.CONTACT, m.text("ContactEmail"));
            assertEquals(TestCollector.HOST_NAME, m.text("SystemInfo", "Name"));
            // The attachment is the command output with the event parameters in brackets; it reads
            // link down, not changed.
            assertEquals("show log output [link down]", m.attachments.get("show log"));
        }
    }

    @Test
    public void patternSubscriptionTakesOnlyMatchingDescriptions() throws Exception {
        TestSupport.addHttpProfile("pattern", null, stub.httpUrl() + "/pattern");
        // Pattern subscription at debug severity: of fan ok and fan 2 failed, only the description
        // matching the regex is sent.
        ch.setProfileSubEvent("pattern", new RegisterEventInfo(PDConstants.CH_PF_EVENT_GROUP_TYPE_DIAG, "",
                PDConstants.CH_EVENT_SUBSCRIBE_PATTERN, CallHomeEventSeverity.CH_EVENT_SEVERITY_DEBUG, "fan \\d+ failed", ""), true);
        for (String description : new String[] { "fan ok", "fan 2 failed" }) {
            PublishEventInfo event = TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_DIAG);
            event.setEventDesc(description);
            ch.ch_em_publish_event(event);
        }
        await(10000, () -> receivedAt("/pattern").size() == 1);
        // The pause lets any further message arrive before the count is checked again.
        Thread.sleep(300);
        assertEquals(1, receivedAt("/pattern").size());
        assertEquals("fan 2 failed", receivedAt("/pattern").get(0).text("CallHome", "MessageDescription"));
    }

    @Test
    public void onDemandEventAndProfileTestAreDelivered() throws Exception {
        TestSupport.addHttpProfile("ondemand", PDConstants.CH_PF_EVENT_GROUP_TYPE_CONFIG, stub.httpUrl() + "/ondemand");
        // The configuration event and the test message go to one URL and are expected in that
        // order, configuration first.
        ch.ondemandSendEventMsg(PDConstants.CH_PF_EVENT_GROUP_TYPE_CONFIG, "", "ondemand");
        ch.ondemandTestProfile("hello backend", "ondemand");

        await(10000, () -> receivedAt("/ondemand").size() == 2);
        BackendStub.Message config = receivedAt("/ondemand").get(0);
        assertEquals("configuration", config.eventType);
        assertEquals("42 days", config.attachments.get("uptime"));
        BackendStub.Message test = receivedAt("/ondemand").get(1);
        assertEquals("test", test.eventType);
        assertEquals("hello backend", test.text("CallHome", "MessageDescription"));

        // the profile's test goes by its new name after a rename
        assertTrue(ch.renameProfile("ondemand", "renamed"));
        ch.ondemandTestProfile("after rename", "renamed");
        await(10000, () -> receivedAt("/ondemand").size() == 3);
        assertEquals("after rename", receivedAt("/ondemand").get(2).text("CallHome", "MessageDescription"));
    }

    @Test
    public void statisticsCountEachSendAndClearResetsThem() throws Exception {
        // The second URL is a closed port, so the event gives one success and one failure; retry
        // count and wait of 1 keep the refused send short.
        TestSupport.addHttpProfile("stats", PDConstants.CH_PF_EVENT_GROUP_TYPE_ENV, stub.httpUrl() + "/stats", "http://127.0.0.1:1/closed");
        ch.setConnectRefusedRetryCount("1");
        ch.setConnectRefusedRetryWaitTime("1");
        ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_ENV));

        // Waits until the single statistics entry holds both outcomes; a failing statistics call
        // is wrapped in IllegalStateException.
        await(15000, () -> {
            try {
                List<StatisticEntity> stats = ch.getProfileStatisData("stats");
                return stats.size() == 1 && stats.get(0).getSuccess_cnt() + stats.get(0).getFailed_cnt() == 2;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        StatisticEntity profileStats = ch.getProfileStatisData("stats").get(0);
        assertEquals(1, profileStats.getSuccess_cnt());
        assertEquals(1, profileStats.getFailed_cnt());
        assertEquals(0, profileStats.getInqueue_cnt());
        boolean globalCounted = false;
        // Global statistics keep an entry per event type; the environment entry must show the one
        // success.
        for (StatisticEntity global : ch.getGlobalStatisData()) {
            globalCounted |= global.getType().equals(PDConstants.CH_PF_EVENT_GROUP_TYPE_ENV) && global.getSuccess_cnt() == 1;
        }
        assertTrue(globalCounted);

        // Clearing empties both the profile and the global lists.
        ch.clearGCHStatisticsData();
        assertTrue(ch.getProfileStatisData("stats").isEmpty());
        assertTrue(ch.getGlobalStatisData().isEmpty());
    }
}
