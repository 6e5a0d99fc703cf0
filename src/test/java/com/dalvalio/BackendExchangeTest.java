/*
 * Tests licensing messages, backend status queries and HTTPS trust against one CallHome that is
 * started once for the class. Each test checks both the returned result and what the backend stub
 * recorded on each path. The tests share that service, so what one sets (service turned on,
 * profiles added, CA file path) remains for the others. The status test relies on receivedAt
 * listing each path's requests in arrival order.
 */
package com.dalvalio;

import static com.dalvalio.TestSupport.await;
import static com.dalvalio.TestSupport.receivedAt;
import static com.dalvalio.TestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalvalio.exception.CallHomeException;
import com.dalvalio.plugin.trustpool.DefaultTrustPool;
import com.dalvalio.service.CallHome;
import com.dalvalio.service.entity.BackendInfo;
import com.dalvalio.service.entity.ResultEntity;
import com.dalvalio.util.PDConstants;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 12, 13 and 14: licensing message, backend status and HTTPS, against the stand-in. */
public class BackendExchangeTest {
    /**
     * The device identity expected in the backend's refusal text, with TestCollector.SERIAL after
     * the fixed prefix.
     */
    private static final String DEVICE = "TP-100@C@" + TestCollector.SERIAL;
    private static CallHome ch;

    @BeforeClass
    public static void start() throws Exception {
        // Set before startService so the info level is in place when the service's loggers are
        // created; the status test then searches the captured standard error.
        System.setProperty("org.slf4j.simpleLogger.log.send_client_msg_log", "info");
        ch = TestSupport.startService();
    }

    @Test
    public void licensingMessageReturnsTheBackendsRefusal() throws Exception {
        // Sent before turnOnCallHomeService, this call fails with the enable-a-profile error.
        ResultEntity beforeTurnOn = ch.chSendClientMsg(PDConstants.CH_SL_MSG_TYPE, PDConstants.CH_SL_MSG_SUBTYPE_REGISTER, "token");
        assertFalse(beforeTurnOn.isSucFlg());
        assertEquals("Please enable one profile to send SL Message", beforeTurnOn.getError_msg());

        ch.turnOnCallHomeService();
        // Once the service is on, a type other than license is still rejected.
        ResultEntity wrongType = ch.chSendClientMsg("inventory", "full", "data");
        assertFalse(wrongType.isSucFlg());
        assertEquals("Unsupport event message type", wrongType.getError_msg());

        // The call counts as a success although the backend refuses, because the refusal comes
        // back in getRltMsg; only this send shows in the licensing statistics.
        ResultEntity result = ch.chSendClientMsg(PDConstants.CH_SL_MSG_TYPE, PDConstants.CH_SL_MSG_SUBTYPE_REGISTER, "token");
        assertTrue(result.isSucFlg());
        assertEquals("Refused licensing request REGISTRATION from device " + DEVICE, result.getRltMsg());
        assertEquals(1, ch.getSLStatisData().get(0).getSuccess_cnt());
    }

    @Test
    public void backendStatusAndDetailsFollowWhatTheDeviceSent() throws Exception {
        // This profile has no subscription, so only explicit queries reach /status until the event
        // below is published.
        TestSupport.addHttpProfile("status", null, stub.httpUrl() + "/status");
        BackendInfo status = ch.retrieveBackendStatus("status", null, null);
        assertEquals("UNREGISTERED", status.getRegStatus());
        assertEquals(Integer.valueOf(3600), status.getNextRetry());

        // The configuration event is the second request to /status, and the backend reports
        // REGISTERED after it.
        ch.setProfileSubEvent("status", TestSupport.subscription(PDConstants.CH_PF_EVENT_GROUP_TYPE_CONFIG), true);
        ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_CONFIG));
        await(10000, () -> receivedAt("/status").size() == 2);
        assertEquals("REGISTERED", ch.retrieveBackendStatus("status", null, null).getRegStatus());

        // Standard error goes to a buffer only around the query with credentials and is restored
        // in finally, so just that call's log output is captured.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(log, true));
        BackendInfo details;
        try {
            details = ch.retrieveBackendStatus("status", "ccouser", "secret");
        } finally {
            System.setErr(stderr);
        }
        // the encrypted password that the request carries stays out of the log
        String encrypted = receivedAt("/status").get(3).attachments.values().iterator().next();
        // Index 3 is the fourth /status request: first query, event, second query, then this
        // details query.
        assertFalse(encrypted.isEmpty());
        assertFalse(log.toString().contains(encrypted));
        assertEquals("REGISTERED", details.getRegStatus());
        assertEquals("ccouser", details.getTacContactCcoid());
        assertEquals(Collections.singletonList(TestSupport.CONTACT), details.getNotifyEmails());
        assertEquals("configuration/full", details.getLatestEventType());
        assertFalse(details.getRegTime().isEmpty());
    }

    @Test
    public void httpsSucceedsOnlyWithTheServersCaInTheCaFile() throws Exception {
        // No CA file is set yet, so the first query to the stub's HTTPS address cannot verify the
        // server.
        TestSupport.addHttpProfile("tls", null, stub.httpsUrl());
        CallHomeException untrusted = assertThrows(CallHomeException.class, () -> ch.retrieveBackendStatus("tls", null, null));
        // an untrusted server leads to the trust pool, whose default refuses to download
        assertTrue(untrusted.getMessage().endsWith(DefaultTrustPool.errorString));

        ch.setDefaultCAFilePath(stub.caFile());
        assertEquals("succeeded", ch.retrieveBackendStatus("tls", null, null).getRequestResult());
    }
}
