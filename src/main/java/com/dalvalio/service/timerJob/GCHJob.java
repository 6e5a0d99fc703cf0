/*
 * Runs a Quartz job on each firing of a profile's cron trigger. It reads back the ProfileEvent
 * that JobScheduleManager.createNewJobTask put into the job data map under jobname_key, and logs
 * the firing. It then tries the configured PeriodicEventPubEventTriggerInterface implementation.
 * If that path does not run, because no class is configured, the class fails to load, or it lacks
 * the interface, it queues an EM_REQ_PUBLISH_CRON_PULSE request carrying the event id on the
 * EventQueueMgr singleton.
 */
package com.dalvalio.service.timerJob;

import com.dalvalio.constant.Constants;
import com.dalvalio.entity.PublishEventInfo;
import com.dalvalio.entity.TimeSpec;
import com.dalvalio.interfaces.PeriodicEventPubEventTriggerInterface;
import com.dalvalio.module.event_processor.EmRequestData;
import com.dalvalio.module.event_processor.EventQueueMgr;
import com.dalvalio.module.event_processor.ProfileEvent;
import com.dalvalio.service.entity.RegisterEventInfo;
import com.dalvalio.util.GCHCoreUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quartz's default job factory builds a new instance through the public no-arg constructor for
 * every firing, so fields would not survive between runs.
 */
public class GCHJob implements Job {
    private static Logger gch_job_logger = LoggerFactory.getLogger("gch_job_log");
	public GCHJob() {

	}
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDetail jobDetail = context.getJobDetail();
		JobDataMap jobDataMap = jobDetail.getJobDataMap();
		// The entry is null if the job was scheduled without it, and the next line would then
		// throw NullPointerException.
		ProfileEvent profileEvent = (ProfileEvent) jobDataMap.get(JobScheduleManager.jobname_key);

        // Created per run rather than shared, because SimpleDateFormat holds mutable state and
        // Quartz may run jobs on several threads at once.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        gch_job_logger.info(String.format("%s:%s",sdf.format(new Date()),profileEvent.getJobName()));
		//if enable periodic event trigger publish event and configure the customized periodic event trigger publish event class,
		//invoke the customized periodic event trigger publish event;
		if(loadPeriodicEventPubEventTriggerClass(profileEvent.getRegisterEvent(),profileEvent.getEid()+"")){
			gch_job_logger.info("finish periodic Event trigger Publish Event");
			return;
		}
		// Fallback path: the event id travels as the expand_part string of an otherwise empty
		// PublishEventInfo, which is queued rather than handled here.
		EmRequestData emRequestData = new EmRequestData();
		emRequestData.setReq_code(Constants.em_request_code_e.EM_REQ_PUBLISH_CRON_PULSE);
		
		PublishEventInfo publish_event_p = new  PublishEventInfo();
		publish_event_p.setExpand_part(profileEvent.getEid()+"");
		emRequestData.setReq_data(publish_event_p);
		EventQueueMgr.getInstance().addEvent(emRequestData);
	}
	
	/**
	 * Returns true only when the configured class name is non-empty, the class loads, it
	 * implements PeriodicEventPubEventTriggerInterface, and a no-arg instance is built and called.
	 * Load and instantiation failures are logged and return false, which sends the caller to the
	 * queue path.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean loadPeriodicEventPubEventTriggerClass(RegisterEventInfo registerEvent,String eid){
		if(StringUtils.isEmpty(Constants.PERIODICEVENTPUBEVENTTRIGGERINTERFACE_IMPLEMENTATION_CLASS)){
			return false;
		}
		gch_job_logger.info("PERIODICEVENTPUBEVENTTRIGGERINTERFACE_IMPLEMENTATION_CLASS name : "+Constants.PERIODICEVENTPUBEVENTTRIGGERINTERFACE_IMPLEMENTATION_CLASS);
		Class<?> periodicEventPubEventTriggerClass;
		try {
			periodicEventPubEventTriggerClass = GCHCoreUtil.getClassWithFullName(Constants.PERIODICEVENTPUBEVENTTRIGGERINTERFACE_IMPLEMENTATION_CLASS);
			// getAllInterfaces also collects interfaces from superclasses and superinterfaces, so
			// a class that inherits the interface still matches.
			List<Class<?>> interfaces = ClassUtils.getAllInterfaces(periodicEventPubEventTriggerClass);
			for(Class iface : interfaces){
				if(iface.equals(PeriodicEventPubEventTriggerInterface.class)){
				    gch_job_logger.info("begin periodic Event trigger Publish Event");
					PeriodicEventPubEventTriggerInterface periodicEventPubEventTriggerInstance = 
							(PeriodicEventPubEventTriggerInterface)periodicEventPubEventTriggerClass.newInstance();
					// The event carries the registered event's type, subtype and severity, a
					// timestamp made of wall-clock millis plus nanoTime, and the eid as the last
					// argument.
					PublishEventInfo publishEvent = new PublishEventInfo(registerEvent.getSpec_type(),
							registerEvent.getSpec_subtype(), registerEvent.getSeverity(), 
							new TimeSpec(System.currentTimeMillis(), System.nanoTime()), "", 
							"customized_PeriodicEventPubEventTrigger", eid);
					periodicEventPubEventTriggerInstance.triggerEventPublish(publishEvent);
					
					return true;
				}
			}
		} catch (ClassNotFoundException e) {
            gch_job_logger.error("exception", e);
		} catch (InstantiationException e) {
            gch_job_logger.error("exception", e);
		} catch (IllegalAccessException e) {
            gch_job_logger.error("exception", e);
		}
		
		// Also reached when the class loads but none of its interfaces equals
		// PeriodicEventPubEventTriggerInterface.
		return false;
	}

}
