/*
 * Starts an in-process GreenMail SMTP server on a free port, lists it as the only mail server, and
 * sends syslog events by email to a profile with two destinations. The test checks the From,
 * Reply-To, recipients and body of the first mail, then the anonymous From of an on-demand send.
 * Finally it stops the server so the next send fails, and reads the profile's statistics.
 */
package com.dalvalio;

import static com.dalvalio.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvalio.constant.Constants;
import com.dalvalio.service.CallHome;
import com.dalvalio.service.entity.StatisticEntity;
import com.dalvalio.util.PDConstants;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** Jobs 9 and 18: events go by email through the listed mail server. */
public class EmailDeliveryTest {

    @Test
    public void eventsArriveAsOneMailEachAndFailWithTheServerDown() throws Exception {
        // dynamicPort takes a free port; the port read back from getSmtp goes to addEmailServer
        // with priority 1.
        GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        greenMail.start();
        CallHome ch = TestSupport.startService();
        ch.setFromAddr("agent@example.com");
        ch.setReplyToAddr("replies@example.com");
        ch.addEmailServer("127.0.0.1:" + greenMail.getSmtp().getPort(), 1);
        ch.addProfile("mail");
        ch.setProfileEmailTransportFlag("mail", true);
        ch.addProfileEmailDestination("mail", "noc@example.com");
        ch.addProfileEmailDestination("mail", "tac@example.com");
        ch.setProfileSubEvent("mail", TestSupport.subscription(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG), true);

        ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG));
        // GreenMail counts one received copy per mailbox, so one mail to both destinations makes
        // 2.
        await(10000, () -> greenMail.getReceivedMessages().length == 2);
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("agent@example.com", mail.getFrom()[0].toString());
        assertEquals("replies@example.com", mail.getReplyTo()[0].toString());
        assertEquals(new HashSet<String>(Arrays.asList("noc@example.com", "tac@example.com")),
                new HashSet<String>(Arrays.asList(mail.getRecipients(Message.RecipientType.TO)[0].toString(),
                        mail.getRecipients(Message.RecipientType.TO)[1].toString())));
        assertTrue(((String) mail.getContent()).contains("<ch:ContactEmail>" + TestSupport.CONTACT));

        // on demand, from an anonymous profile with no From configured
        ch.setFromAddr("");
        ch.setProfileAnonymous("mail", true);
        ch.ondemandSendEventMsg(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG, "", "mail");
        // The on-demand send adds two more copies; of the four, only its two carry the anonymous
        // From.
        await(10000, () -> greenMail.getReceivedMessages().length == 4);
        int anonymous = 0;
        for (MimeMessage received : greenMail.getReceivedMessages()) {
            anonymous += Constants.CH_CONTACT_EMAIL_ANONYMOUS.equals(received.getFrom()[0].toString()) ? 1 : 0;
        }
        assertEquals(2, anonymous);
        // With the server stopped, the next event fails; an exception from the statistics call
        // inside the wait counts as not yet.
        greenMail.stop();

        ch.ch_em_publish_event(TestSupport.event(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG));
        await(15000, () -> {
            try {
                return ch.getProfileStatisData("mail").get(0).getFailed_cnt() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // the subscription's entry; the on-demand send counts under its own
        StatisticEntity stats = ch.getProfileStatisData("mail").get(0);
        // The first entry holds the first event's success, the failure the wait saw, and nothing
        // still queued.
        assertEquals(1, stats.getSuccess_cnt());
        assertEquals(0, stats.getInqueue_cnt());
    }
}
