/*
 * Keeps call-home delivery counters in StatisticEntity records, each keyed by type, subtype,
 * transport method and subscribe type within a list owned by the global config or by a profile.
 * updateStatistics and updateBackendInfoStatistics find or create the matching record in the
 * global list and then in the profile's list, applying the same change to both while holding
 * lockObj. Queuing raises inqueue; success, failed and drop each add to their own total and take
 * the same amount out of inqueue, never below zero. updateSLStatistics applies a one-count change
 * to the smart-license list.
 */
package com.dalvalio.module.data.statistics;

import com.dalvalio.entity.TimeSpec;
import com.dalvalio.module.config_manager.GlobalConfigHandler;
import com.dalvalio.module.config_manager.ProfileConfigInfo;
import com.dalvalio.service.entity.StatisticEntity;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Perform some actions based on the statistics type and value to related
 * Statistics
 */
public class StatisticsMgr {
    /**
     * Uses a named logger, so output goes wherever the "statis_log" logger is configured.
     */
    private static Logger statis_logger = LoggerFactory.getLogger("statis_log");

    private StatisticsMgr() {
    };

    private static StatisticsMgr instance = null;

    /**
     * Guards lazy creation of instance and the paired global-and-profile updates; this monitor is
     * separate from the class lock taken by the synchronized findStatisticEntity.
     */
    private static Object lockObj = new Object();

    private static StatisticsMgr getInstance() {

        synchronized (lockObj) {
            if (instance == null) {
                instance = new StatisticsMgr();
            }
        }
        return instance;
    }

    /**
     * Check the statistics entity is same or not
     */
    public static boolean isStatisticEntitySame(StatisticEntity tmpEntry,
            StatisticEntity conditionEntry) {

        // Type and subtype are compared with equals, so tmpEntry's must not be null; transport
        // method and subscribe type are compared with ==, and all four must match.
        if (tmpEntry.getType().equals(conditionEntry.getType())
                && tmpEntry.getSubtype().equals(conditionEntry.getSubtype())) {
            if (tmpEntry.getTransportMethod() == conditionEntry
                    .getTransportMethod()
                    && tmpEntry.getSubscribe_type() == conditionEntry
                            .getSubscribe_type()) {
                return true;
            }
        }

        return false;
    }

    public static void decrease_counter_inqueue(
            StatisticEntity statisticEntity, int count) {
        // Clamps at zero: with inqueue 3, a count of 5 leaves 0; with inqueue 5, a count of 2
        // leaves 3.
        if (statisticEntity.getInqueue_cnt() <= count) {
            statisticEntity.setInqueue_cnt(0);
        } else {
            statisticEntity.setInqueue_cnt(statisticEntity.getInqueue_cnt()
                    - count);
        }

    }

    public static void increase_counter_inqueue(
            StatisticEntity statisticEntity, int count) {
        statisticEntity.setInqueue_cnt(statisticEntity.getInqueue_cnt() + count);

    }

    public static void increase_counter_success(
            StatisticEntity statisticEntity, int count) {

        // Takes the count out of inqueue first, so a finished message is no longer counted as
        // waiting.
        decrease_counter_inqueue(statisticEntity, count);
        statisticEntity.setSuccess_cnt(statisticEntity.getSuccess_cnt() + count);

        // Records both wall-clock milliseconds and System.nanoTime, whose value only means
        // something when compared with other nanoTime readings.
        TimeSpec last_send_time = new TimeSpec();
        last_send_time.setTimeMillis(System.currentTimeMillis());
        last_send_time.setTimeNanos(System.nanoTime());
        statisticEntity.setLast_send_time(last_send_time);
    }

    public static void increase_counter_failed(StatisticEntity statisticEntity,
            int count) {
        decrease_counter_inqueue(statisticEntity, count);
        statisticEntity.setFailed_cnt(statisticEntity.getFailed_cnt() + count);

    }

    public static void increase_counter_drop(StatisticEntity statisticEntity,
            int count) {
        decrease_counter_inqueue(statisticEntity, count);
        statisticEntity.setDrop_cnt(statisticEntity.getDrop_cnt() + count);

    }

    /**
     * update statis entry counter.
     */
    public static void update_statis_entry_counter(
            StatisticEntity statisticEntity,
            ch_stats_counter_type counter_type, int count) {

        // CH_STATS_COUNTER_MAX falls to default and changes nothing, though by then the caller has
        // already created the entry if it was missing.
        switch (counter_type) {
        case CH_STATS_COUNTER_INQUEUE:
            increase_counter_inqueue(statisticEntity, count);
            break;
        case CH_STATS_COUNTER_DROP:
            increase_counter_drop(statisticEntity, count);
            break;
        case CH_STATS_COUNTER_SUCCESS:
            increase_counter_success(statisticEntity, count);
            break;
        case CH_STATS_COUNTER_FAILED:
            increase_counter_failed(statisticEntity, count);
            break;
        default:
            break;
        }

    }

    public static synchronized StatisticEntity findStatisticEntity(
            List<StatisticEntity> slStatisEntries,
            StatisticEntity conditionEntry) {
        // Linear scan that returns the first match; later entries with the same key are never
        // updated.
        for (StatisticEntity tmpEntry : slStatisEntries) {
            if (isStatisticEntitySame(tmpEntry, conditionEntry)) {
                return tmpEntry;
            }
        }

        // can't find any entry, create a new one
        statis_logger.info("Create new Statis Entry");
        // On a miss, the new entry copies only the four key fields and is appended, so the result
        // is never null and the list must be non-null and mutable.
        StatisticEntity newEntry = new StatisticEntity();

        newEntry.setType(conditionEntry.getType());
        newEntry.setSubtype(conditionEntry.getSubtype());
        newEntry.setSubscribe_type(conditionEntry.getSubscribe_type());
        newEntry.setTransportMethod(conditionEntry.getTransportMethod());
        slStatisEntries.add(newEntry);

        return newEntry;
    }

    public static void updateGlobalStatis(StatisticEntity conditionEntry,
            ch_stats_counter_type counterType, int count) {

        statis_logger.info("update Global statis");
        // The global list comes from GlobalConfigHandler, and the entry found or created there is
        // changed in place.
        List<StatisticEntity> globalStatisEntries =
                GlobalConfigHandler.getInstance().getStatisInfoList();
        StatisticEntity updateEntry =
                findStatisticEntity(globalStatisEntries, conditionEntry);
        update_statis_entry_counter(updateEntry, counterType, count);

    }

    public static void updateProfileStatis(StatisticEntity conditionEntry,
            ProfileConfigInfo profileInfo, ch_stats_counter_type counterType,
            int count) {

        statis_logger.info("update profile statis");
        // The profile's list is null until cleanupInfoList, resetList or setStatisInfoList gives
        // it one.
        List<StatisticEntity> profileStatisEntries =
                profileInfo.getStatisInfoList();
        StatisticEntity updateEntry =
                findStatisticEntity(profileStatisEntries, conditionEntry);
        update_statis_entry_counter(updateEntry, counterType, count);

    }

    /**
     * Update the statistic data for the CALL_HOME_MSG. profileInfo will be used
     * to know the Staticstic data for which profile to be updated
     * 
     * @param conditionEntry
     * @param profileInfo
     * @param counterType
     */
    public static void updateStatistics(StatisticEntity conditionEntry,
            ProfileConfigInfo profileInfo, ch_stats_counter_type counterType,
            int count) {

        synchronized (lockObj) {

            // Returns before any lookup, so a zero count neither logs nor creates an entry in
            // either list.
            if (count == 0) {
                // no need to count
                return;
            }

            statis_logger
                    .info(String
                            .format("update statistics : profile %s, counterType %s, count %d, \n for%s",
                                    profileInfo.getProfileName(),
                                    getCounterTypeString(counterType), count,
                                    conditionEntry.toString()));
            // first to update the Global one
            updateGlobalStatis(conditionEntry, counterType, count);

            // then to update the profile related one
            updateProfileStatis(conditionEntry, profileInfo, counterType, count);
        }
    }

    public static void updateSLStatistics(StatisticEntity conditionEntry,
            ch_stats_counter_type counterType) {
        statis_logger.info("update Smart Lincense Statistics Data");
        // Always counts one and does not take lockObj; only the find-or-create step runs under
        // findStatisticEntity's class lock.
        List<StatisticEntity> slStatisEntries =
                GlobalConfigHandler.getInstance().getGlobalConfigInfo()
                        .getSlStatisList();
        StatisticEntity updateEntry =
                findStatisticEntity(slStatisEntries, conditionEntry);
        update_statis_entry_counter(updateEntry, counterType, 1);

    }

    /**
     * Update the statistics data for retrieving backend info data
     * 
     * @param conditionEntry
     * @param profileInfo
     * @param counterType
     * @param count
     */
    public static void updateBackendInfoStatistics(
            StatisticEntity conditionEntry, ProfileConfigInfo profileInfo,
            ch_stats_counter_type counterType, int count) {

        // This path has no zero-count check, so a zero count can still create empty entries.
        statis_logger
                .info("update retrieving backend info Statistics Data");

        // Logging happens before the lock is taken, so concurrent calls may log in a different
        // order from the one in which their counters change.
        statis_logger
                .info(String
                        .format("update statistics : profile %s, counterType %s, count %d, \n for%s",
                                profileInfo.getProfileName(),
                                getCounterTypeString(counterType), count,
                                conditionEntry.toString()));
        // the counters are shared with updateStatistics, so they change under the same lock
        synchronized (lockObj) {
            // first to update the Global one
            updateGlobalStatis(conditionEntry, counterType, count);

            // then to update the profile related one
            updateProfileStatis(conditionEntry, profileInfo, counterType, count);
        }
    }

    public static String getCounterTypeString(
            ch_stats_counter_type counterType) {

        String counterTypeStr = "";

        switch (counterType) {
        case CH_STATS_COUNTER_INQUEUE:
            counterTypeStr = "inqueue";
            break;
        case CH_STATS_COUNTER_SUCCESS:
            counterTypeStr = "success";
            break;
        case CH_STATS_COUNTER_FAILED:
            counterTypeStr = "fail";
            break;
        case CH_STATS_COUNTER_DROP:
            counterTypeStr = "drop";
            break;
        // Reached only by CH_STATS_COUNTER_MAX; a null counterType throws NullPointerException at
        // the switch.
        default:
            counterTypeStr = "wrong type";
            break;
        }
        return counterTypeStr;

    }

    /**
     * CH_STATS_COUNTER_MAX has no counter of its own; both switches send it to their default
     * branch.
     */
    public enum ch_stats_counter_type {

        CH_STATS_COUNTER_INQUEUE,
        CH_STATS_COUNTER_SUCCESS,
        CH_STATS_COUNTER_FAILED,
        CH_STATS_COUNTER_DROP,
        CH_STATS_COUNTER_MAX
    }
}
