package com.dalvalio;

import static com.dalvalio.TestCollector.TAC_PROFILE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvalio.service.CallHome;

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
        assertFalse(ch.getProfileStatus(TAC_PROFILE));

        assertTrue(ch.turnOnCallHomeService());
        assertTrue(ch.getProfileStatus(TAC_PROFILE));
        assertEquals(TAC_PROFILE, ch.getSLProfileName());

        ch.setServiceStatus(false);
        assertFalse(ch.getServiceStatus());
        // the platform's event groups still need the service, so close refuses; shutdown stops it
        assertFalse(ch.closeGCHService().isSucFlg());
        ch.shutdownGCHService();
        assertTrue(ch.getProfileNames().isEmpty());
        ch.initCallHomeService();
        assertEquals(Collections.singletonList(TAC_PROFILE.toLowerCase()), ch.getProfileNames());
    }
}
