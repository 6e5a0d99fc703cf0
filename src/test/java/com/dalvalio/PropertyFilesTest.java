/*
 * Starts the service once with a full call-home property file and a second property file named by
 * the gch_prop_file_path system property. It then checks that values from those files took effect:
 * the trust pool, trigger class, CA path and connection timeouts. Settings that came from the file
 * are expected to reject a later setter call with CallHomeException. The second test depends on
 * the trigger class the file names, TestTrigger, whose two parameter sets yield two events per
 * tick.
 */
package com.dalvalio;

import static com.dalvalio.TestSupport.await;
import static com.dalvalio.TestSupport.events;
import static com.dalvalio.TestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.dalvalio.constant.CallHomeEventSeverity;
import com.dalvalio.constant.Constants;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.service.CallHome;
import com.dalvalio.service.entity.RegisterEventInfo;
import com.dalvalio.util.PDConstants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.BackendStub;

/** Job 2: the property files configure the start; job 10: the trigger plug-in they name. */
public class PropertyFilesTest {
    private static CallHome ch;

    @BeforeClass
    public static void start() throws Exception {
        // Both are set before startService so that init reads these files instead of the defaults.
        Constants.CALL_HOME_PROPERTY_FILE = "callhome_config_full.properties";
        System.setProperty("gch_prop_file_path", "src/test/resources/gch_test.properties");
        ch = TestSupport.startService();
    }

    @Test
    public void initTakesTheClassesPathsAndTimeoutsOfThePropertyFiles() throws Exception {
        // the trust pool of the file answers, where the default one throws
        assertFalse(ch.getTrustpoolAutoDownloadFlg());
        // These are static fields that init fills from the file, so they can be read directly
        // here.
        assertEquals("com.dalvalio.TestTrigger", Constants.PERIODICEVENTPUBEVENTTRIGGERINTERFACE_IMPLEMENTATION_CLASS);
        assertEquals("pom.xml", Constants.DEFAULT_CA_FILE_PATH);
        // what the file set cannot be set again by a call
        assertThrows(CallHomeException.class, () -> ch.setDefaultCAFilePath("pom.xml"));
        assertThrows(CallHomeException.class, () -> ch.setPlatformInfoCollectClass("com.dalvalio.TestCollector"));
        // Timeouts and retry settings are expected exactly as written in the test property files.
        assertEquals(7, ch.getConnectTimeOut());
        assertEquals(9, ch.getConnectReadTimeOut());
        assertEquals(2, ch.getConnectRefusedRetryCount());
        assertEquals(1, ch.getConnectRefusedRetryWaitTime());
    }

    @Test
    public void triggerPlugInPublishesOneEventPerParameterSetOnEachTick() throws Exception {
        TestSupport.addHttpProfile("trigger", null, stub.httpUrl());
        ch.setProfileSubEvent("trigger", new RegisterEventInfo(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG, "",
                PDConstants.CH_EVENT_SUBSCRIBE_PERIODIC, CallHomeEventSeverity.CH_EVENT_SEVERITY_DEBUG, "*/1 * * * *", ""), true);

        // The tick comes at the next whole minute, up to 60 s away, and TestTrigger's two
        // parameter sets make it publish two events.
        await(65000, () -> events().size() == 2);
        Set<String> outputs = new HashSet<String>();
        for (BackendStub.Message m : events()) {
            // TestCollector answers the 'show log' action with the command plus Arrays.toString of
            // the parameters, so parameter set {"slot 1"} gives 'show log output [slot 1]', stored
            // under the attachment name 'show log'.
            outputs.add(m.attachments.get("show log"));
        }
        // Compared as a set because the two events of one tick may arrive in either order.
        assertEquals(new HashSet<String>(Arrays.asList("show log output [slot 1]", "show log output [slot 2]")), outputs);
    }
}
