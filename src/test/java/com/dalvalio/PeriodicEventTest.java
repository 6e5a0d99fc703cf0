package com.dalvalio;

import static com.dalvalio.TestSupport.await;
import static com.dalvalio.TestSupport.events;
import static com.dalvalio.TestSupport.stub;
import static org.junit.Assert.assertEquals;

import com.dalvalio.constant.CallHomeEventSeverity;
import com.dalvalio.module.event_processor.EventManager;
import com.dalvalio.service.CallHome;
import com.dalvalio.service.entity.RegisterEventInfo;
import com.dalvalio.util.PDConstants;

import org.junit.Test;

/** Jobs 8 and 10: a periodic subscription with a Unix cron string delivers on each tick. */
public class PeriodicEventTest {

    @Test
    public void periodicSubscriptionDeliversOnCronPulseAndOnItsTick() throws Exception {
        CallHome ch = TestSupport.startService();
        TestSupport.addHttpProfile("periodic", null, stub.httpUrl());
        ch.setProfileSubEvent("periodic", new RegisterEventInfo(PDConstants.CH_PF_EVENT_GROUP_TYPE_CONFIG, "",
                PDConstants.CH_EVENT_SUBSCRIBE_PERIODIC, CallHomeEventSeverity.CH_EVENT_SEVERITY_DEBUG, "*/1 * * * *", ""), true);
        assertEquals("0 */1 * * * ?", ch.getProfileSubEventList("periodic").get(0).getEvent_param());

        int eid = -1;
        for (EventManager.EmRegEvent reg : EventManager.getInstance().getEmRegEventList()) {
            if (reg.reg_event_spec.getSubscribed_type() == PDConstants.CH_EVENT_SUBSCRIBE_PERIODIC) {
                eid = reg.reg_eid;
            }
        }
        ch.ch_em_publish_cron_pulse(String.valueOf(eid));
        await(10000, () -> events().size() == 1);
        // the scheduler's own tick comes at the next minute
        await(65000, () -> events().size() == 2);
        assertEquals("configuration", events().get(1).eventType);
    }
}
