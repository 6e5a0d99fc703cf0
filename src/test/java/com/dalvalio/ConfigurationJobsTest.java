/*
 * Exercises the configuration API of one CallHome shared across the class: connection settings,
 * profile lifecycle, destinations, privacy, mail servers and resets to defaults. Each test reads
 * back through the getters what its setters stored. It also checks the errors raised for values
 * out of range, repeated removals and the protected TAC profile. Because the defaults test resets
 * every global setting on the shared service, it ends by restoring the service status and contact
 * email, so tests that run after it can still send with a contact.
 */
package com.dalvalio;

import static com.dalvalio.TestSupport.await;
import static com.dalvalio.TestSupport.receivedAt;
import static com.dalvalio.TestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalvalio.constant.CallHomeDataPrivacyLevel;
import com.dalvalio.constant.Constants;
import com.dalvalio.entity.CallHomeMessageFormat;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.service.CallHome;
import com.dalvalio.service.entity.MailServerInfo;
import com.dalvalio.util.GCHErrorString;
import com.dalvalio.util.PDConstants;
import com.dalvalio.util.PDConstants.CallHomeProfileReportData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 5, 6, 7, 15, 18 and 20, each through CallHome after init. */
public class ConfigurationJobsTest {
    /**
     * The licensing bit of a profile's report data; masking getProfileReportData with it tells
     * whether a profile reports licensing data.
     */
    private static final int SL = CallHomeProfileReportData.CH_PROFILE_REPORT_DATA_SL.getValue();
    private static CallHome ch;

    @BeforeClass
    public static void start() throws Exception {
        ch = TestSupport.startService();
    }

    @Test
    public void connectionSettingsTakeNumbersFromOneUp() throws Exception {
        // Each setter parses its string; numbers from 1 up are stored.
        ch.setConnectTimeOut("30");
        ch.setConnectReadTimeOut("40");
        ch.setConnectRefusedRetryCount("2");
        ch.setConnectRefusedRetryWaitTime("3");
        assertEquals(30, ch.getConnectTimeOut());
        assertEquals(40, ch.getConnectReadTimeOut());
        assertEquals(2, ch.getConnectRefusedRetryCount());
        assertEquals(3, ch.getConnectRefusedRetryWaitTime());
        // Zero and non-numeric text throw CallHomeException, and the read-back below shows the
        // refused calls left 30 in place.
        assertThrows(CallHomeException.class, () -> ch.setConnectTimeOut("0"));
        assertThrows(CallHomeException.class, () -> ch.setConnectReadTimeOut("soon"));
        assertEquals(30, ch.getConnectTimeOut());
    }

    @Test
    public void profilesAreAddedCopiedRenamedChangedAndRemoved() throws Exception {
        ch.addProfile("alpha");
        ch.setProfileAnonymous("alpha", true);
        ch.setProfileMsgFormat("alpha", CallHomeMessageFormat.CH_MSG_FORMAT_XML);
        ch.setProfileMsgSizeLimit("alpha", 1000);
        // copyProfile carries anonymity, size limit and message format over to the new profile.
        ch.copyProfile("alpha", "beta");
        assertTrue(ch.getProfileAnonymous("beta"));
        assertEquals(1000, ch.getProfileMsgSizeLimit("beta"));
        assertEquals(CallHomeMessageFormat.CH_MSG_FORMAT_XML, ch.getProfileMsgFormat("beta"));
        // The rename replaces the name, so beta is gone and gamma is present.
        ch.renameProfile("beta", "gamma");
        assertTrue(ch.getProfileNames().contains("gamma"));
        assertFalse(ch.getProfileNames().contains("beta"));
        ch.setProfileStatus("gamma", false);
        assertFalse(ch.getProfileStatus("gamma"));

        // only one active profile reports licensing data
        ch.setProfileReportData("alpha", SL, true);
        // Setting the SL bit on alpha makes alpha the licensing profile.
        assertEquals("alpha", ch.getSLProfileName());
        ch.setProfileStatus("gamma", true);
        // With alpha already reporting SL, an active gamma is refused; setProfileToSLProfile moves
        // the role instead and clears alpha's SL bit.
        CallHomeException refused = assertThrows(CallHomeException.class, () -> ch.setProfileReportData("gamma", SL, true));
        assertEquals(GCHErrorString.getErrorString(Constants.call_home_return_type.CH_RET_ALLOW_ONE_ACTIVE_PROFILE_REPORT_SL), refused.getMessage());
        ch.setProfileToSLProfile("gamma");
        assertEquals("gamma", ch.getSLProfileName());
        assertEquals(0, ch.getProfileReportData("alpha") & SL);

        // the TAC profile cannot be changed or removed
        assertThrows(CallHomeException.class, () -> ch.setProfileMsgSizeLimit(TestCollector.TAC_PROFILE, 1));
        assertThrows(CallHomeException.class, () -> ch.rmProfile(TestCollector.TAC_PROFILE));

        // The three default setters clear anonymity, restore the size limit to 3145728 (3 × 1024 ×
        // 1024) and leave report data at the SCH bit alone. Dropping SL from gamma leaves no
        // licensing profile, so the name reads empty.
        ch.setDefaultProfileAnonymous("gamma");
        ch.setDefaultProfileMsgSizeLimit("gamma");
        ch.setDefaultProfileReportData("gamma");
        assertFalse(ch.getProfileAnonymous("gamma"));
        assertEquals(3145728, ch.getProfileMsgSizeLimit("gamma"));
        assertEquals(CallHomeProfileReportData.CH_PROFILE_REPORT_DATA_SCH.getValue(), ch.getProfileReportData("gamma"));
        assertEquals("", ch.getSLProfileName());

        // setDefaultProfile clears delta's subscriptions and HTTP addresses but leaves it active.
        TestSupport.addHttpProfile("delta", PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG, stub.httpUrl() + "/delta");
        ch.setDefaultProfile("delta");
        assertTrue(ch.getProfileSubEventList("delta").isEmpty());
        assertTrue(ch.getProfileHttpAddrs("delta").isEmpty());
        assertTrue(ch.getProfileStatus("delta"));
        // subscribed again after the reset, an event arrives once
        ch.setProfileHttpTransFlg("delta", true);
        ch.addProfileHttpAddr("delta", stub.httpUrl() + "/delta");
        ch.setProfileSubEvent("delta", TestSupport.subscription(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG), true);
        ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG));
        await(10000, () -> receivedAt("/delta").size() == 1);
        // The pause gives a second copy time to arrive, so the count of 1 shows the event was not
        // delivered twice.
        Thread.sleep(300);
        assertEquals(1, receivedAt("/delta").size());

        ch.rmProfile("alpha");
        ch.rmProfile("gamma");
        assertFalse(ch.getProfileNames().contains("alpha"));
        // Removing a name that is already gone fails with the not-found error.
        CallHomeException notFound = assertThrows(CallHomeException.class, () -> ch.rmProfile("gamma"));
        assertEquals(GCHErrorString.getErrorString(Constants.call_home_return_type.CH_RET_PROFILE_NOT_FOUND), notFound.getMessage());

        // the licensing profile's name follows a rename and a removal given in other letter case
        ch.addProfile("epsilon");
        ch.setProfileReportData("epsilon", SL, true);
        ch.renameProfile("EPSILON", "zeta");
        assertEquals("zeta", ch.getSLProfileName());
        ch.rmProfile("Zeta");
        // The check only requires that the removed name is no longer reported as the licensing
        // profile.
        assertNotEquals("zeta", ch.getSLProfileName());
    }

    @Test
    public void destinationsAreAddedResetAndRemoved() throws Exception {
        ch.addProfile("dest");
        // Surrounding spaces are trimmed, and addresses stay in the order they were added.
        ch.addProfileHttpAddr("dest", " http://127.0.0.1:1/a ");
        ch.addProfileHttpAddr("dest", "http://127.0.0.1:1/b");
        assertEquals(Arrays.asList("http://127.0.0.1:1/a", "http://127.0.0.1:1/b"), ch.getProfileHttpAddrs("dest"));
        // The reset replaces the whole list with the one address.
        ch.resetProfileHttpAddr("dest", "http://127.0.0.1:1/c");
        assertEquals(Collections.singletonList("http://127.0.0.1:1/c"), ch.getProfileHttpAddrs("dest"));
        ch.removeProfileHttpAddr("dest", "http://127.0.0.1:1/c");
        assertTrue(ch.getProfileHttpAddrs("dest").isEmpty());

        // Email destinations are stored lower-cased, and text that is not an address is refused.
        ch.addProfileEmailDestination("dest", "NOC@Example.com");
        assertEquals(Collections.singletonList("noc@example.com"), ch.getProfileEmailDestinations("dest"));
        assertThrows(CallHomeException.class, () -> ch.addProfileEmailDestination("dest", "not an address"));
        ch.removeProfileEmailDestination("dest", "noc@example.com");
        assertTrue(ch.getProfileEmailDestinations("dest").isEmpty());
        ch.setProfileEmailTransportFlag("dest", false);
        assertFalse(ch.getProfileEmailTransportFlag("dest"));
        // Restoring the default transport turns email on and HTTP off for the profile.
        ch.setDefaultProfileTransportMethod("dest");
        assertTrue(ch.getProfileEmailTransportFlag("dest"));
        assertFalse(ch.getProfileHttpTransFlg("dest"));
    }

    @Test
    public void hostNamePrivacyBlanksTheHostNameInTheMessage() throws Exception {
        // Hostname privacy blanks SystemInfo Name in the sent message. Privacy is turned off
        // before the assertion so other tests sharing the service send the host name.
        TestSupport.addHttpProfile("private", PDConstants.CH_PF_EVENT_GROUP_TYPE_ENV, stub.httpUrl() + "/private");
        ch.setDataPrivacy(CallHomeDataPrivacyLevel.CH_DATA_PRIVACY_LEVEL_HOSTNAME, true);
        assertEquals(CallHomeDataPrivacyLevel.CH_DATA_PRIVACY_LEVEL_HOSTNAME, ch.getDataPrivacy());
        ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_ENV));
        await(10000, () -> receivedAt("/private").size() == 1);
        ch.setDataPrivacy(CallHomeDataPrivacyLevel.CH_DATA_PRIVACY_LEVEL_HOSTNAME, false);
        assertEquals("", receivedAt("/private").get(0).text("SystemInfo", "Name"));
    }

    @Test
    public void mailServersAreKeptInPriorityOrderUpToTheMaximum() throws Exception {
        // Servers are listed by ascending priority number, not by insertion: 1, 50, 99.
        ch.addEmailServer("smtp-b.example", 50);
        ch.addEmailServer("smtp-a.example", 1);
        ch.addEmailServer("smtp-c.example", 99);
        assertEquals(Arrays.asList("smtp-a.example", "smtp-b.example", "smtp-c.example"), serverNames());
        // Priority 0 is refused.
        assertThrows(CallHomeException.class, () -> ch.addEmailServer("smtp-d.example", 0));
        ch.addEmailServer("smtp-d.example", 2);
        ch.addEmailServer("smtp-e.example", 3);
        // A sixth server is refused. After smtp-b (50) is removed, d (2) and e (3) sit between a
        // (1) and c (99).
        assertThrows(CallHomeException.class, () -> ch.addEmailServer("smtp-f.example", 4));
        ch.removeEmailServer("smtp-b.example");
        assertEquals(Arrays.asList("smtp-a.example", "smtp-d.example", "smtp-e.example", "smtp-c.example"), serverNames());
        // Removing a server that is no longer listed fails.
        assertThrows(CallHomeException.class, () -> ch.removeEmailServer("smtp-b.example"));
        ch.setDefaultMailServers();
        assertTrue(ch.getEmailServerList().isEmpty());
    }

    /**
     * Returns the server addresses in the order getEmailServerList gives them, so the assertions
     * check priority order.
     */
    private static List<String> serverNames() throws Exception {
        List<String> names = new ArrayList<String>();
        for (MailServerInfo server : ch.getEmailServerList()) {
            names.add(server.getMailServerAddr());
        }
        return names;
    }

    @Test
    public void defaultsComeBackForEveryGlobalSetting() throws Exception {
        ch.setFromAddr("agent@example.com");
        ch.setReplyToAddr("replies@example.com");
        ch.setPhoneNumber("+1 555 0100");
        ch.setStreetAddr("1 Main Street");
        ch.setCustomerId("CUST-1");
        ch.setContractId("CON-2");
        ch.setSiteId("SITE-3");
        ch.setRateLimit(5);
        ch.setDataPrivacy(CallHomeDataPrivacyLevel.CH_DATA_PRIVACY_LEVEL_HIGH, true);
        ch.turnOnAllProxy("127.0.0.1", "3128");
        ch.addProfile("user");

        // The single-setting defaults come first; chSetDefaultAllConfig then resets everything at
        // once.
        ch.setDefaultRateLimit();
        assertEquals(Constants.CH_RATE_LIMIT_DEFAULT_THRESHOLD, ch.getRateLimit());
        ch.setDefaultSiteId();
        assertEquals("", ch.getSiteId());

        // After the full reset every string setting reads empty, the service and proxy are off,
        // and only the TAC profile remains, named in lower case.
        ch.chSetDefaultAllConfig();
        for (String value : new String[] { ch.getContactEmail(), ch.getFromAddr(), ch.getReplyToAddr(), ch.getPhoneNumber(),
                ch.getStreetAddr(), ch.getCustomerId(), ch.getContractId(), ch.getHttpProxyHost() }) {
            assertEquals("", value);
        }
        assertEquals(Constants.CH_RATE_LIMIT_DEFAULT_THRESHOLD, ch.getRateLimit());
        assertEquals(CallHomeDataPrivacyLevel.CH_DATA_PRIVACY_LEVEL_NORMAL, ch.getDataPrivacy());
        assertFalse(ch.getServiceStatus());
        assertFalse(ch.isAllProxyTurnOn());
        assertEquals(Collections.singletonList(TestCollector.TAC_PROFILE.toLowerCase()), ch.getProfileNames());
        // Turns the service back on and restores the contact, because the class's other tests
        // share this service.
        ch.setServiceStatus(true);
        ch.setContactEmail(TestSupport.CONTACT);
    }
}
