package com.dalvalio;

import static com.dalvalio.TestSupport.await;
import static com.dalvalio.TestSupport.events;
import static com.dalvalio.TestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvalio.entity.PublishEventInfo;
import com.dalvalio.service.CallHome;
import com.dalvalio.util.PDConstants;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.BackendStub;

/** Jobs 9 and 11: published and on-demand events reach every URL of the profile. */
public class EventDeliveryTest {
    private static CallHome ch;

    @BeforeClass
    public static void start() throws Exception {
        ch = TestSupport.startService();
        ch.setEventThrottling(false);
    }

    @Test
    public void publishedEventReachesEachProfileUrl() throws Exception {
        TestSupport.addHttpProfile("ops", PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG, stub.httpUrl() + "/a", stub.httpUrl() + "/b");
        String[] parameters = { "link down" };
        PublishEventInfo event = TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG, parameters);
        assertTrue(ch.ch_em_publish_event(event));
        // the queue keeps its own copy of the event
        parameters[0] = "changed";

        await(10000, () -> events().size() == 2);
        Set<String> paths = new HashSet<String>();
        for (BackendStub.Message m : events()) {
            paths.add(m.path);
            assertEquals("syslog", m.eventType);
            assertEquals(TestSupport.CONTACT, m.text("ContactEmail"));
            assertEquals(TestCollector.HOST_NAME, m.text("SystemInfo", "Name"));
            assertEquals("show log output [link down]", m.attachments.get("show log"));
        }
        assertEquals(new HashSet<String>(java.util.Arrays.asList("/backend/a", "/backend/b")), paths);
    }
}
