/*
 * Publishes one syslog event to two HTTP profiles of a newly started service and compares the
 * identity fields in what the backend stub received. One profile is plain and the other anonymous.
 * The identity values are set before the event is published, and the contact email is the one
 * TestSupport provides.
 */
package com.dalvalio;

import static com.dalvalio.TestSupport.await;
import static com.dalvalio.TestSupport.events;
import static com.dalvalio.TestSupport.stub;
import static org.junit.Assert.assertEquals;

import com.dalvalio.service.CallHome;
import com.dalvalio.util.PDConstants;

import org.junit.Test;

import stubs.BackendStub;

/** Job 3: the contact and customer identity appear in the sent message, but for an anonymous profile. */
public class ContactIdentityTest {

    @Test
    public void contactAndCustomerIdentityReachTheMessage() throws Exception {
        CallHome ch = TestSupport.startService();
        ch.setReplyToAddr("replies@example.com");
        ch.setPhoneNumber("+1 555 0100");
        ch.setStreetAddr("1 Main Street");
        ch.setCustomerId("CUST-1");
        ch.setContractId("CON-2");
        ch.setSiteId("SITE-3");
        TestSupport.addHttpProfile("identity", PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG, stub.httpUrl());
        TestSupport.addHttpProfile("anonymous", PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG, stub.httpUrl() + "/anonymous");
        ch.setProfileAnonymous("anonymous", true);
        ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG));

        // Two messages, one per profile; the empty path selects the one sent to the stub's base
        // URL.
        await(10000, () -> events().size() == 2);
        BackendStub.Message m = TestSupport.receivedAt("").get(0);
        assertEquals(TestSupport.CONTACT, m.text("SystemInfo", "ContactEmail"));
        assertEquals("replies@example.com", m.text("UserData", "Email"));
        assertEquals("+1 555 0100", m.text("SystemInfo", "ContactPhoneNumber"));
        assertEquals("1 Main Street", m.text("SystemInfo", "StreetAddress"));
        assertEquals("CUST-1", m.text("ContractData", "CustomerId"));
        assertEquals("CON-2", m.text("ContractData", "ContractId"));
        assertEquals("SITE-3", m.text("ContractData", "SiteId"));

        BackendStub.Message anonymous = TestSupport.receivedAt("/anonymous").get(0);
        // The anonymous message carries a fixed no-reply contact, and the phone, street and
        // contract fields are empty.
        assertEquals("noreply@mail.example", anonymous.text("SystemInfo", "ContactEmail"));
        for (String[] path : new String[][] { { "SystemInfo", "ContactPhoneNumber" }, { "SystemInfo", "StreetAddress" },
                { "ContractData", "CustomerId" }, { "ContractData", "ContractId" }, { "ContractData", "SiteId" } }) {
            assertEquals("", anonymous.text(path));
        }
    }
}
