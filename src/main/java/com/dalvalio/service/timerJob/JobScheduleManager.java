/*
 * Wraps a single Quartz scheduler in a lazily built singleton whose constructor creates and starts
 * that scheduler. createNewJobTask registers one GCHJob per ProfileEvent under a cron trigger, and
 * both job and trigger are keyed by the profile's job name, which removeJob uses to drop them
 * again. createClearRateLimitTask schedules ClearRateLimitJob once a minute. The static helpers
 * turn five-field Unix cron text into Quartz syntax, and createNewJobTask, validCronString and
 * showValidDateFromCronStr all build on them. resetInstance clears every job and builds a fresh
 * manager, while shutdown stops the scheduler and drops the singleton.
 */
package com.dalvalio.service.timerJob;

import com.dalvalio.module.event_processor.ProfileEvent;

import java.text.ParseException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.quartz.CronExpression;
import org.quartz.DateBuilder;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.TimeOfDay;
import org.quartz.TriggerKey;
import org.quartz.impl.JobDetailImpl;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.quartz.impl.triggers.DailyTimeIntervalTriggerImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobScheduleManager
{
    protected static final Logger gch_job_logger = LoggerFactory.getLogger("gch_job_log");
    /**
     * Written under lockObj by getInstance and resetInstance; shutdown sets it to null outside the
     * lock.
     */
    private static JobScheduleManager instance = null;

    private static Object lockObj = new Object();
    /**
     * Job data map key under which the ProfileEvent is stored; GCHJob reads it back with this same
     * key.
     */
    public final static String jobname_key = "profileEvent_job_name";

    /**
     * Stays null if the factory or start throws in the constructor; the scheduling methods then
     * hit NullPointerException, which their catch blocks log.
     */
    private Scheduler scheduler;

    private JobScheduleManager()
    {
        // Uses the factory's default Quartz properties; a failure is only logged, so construction
        // still completes.
        SchedulerFactory schedulerFac = new StdSchedulerFactory();
        try {
            scheduler = schedulerFac.getScheduler();
            scheduler.start();
        } catch (Exception e) {
            gch_job_logger.error("exception", e);
        }
    }

    public void createClearRateLimitTask()
    {
        try
        {
            // Fires every minute from 00:00 to 23:59:59, starting now with no end time, so the
            // rate-limit counter is reset each minute.
            DailyTimeIntervalTriggerImpl clearRateLimitTrigger = new DailyTimeIntervalTriggerImpl("clearRateLimit", "clearRateLimit",
                    new Date(), null, TimeOfDay.hourAndMinuteOfDay(0, 0), TimeOfDay.hourMinuteAndSecondOfDay(23, 59, 59),
                    DateBuilder.IntervalUnit.MINUTE, 1);

            JobDetailImpl newJob = new JobDetailImpl();
            newJob.setName("clearRateLimit");
            newJob.setJobClass(ClearRateLimitJob.class);

            // A second call finds a job named clearRateLimit already stored, so scheduleJob throws
            // and the error is only logged.
            scheduler.scheduleJob(newJob,clearRateLimitTrigger);
        }
        catch(Exception e)
        {
            gch_job_logger.error("exception", e);
        }
    }

	/**
	 * Returns false after logging when the cron string does not parse or a job with this name
	 * already exists. The ProfileEvent object itself goes into the job data map, so GCHJob
	 * receives it on each firing.
	 */
	public boolean createNewJobTask(String cronStr, ProfileEvent profileEvent) {
		try {
			gch_job_logger.info("Begin new job, cron string is :" + cronStr);
			// Five-field Unix cron gets a seconds field added first, e.g. "30 2 * * *" becomes "0
			// 30 2 * * ?".
			String newCronStr = transformCronStr(cronStr);
			String jobName = profileEvent.getJobName();
			JobDetailImpl newJob = new JobDetailImpl();
			newJob.setName(jobName);
			// Job and trigger share the profile's job name in the default group, which is how
			// removeJob finds both.
			newJob.setKey(new JobKey(jobName));
			newJob.setJobClass(GCHJob.class);
			newJob.getJobDataMap().put(jobname_key, profileEvent);

			CronTriggerImpl cronTrigger = new CronTriggerImpl();
			cronTrigger.setName(jobName);
			cronTrigger.setKey(new TriggerKey(jobName));
			cronTrigger.setCronExpression(new CronExpression(newCronStr));

			scheduler.scheduleJob(newJob, cronTrigger);
			return true;

		} catch (Exception e) {
			gch_job_logger.error("exception", e);
			return false;
		}
	}


	/**
	 * Only the job name is used; cronStr plays no part. Returns true even when no job by that name
	 * existed, since the boolean results of the Quartz calls are ignored.
	 */
	public boolean removeJob(String cronStr, ProfileEvent profileEvent) {
		String jobName = profileEvent.getJobName();
		JobKey jobKey = new JobKey(jobName);
		try {
			// deleteJob also removes the job's triggers, so the following unscheduleJob normally
			// finds nothing left to remove.
			scheduler.deleteJob(jobKey);
			scheduler.unscheduleJob(new TriggerKey(jobName));
			return true;
		} catch (Exception e) {
			gch_job_logger.error("exception", e);
			return false;
		}
	}


	/**
	 * Every call takes the lock, so the first concurrent callers still get a single instance.
	 */
	public static JobScheduleManager getInstance() {
		synchronized (lockObj) {
			if (instance == null) {
				instance = new JobScheduleManager();
			}
		}
		return instance;
	}
    /**
     * Expects an existing instance: with instance null, clear throws NullPointerException, the
     * catch logs it, and a new manager is still built. clear removes all jobs and triggers,
     * including the rate-limit task, and that task is not rescheduled here.
     */
    public static void resetInstance()
    {
        synchronized (lockObj) {
            try {
                instance.scheduler.clear();
            }
            catch(Exception ex)
            {
                gch_job_logger.error("exception", ex);
            }
            instance = new JobScheduleManager();
        }
    }

    /**
     * Trims the ends and collapses any run of whitespace into one space, so tabs, double spaces or a
     * leading space don't produce empty fields when the string is split; null or empty input is
     * returned unchanged.
     */
    public static String formatCronString(String cronStr)
    {
        if(StringUtils.isEmpty(cronStr))
        {
            return cronStr;
        }
        return cronStr.trim().replaceAll("\\s+", " ");
    }
	
	/**
	 * Steps through nine successive firing times from now, each computed from the one before; a
	 * cron string that does not parse is only logged.
	 */
	public static void showValidDateFromCronStr(String cronStr){

		try
		{
			CronExpression cronExpr = new CronExpression(transformCronStr(cronStr));
			Date nextDate = new Date();
			for(int i = 1;i < 10;i++)
			{
				nextDate = cronExpr.getNextValidTimeAfter(nextDate);
			}
			
			
		}
		catch(Exception e)
		{
            gch_job_logger.error("exception", e);
		}
		
	}

	//quartz framework use cron like "seconds minutes hour day month dayOfWeek, year", we use unix cron,
	//like "minutes hour day month dayOfWeek", so need transform cron string
    public static String transformCronStr(String cronStr)
    {
        String newCronStr = formatCronString(cronStr);
        // Splitting on one space is reliable only because formatCronString has collapsed the
        // whitespace; a null input reaches split and throws NullPointerException.
        String[] cronEles = newCronStr.split(" ");
        if(cronEles.length == 5)
        {
            // Quartz takes "?" in one of the two day fields, where Unix cron has "*"
            if("*".equals(cronEles[4])) cronEles[4] = "?"; else if("*".equals(cronEles[2])) cronEles[2] = "?";
            // Unix counts days of the week 0 or 7 = Sunday to 6 = Saturday, Quartz 1 = Sunday to 7
            // = Saturday; a step after "/" is no day
            Matcher days = Pattern.compile("(?<![/\\d])\\d+").matcher(cronEles[4]);
            StringBuffer quartzDays = new StringBuffer();
            while(days.find()) days.appendReplacement(quartzDays, String.valueOf(Integer.parseInt(days.group()) % 7 + 1));
            cronEles[4] = days.appendTail(quartzDays).toString();
            // The prepended 0 sets seconds, so each run fires at the start of its matching minute.
            return "0 "+StringUtils.join(cronEles, " ");
        }
        // Any other field count, such as a six- or seven-field Quartz expression, is passed on
        // only whitespace-normalised.
        return newCronStr;
    }

    /**
     * Checks the string in the transformed form that createNewJobTask hands to Quartz; null or
     * empty gives false without logging, and a parse failure is logged.
     */
    public static boolean validCronString(String cronStr)
    {
        if(StringUtils.isEmpty(cronStr))
        {
            return false;
        }
        String newCronStr = transformCronStr(cronStr);
        try
        {
            CronExpression.validateExpression(newCronStr);
        }
        catch(ParseException ex)
        {
            gch_job_logger.error("exception", ex);
            return false;
        }
        return true;
    }

    /**
     * Stops the scheduler without waiting for running jobs and clears the singleton, so the next
     * getInstance builds a new manager.
     */
    public void shutdown() throws SchedulerException
    {
		if(scheduler != null) {
			scheduler.shutdown();
			scheduler = null;
		}
		instance = null;
    }
}
