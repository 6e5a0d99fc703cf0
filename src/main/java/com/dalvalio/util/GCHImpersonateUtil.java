package com.dalvalio.util;

/**
 * Running the config file I/O as another user. No setting in the library turns it on, so it is
 * never configured and the file is read and written as the current user.
 */
public class GCHImpersonateUtil {

    public static boolean isImpersonateConfig() {
        return false;
    }

    public static void impersonate() {
    }

    public static void revertToSelf() {
    }
}
