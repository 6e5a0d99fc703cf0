package com.dalvalio.interfaces;

import com.dalvalio.entity.EventActionInfo;
import com.dalvalio.entity.PublishEventInfo;
import com.dalvalio.entity.RunningInfoEntity;
import com.dalvalio.entity.SystemDependentConfigInfo;
import com.dalvalio.entity.SystemDynamicProps;
import com.dalvalio.entity.SystemInfoEntity;
import com.dalvalio.exception.CallHomeException;

import java.util.List;

/**
 * The platform's side of the library. The platform implements it with a public no-argument
 * constructor and names the class in callhome_config.properties
 * (platform_info_collect_implementation_class) or through CallHome.setPlatformInfoCollectClass.
 * The parameters are those of the event being reported, when there is one.
 */
public interface PDInfoCollectorInterface {

    /** Host name and other values that may change; init refuses a collector returning null. */
    SystemDynamicProps getSystemDynamicProps(String... parameters);

    /** Product series, id, name, hardware version and serial number; null when unknown. */
    SystemInfoEntity getSystemInfo(String... parameters) throws CallHomeException;

    /** The TAC profile template and the supported event groups, read once at init. */
    SystemDependentConfigInfo getSystemDepenConfigInfo() throws CallHomeException;

    /** Runs a command or file action and returns its output, scrubbed for the privacy level. */
    String runEventAction(EventActionInfo actionInfo, int dataPrivacyLevel, String... parameters);

    /** Running information for the event, one entry per attachment; never null. */
    List<RunningInfoEntity> getRunningInfoList(PublishEventInfo publishEvent, int dataPrivacyLevel);
}
