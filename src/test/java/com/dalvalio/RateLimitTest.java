/*
 * Sets a limit of two sends, then publishes three SYSLOG events to one profile in quick
 * succession. It polls the profile's statistics until the success and drop counts together reach
 * three. The third event is expected to be dropped, not delayed, so the backend stub receives only
 * two.
 */
package com.dalvalio;

import static com.dalvalio.TestSupport.await;
import static com.dalvalio.TestSupport.events;
import static com.dalvalio.TestSupport.stub;
import static org.junit.Assert.assertEquals;

import com.dalvalio.service.CallHome;
import com.dalvalio.service.entity.StatisticEntity;
import com.dalvalio.util.PDConstants;

import org.junit.Test;

/** Job 19: sends past the rate limit within the minute are dropped and counted so. */
public class RateLimitTest {

    @Test
    public void sendsPastTheLimitAreDropped() throws Exception {
        CallHome ch = TestSupport.startService();
        ch.setRateLimit(2);
        assertEquals(2, ch.getRateLimit());
        TestSupport.addHttpProfile("limited", PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG, stub.httpUrl());
        // startService turned throttling off, so only the rate limit can drop one of these events.
        for (int i = 0; i < 3; i++) {
            ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG, "event " + i));
        }

        await(10000, () -> {
            try {
                StatisticEntity stats = ch.getProfileStatisData("limited").get(0);
                return stats.getSuccess_cnt() + stats.getDrop_cnt() == 3;
            } catch (Exception e) {
                return false;
            }
        });
        StatisticEntity stats = ch.getProfileStatisData("limited").get(0);
        assertEquals(2, stats.getSuccess_cnt());
        assertEquals(1, stats.getDrop_cnt());
        assertEquals(2, events().size());
    }
}
