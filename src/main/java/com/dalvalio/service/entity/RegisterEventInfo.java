/*
 * Describes one event subscription by type, subtype, subscription type, severity, parameter and
 * expand part. Equality and hashing both cover all six fields, so two instances built from the
 * same values match as set members or map keys. toString gives a one-line summary and clone a
 * field-by-field copy that shares the referenced strings and severity.
 */
package com.dalvalio.service.entity;

import com.dalvalio.constant.CallHomeEventSeverity;

public class RegisterEventInfo implements Cloneable {
	private String spec_type;

	private String spec_subtype;

	private int subscribed_type;

	private String event_param;

	private String expand_part;

	private CallHomeEventSeverity severity;

	/**
	 * @return the spec_type
	 */
	public final String getSpec_type() {
		return spec_type;
	}

	/**
	 * @param spec_type
	 *            the spec_type to set
	 */
	public final void setSpec_type(String spec_type) {
		this.spec_type = spec_type;
	}

	/**
	 * @return the spec_subtype
	 */
	public final String getSpec_subtype() {
		return spec_subtype;
	}

	/**
	 * @param spec_subtype
	 *            the spec_subtype to set
	 */
	public final void setSpec_subtype(String spec_subtype) {
		this.spec_subtype = spec_subtype;
	}

	/**
	 * @return the subscribed_type
	 */
	public final int getSubscribed_type() {
		return subscribed_type;
	}

	/**
	 * @param subscribed_type
	 *            the subscribed_type to set
	 */
	public final void setSubscribed_type(int subscribed_type) {
		this.subscribed_type = subscribed_type;
	}

	/**
	 * @return the event_param
	 */
	public final String getEvent_param() {
		return event_param;
	}

	/**
	 * @param event_param
	 *            the event_param to set
	 */
	public final void setEvent_param(String event_param) {
		this.event_param = event_param;
	}

	/**
	 * @return the expand_part
	 */
	public final String getExpand_part() {
		return expand_part;
	}

	/**
	 * @param expand_part
	 *            the expand_part to set
	 */
	public final void setExpand_part(String expand_part) {
		this.expand_part = expand_part;
	}

	/**
	 * @return the severity
	 */
	public final CallHomeEventSeverity getSeverity() {
		return severity;
	}

	/**
	 * @param severity
	 *            the severity to set
	 */
	public final void setSeverity(CallHomeEventSeverity severity) {
		this.severity = severity;
	}

	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		// Null fields print as "null"; with type "a", subtype "b", subscription 2, a severity
		// whose string form is S, param "p" and no expand part, the result reads: event <a,b>,
		// subscription type2,severity S ,param "p", expand part "null".
		strBuilder.append("event <").append(spec_type).append(",").append(
				spec_subtype).append(">").append(", subscription type").append(
				"" + subscribed_type).append(",severity ").append(severity)
				.append(" ,param \"").append(event_param).append(
						"\", expand part \"").append(expand_part).append("\"");
		return strBuilder.toString();
	}

	@Override
	public int hashCode() {
		// Folds each field into the result with multiplier 31, a null field adding 0; any field
		// added to equals must be added here too, or equal instances could hash differently.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((event_param == null) ? 0 : event_param.hashCode());
		result = prime * result
				+ ((expand_part == null) ? 0 : expand_part.hashCode());
		result = prime * result + ((severity == null) ? 0 : severity.hashCode());
		result = prime * result
				+ ((spec_subtype == null) ? 0 : spec_subtype.hashCode());
		result = prime * result
				+ ((spec_type == null) ? 0 : spec_type.hashCode());
		result = prime * result + subscribed_type;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals a
		// RegisterEventInfo, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		RegisterEventInfo other = (RegisterEventInfo) obj;
		if (event_param == null) {
			if (other.event_param != null)
				return false;
		} else if (!event_param.equals(other.event_param))
			return false;
		if (expand_part == null) {
			if (other.expand_part != null)
				return false;
		} else if (!expand_part.equals(other.expand_part))
			return false;
		// Severity is compared by reference rather than with equals, unlike the string fields.
		if (severity != other.severity)
			return false;
		if (spec_subtype == null) {
			if (other.spec_subtype != null)
				return false;
		} else if (!spec_subtype.equals(other.spec_subtype))
			return false;
		if (spec_type == null) {
			if (other.spec_type != null)
				return false;
		} else if (!spec_type.equals(other.spec_type))
			return false;
		if (subscribed_type != other.subscribed_type)
			return false;
		return true;
	}

	/**
	 * Arguments come in a different order from the fields: severity precedes event_param and
	 * expand_part, so callers must pass it fourth.
	 */
	public RegisterEventInfo(String spec_type, String spec_subtype,
			int subscribed_type, CallHomeEventSeverity severity,
			String event_param, String expand_part) {
		super();
		this.spec_type = spec_type;
		this.spec_subtype = spec_subtype;
		this.subscribed_type = subscribed_type;
		this.event_param = event_param;
		this.expand_part = expand_part;
		this.severity = severity;
	}

	/**
	 * Leaves every field at its default, null strings and severity and subscribed_type 0, which
	 * equals and hashCode handle through their null checks.
	 */
	public RegisterEventInfo() {

	}

	@Override
	public RegisterEventInfo clone() throws CloneNotSupportedException {
		return (RegisterEventInfo) super.clone();
	}

}
