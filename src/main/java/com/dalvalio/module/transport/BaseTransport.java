package com.dalvalio.module.transport;

import com.dalvalio.constant.CallHomeConst;
import com.dalvalio.exception.CallHomeException;

/**
 * Base for SMTP and HTTP transports; subclasses set type, otherwise getType reports UNDEFINED.
 */
public abstract class BaseTransport {
	protected CallHomeConst.TransportType type = CallHomeConst.TransportType.UNDEFINED;
	
	/** send msg
	 */
	public abstract String send(String msg) throws CallHomeException;
	
	/** shutdown transport client if applicable
	 */
	public abstract void shutdown();
	
	/** get transport client type
	 */
	public CallHomeConst.TransportType getType() {
		return type;
	}
}
