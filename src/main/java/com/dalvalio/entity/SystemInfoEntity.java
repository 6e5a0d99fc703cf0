/*
 * Immutable holder for five identity strings that the platform reports: series, product id, name,
 * hardware version and serial number. The constructor sets them and getters return them unchanged,
 * and no field is checked for null or empty.
 */
package com.dalvalio.entity;

/**
 * The platform's product identity, written into the device part of every message.
 */
public class SystemInfoEntity {
    private String productSeries;
    private String productId;
    private String productName;
    private String hwVersion;
    private String productSerialNumber;

    public SystemInfoEntity(String productSeries, String productId, String productName, String hwVersion,
            String productSerialNumber) {
        this.productSeries = productSeries;
        this.productId = productId;
        this.productName = productName;
        this.hwVersion = hwVersion;
        this.productSerialNumber = productSerialNumber;
    }

    public String getProductSeries() {
        return productSeries;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public String getProductSerialNumber() {
        return productSerialNumber;
    }

    /**
     * Prints all five fields in constructor order. A null field appears as the text null.
     */
    @Override
    public String toString() {
        return "SystemInfoEntity [productSeries=" + productSeries + ", productId=" + productId + ", productName="
                + productName + ", hwVersion=" + hwVersion + ", productSerialNumber=" + productSerialNumber + "]";
    }
}
