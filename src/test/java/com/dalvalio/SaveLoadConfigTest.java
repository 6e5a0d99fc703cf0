/*
 * Saves the running configuration to a temporary XML file, changes the phone number and rate
 * limit, removes a profile, then loads the file. It expects the saved values and profiles back,
 * including a profile saved without an address that can take one after the load. The second test
 * checks that setDefaultDataPrivacyLevel moves the level from HIGH back to NORMAL. It uses the
 * shared TestSupport instance without calling startService.
 */
package com.dalvalio;

import static com.dalvalio.TestSupport.await;
import static com.dalvalio.TestSupport.events;
import static com.dalvalio.TestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvalio.constant.CallHomeDataPrivacyLevel;
import com.dalvalio.service.CallHome;
import com.dalvalio.util.PDConstants;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Jobs 16 and 15: the configuration saved as XML comes back on load; the default privacy level. */
public class SaveLoadConfigTest {

    @Test
    public void loadBringsBackTheSavedConfigurationAndDeliveryFollowsIt() throws Exception {
        CallHome ch = TestSupport.startService();
        ch.setPhoneNumber("+1 555 0100");
        ch.setRateLimit(7);
        TestSupport.addHttpProfile("saved", PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG, stub.httpUrl());
        ch.addProfile("empty");
        File file = File.createTempFile("gch-config", ".xml");
        assertTrue(ch.saveGCHConfigInfo(file.getPath()));

        // Changing values after the save lets the load prove that it restores them, not that it
        // leaves them untouched.
        ch.setPhoneNumber("+1 555 0199");
        ch.setRateLimit(9);
        ch.rmProfile("saved");
        assertTrue(ch.loadGCHConfigInfo(file.getPath()));

        assertEquals("+1 555 0100", ch.getPhoneNumber());
        assertEquals(7, ch.getRateLimit());
        assertEquals(TestSupport.CONTACT, ch.getContactEmail());
        // Expected in lower case and alphabetical order, including the TAC profile that init
        // created from the collector.
        assertEquals(Arrays.asList("empty", "saved", TestCollector.TAC_PROFILE.toLowerCase()), ch.getProfileNames());
        assertEquals(Collections.singletonList(stub.httpUrl()), ch.getProfileHttpAddrs("saved"));
        // a profile saved with no address takes one after the load
        ch.addProfileHttpAddr("empty", stub.httpUrl());
        ch.addProfileEmailDestination("empty", "noc@example.com");
        assertEquals(Collections.singletonList("noc@example.com"), ch.getProfileEmailDestinations("empty"));

        ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG));
        // Only 'saved' subscribes to SYSLOG, so one delivered event shows that its restored
        // address and subscription are in use.
        await(10000, () -> events().size() == 1);
    }

    @Test
    public void defaultDataPrivacyLevelIsNormal() throws Exception {
        CallHome ch = TestSupport.callHome;
        ch.setDataPrivacy(CallHomeDataPrivacyLevel.CH_DATA_PRIVACY_LEVEL_HIGH, true);
        assertEquals(CallHomeDataPrivacyLevel.CH_DATA_PRIVACY_LEVEL_HIGH, ch.getDataPrivacy());
        ch.setDefaultDataPrivacyLevel();
        assertEquals(CallHomeDataPrivacyLevel.CH_DATA_PRIVACY_LEVEL_NORMAL, ch.getDataPrivacy());
    }
}
