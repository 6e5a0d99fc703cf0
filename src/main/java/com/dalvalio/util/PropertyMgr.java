/*
 * Layers caller-supplied properties over defaults read from a fixed file, and offers typed reads
 * that quietly fall back on missing or bad values. Each constructor call reloads the file into a
 * fresh shared defaults object, then copies the given properties on top, so lookups check the
 * caller's values first and the file second. changePropertyMgrToAnonymous overwrites customer
 * contact fields in the caller layer only.
 */
package com.dalvalio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyMgr {
    static final String PROP_DEFAULTS_FILE = "/opt/cisco/callhome/conf/CallHomeDefaults.properties";
    static final String TRUE_STR = "true";
    static final String FALSE_STR = "false";
    private static Logger log = LoggerFactory.getLogger(PropertyMgr.class);
    /**
     * Replaced by a new object in every constructor; instances built earlier keep the defaults
     * object they were created with.
     */
    private static Properties sDefaults = null;
    private Properties mProps = null;

    public PropertyMgr(Properties properties) {
        initializeDefaults();
        this.mProps = new Properties(sDefaults);
        this.mProps.putAll(properties);
    }

    public String getValue(String aName) {
        return this.mProps.getProperty(aName);
    }

    /**
     * Returns -1 when the name is missing or its text is not a plain integer, so a stored "-1"
     * looks the same as a failure. " 42" with a leading space also gives -1, because parseInt does
     * not trim.
     */
    public int getIntValue(String aName) {
        String strVal = getValue(aName);
        int value = -1;
        if (strVal != null) {
            try {
                value = Integer.parseInt(strVal);
            } catch (NumberFormatException e) {
            }
        }
        return value;
    }

    /**
     * Only "true" or "false", in any letter case, change the result; "yes" or "1" keep
     * aDefaultValue.
     */
    public boolean getBoolValue(String aName, boolean aDefaultValue) {
        boolean result = aDefaultValue;
        String strVal = getValue(aName);
        if (strVal != null) {
            if (strVal.equalsIgnoreCase(TRUE_STR)) {
                result = true;
            } else if (strVal.equalsIgnoreCase(FALSE_STR)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Splits on commas and trims each item, so "a, b,,c" gives [a, b, , c] with the empty item
     * kept. split drops trailing empty items, so "a," gives [a]. A missing name gives an empty
     * list.
     */
    public List<String> getListOfValues(String aName) {
        List<String> result = new ArrayList<>();
        String value = getValue(aName);
        if (value != null) {
            String[] items = value.split(",");
            for (int i = 0; i < items.length; ++i) {
                String val = items[i].trim();
                result.add(val);
            }
        }
        return result;
    }

    /**
     * Returns the live object, so changes made through it affect later reads.
     */
    public Properties getPropertyMap() {
        return this.mProps;
    }

    private void initializeDefaults() {
        sDefaults = new Properties();
        InputStream propStream = null;
        try {
            File file = new File(PROP_DEFAULTS_FILE);
            // A missing file leaves the defaults empty without any log entry.
            if (file.exists()) {
                propStream = new FileInputStream(file);
                sDefaults.load(propStream);
            }

        } catch (Exception e) {
            // Entries loaded before the failure stay in the defaults.
            PropertyMgr.log.warn("Exception reading defaults (file): "+PROP_DEFAULTS_FILE+" :: " + GCHCoreUtil.getStackTrace(e));
        } finally {
            try {
                if (propStream != null) {
                    propStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public void changePropertyMgrToAnonymous() {
        mProps.setProperty("CallHome_CustomerData_SystemInfo_ContactEmail", "noreply@mail.example");
        mProps.setProperty("CallHome_CustomerData_SystemInfo_Contact", "anonymous");
        mProps.setProperty("CallHome_CustomerData_SystemInfo_Name", "anonymous");
        // Sets empty strings instead of removing keys, so these keys still hide any value from the
        // defaults file.
        mProps.setProperty("CallHome_CustomerData_SystemInfo_ContactPhoneNumber", "");
        mProps.setProperty("CallHome_CustomerData_SystemInfo_StreetAddress", "");
        mProps.setProperty("CallHome_CustomerData_ContractData_CustomerID", "");
        mProps.setProperty("CallHome_CustomerData_ContractData_ContractID", "");
        mProps.setProperty("CallHome_CustomerData_ContractData_SiteID", "");
    }
}
