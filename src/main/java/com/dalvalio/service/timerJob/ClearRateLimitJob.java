/*
 * A Quartz job that, on each firing, resets the shared global rate-limit counter to zero.
 */
package com.dalvalio.service.timerJob;

import com.dalvalio.module.config_manager.GlobalConfigHandler;

import java.util.concurrent.atomic.AtomicInteger;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ClearRateLimitJob implements Job {
    public ClearRateLimitJob()
    {

    }

    public void execute(JobExecutionContext context) throws JobExecutionException {
        // Installs a new AtomicInteger rather than zeroing the old one, so any code still holding
        // the old counter keeps counting on it.
        GlobalConfigHandler.getInstance().getGlobalConfigInfo().setRateLimitCounter(new AtomicInteger(0));
    }
}
