package com.dalvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.dalvalio.constant.Constants;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.service.CallHome;

import org.junit.Test;

/** Job 2: the property files configure the start. */
public class PropertyFilesTest {

    @Test
    public void initTakesTheClassesPathsAndTimeoutsOfThePropertyFiles() throws Exception {
        Constants.CALL_HOME_PROPERTY_FILE = "callhome_config_full.properties";
        System.setProperty("gch_prop_file_path", "src/test/resources/gch_test.properties");
        CallHome ch = TestSupport.startService();

        // the trust pool of the file answers, where the default one throws
        assertFalse(ch.getTrustpoolAutoDownloadFlg());
        assertEquals("com.dalvalio.TestTrigger", Constants.PERIODICEVENTPUBEVENTTRIGGERINTERFACE_IMPLEMENTATION_CLASS);
        assertEquals("pom.xml", Constants.DEFAULT_CA_FILE_PATH);
        // what the file set cannot be set again by a call
        assertThrows(CallHomeException.class, () -> ch.setDefaultCAFilePath("pom.xml"));
        assertThrows(CallHomeException.class, () -> ch.setPlatformInfoCollectClass("com.dalvalio.TestCollector"));
        assertEquals(7, ch.getConnectTimeOut());
        assertEquals(9, ch.getConnectReadTimeOut());
        assertEquals(2, ch.getConnectRefusedRetryCount());
        assertEquals(1, ch.getConnectRefusedRetryWaitTime());
    }
}
