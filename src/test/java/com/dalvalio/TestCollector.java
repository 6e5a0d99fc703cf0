/*
 * Implements the platform collector the service asks for system identity, platform-dependent
 * configuration and event actions. getSystemDepenConfigInfo reads test.tac.url at call time;
 * TestSupport.startService sets it to the backend stub's http URL before init. It returns the TAC
 * profile and five event groups: SYSLOG, ENV and DIAG run the 'show log' command, CONFIG attaches
 * the running-info list, and TEST has no action list. runEventAction and getRunningInfoList build
 * fixed text from their inputs, which the tests compare with the received attachments.
 */
package com.dalvalio;

import com.dalvalio.entity.CallHomeMessageFormat;
import com.dalvalio.entity.EventActionInfo;
import com.dalvalio.entity.EventActionType;
import com.dalvalio.entity.EventGroupInfo;
import com.dalvalio.entity.ProfileInfo;
import com.dalvalio.entity.PublishEventInfo;
import com.dalvalio.entity.RunningInfoEntity;
import com.dalvalio.entity.SystemDependentConfigInfo;
import com.dalvalio.entity.SystemDynamicProps;
import com.dalvalio.entity.SystemInfoEntity;
import com.dalvalio.interfaces.PDInfoCollectorInterface;
import com.dalvalio.util.PDConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The platform's collector as a test platform supplies it: its TAC profile points at the URL in
 * the system property test.tac.url, and it declares the event groups the tests publish.
 */
public class TestCollector implements PDInfoCollectorInterface {
    /**
     * Mixed case; tests expect getDefaultTacProfileName to return it as written and
     * getProfileNames to list it in lower case.
     */
    public static final String TAC_PROFILE = "TAC-Profile";
    public static final String HOST_NAME = "test-host";
    public static final String SERIAL = "SN-4711";

    public SystemDynamicProps getSystemDynamicProps(String... parameters) {
        return new SystemDynamicProps(HOST_NAME);
    }

    public SystemInfoEntity getSystemInfo(String... parameters) {
        return new SystemInfoEntity("Test Series", "TP-100", "Test Platform", "1.0", SERIAL);
    }

    public SystemDependentConfigInfo getSystemDepenConfigInfo() {
        List<String> tacUrls = new ArrayList<String>();
        // Without the property the TAC profile gets no URL; it is read on each call, so a restart
        // picks up a new backend stub port.
        if (System.getProperty("test.tac.url") != null) {
            tacUrls.add(System.getProperty("test.tac.url"));
        }
        ProfileInfo tac = new ProfileInfo(TAC_PROFILE, CallHomeMessageFormat.CH_MSG_FORMAT_XML, false, true,
                new ArrayList<String>(), tacUrls);
        EventActionInfo showLog = new EventActionInfo(EventActionType.CH_EVENT_ACTION_TYPE_CMD, false, false, "show log");
        EventActionInfo runningInfo = new EventActionInfo(EventActionType.CH_EVENT_ACTION_TYPE_RUNNING_INFO_LIST, false, false, "");
        // CONFIG alone has false as its boolean flag and uses the running-info action; TEST passes
        // null as its action list.
        return new SystemDependentConfigInfo(tac, Arrays.asList(
                new EventGroupInfo(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG, "", true, Arrays.asList(showLog)),
                new EventGroupInfo(PDConstants.CH_PF_EVENT_GROUP_TYPE_CONFIG, "", false, Arrays.asList(runningInfo)),
                new EventGroupInfo(PDConstants.CH_PF_EVENT_GROUP_TYPE_ENV, "", true, Arrays.asList(showLog)),
                new EventGroupInfo(PDConstants.CH_PF_EVENT_GROUP_TYPE_DIAG, "", true, Arrays.asList(showLog)),
                new EventGroupInfo(PDConstants.CH_PF_EVENT_GROUP_TYPE_TEST, "", true, null)));
    }

    /** The output names the command and the event's parameters. */
    public String runEventAction(EventActionInfo actionInfo, int dataPrivacyLevel, String... parameters) {
        // Action 'show log' with parameters {"slot 1"} gives 'show log output [slot 1]', and with
        // no parameters it ends in '[]'; the privacy level is not used.
        return actionInfo.getAction_param() + " output " + Arrays.toString(parameters);
    }

    public List<RunningInfoEntity> getRunningInfoList(PublishEventInfo publishEvent, int dataPrivacyLevel) {
        // One fixed entry, whatever the event or privacy level.
        return Collections.singletonList(new RunningInfoEntity("uptime", "42 days"));
    }
}
