/*
 * Shows the platform's side of the call-home library, then the calls a platform makes. Collector
 * reports a fixed host name and product identity. It supplies an XML, HTTP-only TAC template with
 * a syslog group and a test group, and it answers actions with canned text. main initializes a
 * CallHome service and sets up an "example" profile that posts over HTTP to the backend URL and
 * subscribes to syslog events. It then publishes one syslog event and queues an on-demand test.
 * Because delivery is asynchronous, it polls the profile statistics until both messages are
 * counted, prints them, shuts the service down and exits.
 */
import com.dalvalio.constant.CallHomeEventSeverity;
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
import com.dalvalio.service.CallHome;
import com.dalvalio.service.entity.RegisterEventInfo;
import com.dalvalio.service.entity.StatisticEntity;
import com.dalvalio.util.PDConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The caller's part, and no more: a platform collector, named in callhome_config.properties, then
 * the calls a platform makes. Argument: the backend URL (default the stand-in on port 8480).
 */
public class CallHomeExample {

    /** What the platform tells the library about itself. */
    public static class Collector implements PDInfoCollectorInterface {
        public SystemDynamicProps getSystemDynamicProps(String... parameters) {
            return new SystemDynamicProps("example-host");
        }

        public SystemInfoEntity getSystemInfo(String... parameters) {
            return new SystemInfoEntity("Example Series", "EX-1", "Example Platform", "1.0", "EX0001");
        }

        public SystemDependentConfigInfo getSystemDepenConfigInfo() {
            // The template's address and URL lists start empty, and its flags turn email off and
            // HTTP on.
            ProfileInfo tac = new ProfileInfo("TAC-Profile", CallHomeMessageFormat.CH_MSG_FORMAT_XML, false, true,
                    new ArrayList<String>(), new ArrayList<String>());
            EventActionInfo showLog = new EventActionInfo(EventActionType.CH_EVENT_ACTION_TYPE_CMD, false, false, "show log");
            // The test group passes null actions, which EventGroupInfo stores as an empty list, so
            // messages sent for it carry no action attachments.
            return new SystemDependentConfigInfo(tac, Arrays.asList(
                    new EventGroupInfo(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG, "", true, Arrays.asList(showLog)),
                    new EventGroupInfo(PDConstants.CH_PF_EVENT_GROUP_TYPE_TEST, "", true, null)));
        }

        public String runEventAction(EventActionInfo actionInfo, int dataPrivacyLevel, String... parameters) {
            // The privacy level and event parameters are ignored, so the "show log" action always
            // yields the text "output of show log".
            return "output of " + actionInfo.getAction_param();
        }

        public List<RunningInfoEntity> getRunningInfoList(PublishEventInfo publishEvent, int dataPrivacyLevel) {
            // An empty list satisfies the interface's never-null rule and adds no running-info
            // attachments.
            return Collections.emptyList();
        }
    }

    public static void main(String[] args) throws Exception {
        // The first command-line argument, if present, replaces the default backend URL.
        String backendUrl = args.length > 0 ? args[0] : "http://127.0.0.1:8480/backend";
        CallHome callHome = new CallHome();
        System.out.println("init: " + callHome.initCallHomeService());
        callHome.setContactEmail("ops@example.com");
        callHome.addProfile("example");
        callHome.setProfileHttpTransFlg("example", true);
        System.out.println("add URL: " + callHome.addProfileHttpAddr("example", backendUrl));
        System.out.println("subscribe: " + callHome.setProfileSubEvent("example", new RegisterEventInfo(
                PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG, "", PDConstants.CH_EVENT_SUBSCRIBE_NORMAL,
                CallHomeEventSeverity.CH_EVENT_SEVERITY_DEBUG, "", ""), true));

        PublishEventInfo event = new PublishEventInfo();
        event.setPublishType(PDConstants.CH_PF_EVENT_GROUP_TYPE_SYSLOG);
        event.setPublishSubtype("");
        event.setSeverity(CallHomeEventSeverity.CH_EVENT_SEVERITY_MAJOR);
        event.setEventDesc("interface eth0 down");
        System.out.println("publish: " + callHome.ch_em_publish_event(event));
        // The test message goes to the "example" profile, so together with the published event the
        // loop below waits for a count of 2.
        callHome.ondemandTestProfile("example test message", "example");
        System.out.println("on-demand test queued");

        // delivery is asynchronous: wait (at most 20 s) until both messages are counted
        for (int i = 0; i < 200 && sent(callHome.getProfileStatisData("example")) < 2; i++) {
            Thread.sleep(100);
        }
        for (StatisticEntity stats : callHome.getProfileStatisData("example")) {
            System.out.printf("statistics <%s> success %d, failed %d, dropped %d%n", stats.getType(),
                    stats.getSuccess_cnt(), stats.getFailed_cnt(), stats.getDrop_cnt());
        }
        // System.exit ends the JVM even if non-daemon threads remain after shutdown.
        callHome.shutdownGCHService();
        System.exit(0);
    }

    /**
     * Sums success, failed and dropped counts over every statistic, so a failed or dropped
     * delivery also ends the wait. For example, one success plus one drop makes 2.
     */
    private static int sent(List<StatisticEntity> statistics) {
        int sent = 0;
        for (StatisticEntity stats : statistics) {
            sent += stats.getSuccess_cnt() + stats.getFailed_cnt() + stats.getDrop_cnt();
        }
        return sent;
    }
}
