package com.dalvalio.util;

/**
 * Holds the class that fetches remote resources for the trust pool; init hands it HttpTransport,
 * whose URL constructor and getRemoteResource() do the download.
 */
public class RemoteResourceGetter {
    private static Class<?> classInfo;

    public static void setClassInfo(Class<?> clazz) {
        classInfo = clazz;
    }
}
