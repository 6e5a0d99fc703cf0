/*
 * Recognises URLs that end in the fixed DeviceRequestHandler service path and extracts their host.
 * Builds a plain-http certificate download URL from a given host and port.
 */
package com.dalvalio.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class TGURLConverter {

    private static String TG_URL_PATTERN_STRING = "^https?://(.*)/Transportgateway/services/DeviceRequestHandler$";
    private static String TG_CERT_URL_PATTERN_STRING = "http://#addr_str#/Transportgateway/services/file/ios_core.p7b";

    public static boolean isTGUrlCheck(String checkUrl) {
        if (StringUtils.isEmpty(checkUrl)) {
            return false;
        }

        return checkUrl.matches(TG_URL_PATTERN_STRING);
    }

    public static String getTGUrlAddress(String tgUrl) {
        Pattern p = Pattern.compile(TGURLConverter.TG_URL_PATTERN_STRING);
        Matcher m = p.matcher(tgUrl);
        return m.replaceAll("$1").split(":")[0];
    }

    public static String getTGCertDownloadUrl(String address, String port) {
        return TG_CERT_URL_PATTERN_STRING.replaceFirst("#addr_str#", address + ":" + port);
    }
}
