package com.dalvalio;

import static org.junit.Assert.assertThrows;

import com.dalvalio.constant.Constants;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.service.CallHome;

import org.junit.Test;

/** Job 1: without a collector named in the property file the service does not start. */
public class InitWithoutCollectorTest {

    @Test
    public void initFailsWhenNoCollectorIsNamed() {
        Constants.CALL_HOME_PROPERTY_FILE = "absent_callhome_config.properties";
        assertThrows(CallHomeException.class, () -> new CallHome().initCallHomeService());
    }
}
