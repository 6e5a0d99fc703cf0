/*
 * Walks the service through start, turn-on, status off, a refused close, shutdown and restart,
 * checking the collector's TAC profile along the way. It then sets ConfigInfoDataMgr.loadFlg and
 * publishes an event so that an event queue thread sits waiting. Shutdown is expected to end that
 * thread even while the flag is still set.
 */
package com.dalvalio;

import static com.dalvalio.TestCollector.TAC_PROFILE;
import static com.dalvalio.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvalio.module.data.storage.ConfigInfoDataMgr;
import com.dalvalio.service.CallHome;
import com.dalvalio.util.PDConstants;

import java.util.Collections;

import org.junit.Test;

/** Job 1: start and stop the service. */
public class ServiceStartTest {

    @Test
    public void initBuildsTheTacProfileAndTurnOnEnablesItForLicensing() throws Exception {
        CallHome ch = TestSupport.startService();
        assertEquals(TAC_PROFILE, ch.getDefaultTacProfileName());
        assertTrue(ch.isProfileTAC(TAC_PROFILE));
        assertEquals(Collections.singletonList(TestSupport.stub.httpUrl()), ch.getProfileHttpAddrs(TAC_PROFILE));
        // The TAC profile starts disabled; turning the service on is expected to enable it and
        // make it the licensing profile.
        assertFalse(ch.getProfileStatus(TAC_PROFILE));

        assertTrue(ch.turnOnCallHomeService());
        assertTrue(ch.getProfileStatus(TAC_PROFILE));
        assertEquals(TAC_PROFILE, ch.getSLProfileName());

        ch.setServiceStatus(false);
        assertFalse(ch.getServiceStatus());
        // the platform's event groups still need the service, so close refuses; shutdown stops it
        assertFalse(ch.closeGCHService().isSucFlg());
        ch.shutdownGCHService();
        // Shutdown leaves no profiles, and the following init rebuilds only the TAC profile,
        // listed in lower case.
        assertTrue(ch.getProfileNames().isEmpty());
        ch.initCallHomeService();
        assertEquals(Collections.singletonList(TAC_PROFILE.toLowerCase()), ch.getProfileNames());

        // a stop while a config load is in progress still ends the event queue thread
        ConfigInfoDataMgr.loadFlg = true;
        ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG));
        Thread[] waiting = new Thread[1];
        await(5000, () -> {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().startsWith("process_event_queue_thread_") && t.getState() == Thread.State.TIMED_WAITING) {
                    waiting[0] = t;
                }
            }
            return waiting[0] != null;
        });
        ch.shutdownGCHService();
        // Reset only after shutdown, so the flag is still set when the stop is requested.
        ConfigInfoDataMgr.loadFlg = false;
        await(5000, () -> !waiting[0].isAlive());
    }
}
