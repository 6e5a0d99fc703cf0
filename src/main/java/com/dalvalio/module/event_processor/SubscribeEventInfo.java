/*
 * JAXB-mapped record of one event subscription, holding the event type and subtype, subscription
 * type, severity, parameter and expansion part. Field access makes the private fields, under their
 * declared names, the XML elements.
 */
package com.dalvalio.module.event_processor;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SubscribeEventInfo implements Cloneable {

	private String spec_type;
	private String spec_subtype;
	private int subscribed_type;
	private String event_param;
	private String expand_part;
	private int severity;

	public final String getSpec_type() {
		return spec_type;
	}

	public final void setSpec_type(String spec_type) {
		this.spec_type = spec_type;
	}

	public final String getSpec_subtype() {
		return spec_subtype;
	}

	public final void setSpec_subtype(String spec_subtype) {
		this.spec_subtype = spec_subtype;
	}

	public final int getSubscribed_type() {
		return subscribed_type;
	}

	public final void setSubscribed_type(int subscribed_type) {
		this.subscribed_type = subscribed_type;
	}

	public final String getEvent_param() {
		return event_param;
	}

	public final void setEvent_param(String event_param) {
		this.event_param = event_param;
	}

	public final String getExpand_part() {
		return expand_part;
	}

	public final void setExpand_part(String expand_part) {
		this.expand_part = expand_part;
	}

	/**
	 * Builds a one-line summary such as: event <a,b>, subscription type1,severity 3 ,param "p",
	 * expand part "x". No space separates "type" from its number, and null fields print as "null".
	 */
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("event <").append(spec_type).append(",")
				.append(spec_subtype).append(">")
				.append(", subscription type").append(subscribed_type + "")
				.append(",severity ").append(severity).append(" ,param \"")
				.append(event_param).append("\", expand part \"")
				.append(expand_part).append("\"");

		return strBuilder.toString();
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	/**
	 * super.clone copies all six fields, which are Strings and ints, so the copy shares no mutable
	 * state with the original.
	 */
	@Override
	public SubscribeEventInfo clone() throws CloneNotSupportedException {
		return (SubscribeEventInfo) super.clone();
	}

}
