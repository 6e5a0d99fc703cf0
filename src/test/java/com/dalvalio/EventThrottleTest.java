/*
 * Publishes identical syslog events to one HTTP profile on a fresh service, with throttling on and
 * then off, and counts what the stub received. The counts accumulate: 1 after the throttled pair,
 * 3 after the unthrottled pair, and 5 after two events whose expand parts differ only in the
 * content tag.
 */
package com.dalvalio;

import static com.dalvalio.TestSupport.await;
import static com.dalvalio.TestSupport.events;
import static com.dalvalio.TestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvalio.entity.PublishEventInfo;
import com.dalvalio.module.event_processor.CallHomeEventThrottle;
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
        // Two identical events with throttling on give one message.
        await(10000, () -> events().size() == 1);

        ch.setEventThrottling(false);
        assertFalse(ch.getEventThrottling());
        ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG));
        ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG));
        await(10000, () -> events().size() == 3);
        // The pause shows that no extra message trails in after the third.
        Thread.sleep(300);
        assertEquals(3, events().size());

        // a syslog event whose expand part has no content tag is no repeat of one whose part has
        CallHomeEventThrottle.getThrottleQueueMap().clear();
        // The throttle map was cleared, so earlier events cannot throttle these; both still
        // arrive, making 5.
        ch.setEventThrottling(true);
        for (String expandPart : new String[] {"<con>link down</con>", "link down"}) {
            PublishEventInfo event = TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG);
            event.setExpand_part(expandPart);
            ch.ch_em_publish_event(event);
        }
        await(10000, () -> events().size() == 5);
    }
}
