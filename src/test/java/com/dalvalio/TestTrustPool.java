package com.dalvalio;

import com.dalvalio.plugin.trustpool.DefaultTrustPool;

/** A platform trust pool that answers whether auto-download is allowed: it is not. */
public class TestTrustPool extends DefaultTrustPool {
    @Override
    public boolean isAutoDownLoadAllowed() {
        return false;
    }
}
