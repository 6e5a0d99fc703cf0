/*
 * Lazily creates one shared trust-pool implementation, chosen by the class name in Constants,
 * under the class lock. If that name is empty, DefaultTrustPool's name is written into
 * Constants.TRUST_POOL_IMPLEMENTATION_CLASS_NAME, so every later reader of that field sees the
 * fallback. Any exception during lookup, construction or the cast is logged and rethrown as
 * CallHomeException. In that case instance stays null, so the next call tries again.
 */
package com.dalvalio.plugin.trustpool;

import com.dalvalio.constant.Constants;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.interfaces.TrustPoolInterface;
import com.dalvalio.util.GCHCoreUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrustPoolFactory {
    private static final Logger trustpool_logger = LoggerFactory.getLogger("trustpool_log");
    private static TrustPoolInterface instance = null;

    public static synchronized TrustPoolInterface getInstance() throws CallHomeException {
        if (instance == null) {
            try {
                if (StringUtils.isEmpty(Constants.TRUST_POOL_IMPLEMENTATION_CLASS_NAME)) {
                    String errMsg = String.format("The [%s] is empty",
                            Constants.TRUST_POOL_IMPLEMENTATION_KEY);
                    trustpool_logger.error(errMsg);

                    // use the default class
                    Constants.TRUST_POOL_IMPLEMENTATION_CLASS_NAME ="com.dalvalio.plugin.trustpool.DefaultTrustPool";
                    trustpool_logger.info("Enable use : com.dalvalio.plugin.trustpool.DefaultTrustPool");
                }

                // The class must have an accessible no-argument constructor and must implement
                // TrustPoolInterface, or the catch below turns the error into CallHomeException.
                instance = (TrustPoolInterface) GCHCoreUtil
                        .getClassWithFullName(Constants.TRUST_POOL_IMPLEMENTATION_CLASS_NAME).newInstance();
                trustpool_logger.info("finish get TrustPoolInterface from class :"
                        + Constants.TRUST_POOL_IMPLEMENTATION_CLASS_NAME);
            } catch (Exception e) {
                trustpool_logger.error("fail to initialize trust pool", e);
                throw new CallHomeException(e.getMessage());
            }
        }

        return instance;
    }


}
