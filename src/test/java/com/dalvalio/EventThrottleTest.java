package com.dalvalio;

import static com.dalvalio.TestSupport.await;
import static com.dalvalio.TestSupport.events;
import static com.dalvalio.TestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvalio.service.CallHome;
import com.dalvalio.util.PDConstants;

import org.junit.Test;

/** Job 19: a repeated event is throttled while throttling is on. */
public class EventThrottleTest {

    @Test
    public void repeatedEventIsSentOnceWithThrottlingOnAndTwiceWithItOff() throws Exception {
        CallHome ch = TestSupport.startService();
        TestSupport.addHttpProfile("throttled", PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG, stub.httpUrl());

        ch.setEventThrottling(true);
        assertTrue(ch.getEventThrottling());
        ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG));
        ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG));
        await(10000, () -> events().size() == 1);

        ch.setEventThrottling(false);
        assertFalse(ch.getEventThrottling());
        ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG));
        ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG));
        await(10000, () -> events().size() == 3);
        Thread.sleep(300);
        assertEquals(3, events().size());
    }
}
