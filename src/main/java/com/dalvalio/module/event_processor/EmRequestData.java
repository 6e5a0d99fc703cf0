/*
 * Mutable holder that pairs a request code with the event data it carries. Plain getters and
 * setters read and write the two fields.
 */
package com.dalvalio.module.event_processor;

import com.dalvalio.constant.Constants;
import com.dalvalio.entity.PublishEventInfo;

public class EmRequestData {
    private Constants.em_request_code_e req_code;
    private PublishEventInfo req_data;

	public final Constants.em_request_code_e getReq_code() {
		return req_code;
	}
	public final void setReq_code(Constants.em_request_code_e req_code) {
		this.req_code = req_code;
	}
	public final PublishEventInfo getReq_data() {
		return req_data;
	}
	public final void setReq_data(PublishEventInfo req_data) {
		this.req_data = req_data;
	}

    /**
     * String concatenation renders a null field as "null", so this never throws on unset fields.
     */
    public String toString() {
        return "EmRequestData [req_code=" + req_code
                + ", req_data=" + req_data + "]";
    }
}
