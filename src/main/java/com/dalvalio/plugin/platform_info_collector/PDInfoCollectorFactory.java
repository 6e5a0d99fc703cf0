/*
 * Lazily loads and caches one platform info collector, whose class is named in Constants.
 * getPDInfoCollector first resolves the Class and then creates an instance with the no-argument
 * constructor, storing each in a static field under the class lock. Failures are not cached, so
 * each later call retries whichever step failed. reset clears both fields, so the next call looks
 * up the configured name again.
 */
package com.dalvalio.plugin.platform_info_collector;

import com.dalvalio.constant.Constants;
import com.dalvalio.interfaces.PDInfoCollectorInterface;
import com.dalvalio.util.GCHCoreUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDInfoCollectorFactory {

    protected static final Logger commonLogger = LoggerFactory.getLogger("common_log");
    /**
     * This stays set even when instantiation fails, so later calls retry only newInstance.
     */
    private static Class<?> platformInfoCollectorImplementationClass = null;
    private static PDInfoCollectorInterface instance = null;

    private PDInfoCollectorFactory() {

    }

    public static void reset() {
        platformInfoCollectorImplementationClass = null;
        instance = null;
    }

    /**
     * Returns null when the name is empty, the class cannot be found, or construction fails, so
     * callers must handle null.
     */
    public static synchronized PDInfoCollectorInterface getPDInfoCollector() {
        if (platformInfoCollectorImplementationClass == null) {
            if (StringUtils.isEmpty(Constants.PLATFORM_INFO_COLLECTOR_IMPLEMENTATION_CLASS_NAME)) {
                String errMsg = String.format("The [%s] is empty",
                    Constants.PLATFORM_INFO_COLLECTOR_IMPLEMENTATION_KEY);
                commonLogger.error(errMsg);

                return null;
            }
            try {
                platformInfoCollectorImplementationClass = GCHCoreUtil.
                    getClassWithFullName(Constants.PLATFORM_INFO_COLLECTOR_IMPLEMENTATION_CLASS_NAME);
            } catch (ClassNotFoundException e) {
                commonLogger.error("cannot find" + Constants.PLATFORM_INFO_COLLECTOR_IMPLEMENTATION_CLASS_NAME, e);
                return null;
            }
        }

        if (instance == null) {
            commonLogger.info("Begin get PDInfoCollectorInterface from class :"
                + Constants.PLATFORM_INFO_COLLECTOR_IMPLEMENTATION_CLASS_NAME);
            try {
                // Needs an accessible no-argument constructor. A class that does not implement
                // PDInfoCollectorInterface makes this cast throw ClassCastException, which is not
                // caught here.
                instance = (PDInfoCollectorInterface) platformInfoCollectorImplementationClass.newInstance();
                commonLogger.info("finish get PDInfoCollectorInterface from class :"
                    + Constants.PLATFORM_INFO_COLLECTOR_IMPLEMENTATION_CLASS_NAME);
            } catch (InstantiationException e) {
                // On either failure, instance stays null and null is returned below.
                commonLogger.error("exception", e);
            } catch (IllegalAccessException e) {
                commonLogger.error("exception", e);
            }
        }

        return instance;
    }

}
