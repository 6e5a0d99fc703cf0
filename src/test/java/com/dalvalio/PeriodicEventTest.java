/*
 * Checks periodic subscriptions. The first test subscribes a profile with a five-field Unix cron
 * string and expects it stored in Quartz's six-field form. It then finds that registration's event
 * id in the EventManager list, fires one pulse by hand and waits for the scheduler's own tick. The
 * second test registers three profiles with day-of-week crons and reads each resulting Quartz
 * trigger's next fire time. Both tests share one service started once for the class, so
 * subscriptions made by one test are still scheduled during the other.
 */
package com.dalvalio;

import static com.dalvalio.TestSupport.await;
import static com.dalvalio.TestSupport.events;
import static com.dalvalio.TestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvalio.constant.CallHomeEventSeverity;
import com.dalvalio.module.event_processor.EventManager;
import com.dalvalio.service.CallHome;
import com.dalvalio.service.entity.RegisterEventInfo;
import com.dalvalio.util.PDConstants;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

/** Jobs 8 and 10: a periodic subscription with a Unix cron string delivers on each tick. */
public class PeriodicEventTest {
    /**
     * Started once in start and shared, so profiles and triggers added by one test remain for the
     * other.
     */
    private static CallHome ch;

    @BeforeClass
    public static void start() throws Exception {
        ch = TestSupport.startService();
    }

    @Test
    public void periodicSubscriptionDeliversOnCronPulseAndOnItsTick() throws Exception {
        TestSupport.addHttpProfile("periodic", null, stub.httpUrl());
        ch.setProfileSubEvent("periodic", periodic("*/1 * * * *"), true);
        assertEquals("0 */1 * * * ?", ch.getProfileSubEventList("periodic").get(0).getEvent_param());

        // Stays -1 if no registration carries that parameter; if several do, the last one in the
        // list wins.
        int eid = -1;
        for (EventManager.EmRegEvent reg : EventManager.getInstance().getEmRegEventList()) {
            if ("0 */1 * * * ?".equals(reg.reg_event_spec.getEvent_param())) {
                eid = reg.reg_eid;
            }
        }
        // Publishes the pulse for that event id at once, so the first event arrives without
        // waiting for the minute.
        ch.ch_em_publish_cron_pulse(String.valueOf(eid));
        await(10000, () -> events().size() == 1);
        // the scheduler's own tick comes at the next minute
        await(65000, () -> events().size() == 2);
        // Index 1 is the event from the scheduler's tick; it is expected to carry the type of the
        // subscribed CONFIG group.
        assertEquals("configuration", events().get(1).eventType);
    }

    /** Unix days of the week: 0 is Sunday, 1 Monday; the triggers fire on those days at 03:00. */
    @Test
    public void unixDayOfWeekNumbersScheduleOnTheirDays() throws Exception {
        // Unix crons count Sunday as 0 and Monday as 1, while Quartz counts Sunday as 1 through
        // Saturday as 7, so each day number has to be shifted when converted; an unshifted '0 3 *
        // * 1' would fire on Sunday and fail here.
        String[][] crons = {{"monday", "0 3 * * 1"}, {"sunday", "0 3 * * 0"}, {"weekdays", "0 3 * * 1-5"}};
        for (String[] cron : crons) {
            ch.addProfile(cron[0]);
            assertTrue(ch.setProfileSubEvent(cron[0], periodic(cron[1]), true));
        }
        // The test expects the service to schedule on the default scheduler, which this lookup
        // returns.
        Scheduler scheduler = new StdSchedulerFactory().getScheduler();
        int checked = 0;
        for (TriggerKey key : scheduler.getTriggerKeys(GroupMatcher.anyTriggerGroup())) {
            Calendar next = Calendar.getInstance();
            next.setTime(scheduler.getTrigger(key).getNextFireTime());
            int day = next.get(Calendar.DAY_OF_WEEK);
            if (key.getName().startsWith("monday")) {
                assertEquals(Calendar.MONDAY, day);
            } else if (key.getName().startsWith("sunday")) {
                assertEquals(Calendar.SUNDAY, day);
            } else if (key.getName().startsWith("weekdays")) {
                assertTrue(day >= Calendar.MONDAY && day <= Calendar.FRIDAY);
            } else {
                // Triggers of other profiles, such as the one from the first test, are skipped and
                // not counted; the test relies on trigger names starting with the profile name.
                continue;
            }
            assertEquals(3, next.get(Calendar.HOUR_OF_DAY));
            checked++;
        }
        // Exactly one trigger per profile is expected, so a missing or duplicate trigger changes
        // the count.
        assertEquals(3, checked);
    }

    /**
     * CONFIG group, periodic type, lowest severity; the cron string goes in the event parameter
     * that getEvent_param reads back.
     */
    private static RegisterEventInfo periodic(String cron) {
        return new RegisterEventInfo(PDConstants.CH_PF_EVENT_GROUP_TYPE_CONFIG, "",
                PDConstants.CH_EVENT_SUBSCRIBE_PERIODIC, CallHomeEventSeverity.CH_EVENT_SEVERITY_DEBUG, cron, "");
    }
}
