/*
 * Maps a transport type to a new transport built with the given property manager: HTTP gives
 * HttpTransport and SMTP gives EmailTransport.
 */
package com.dalvalio.module.transport;

import com.dalvalio.constant.CallHomeConst;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.module.transport.email.EmailTransport;
import com.dalvalio.module.transport.http.HttpTransport;
import com.dalvalio.util.PropertyMgr;

/**
 * Creates a new transport for each send; the message properties go with it.
 */
public class TransportFactory {

	public static BaseTransport create(CallHomeConst.TransportType type, PropertyMgr propMgr) throws CallHomeException {
		switch (type) {
		case HTTP:
			return new HttpTransport(propMgr);
		case SMTP:
			return new EmailTransport(propMgr);
		// Any other constant ends in a CallHomeException that names it. A null type throws
		// NullPointerException at the switch.
		default:
			throw new CallHomeException("Unsupported transport type: " + type);
		}
	}
}
