package com.dalvalio.service.entity;

/**
 * Describes one field-replaceable unit: its alarm state, its location and its product identity.
 * The int fields default to 0 and the String fields to null until they are set.
 */
public class CallHomeFRUInfo
{
    //alarm info
    private boolean alarmRaised;
    /**
     * Stored as a raw code; this class does not check its range.
     */
    private int alarmType;
    /**
     * Slot position of the unit. 0 is also the default when it was never set.
     */
    private int slot;
    
    //product info
    private int FRUType;//for external usage, such fan,power or other
    /**
     * The FRU fields keep upper-case names; their accessors are getFRUType/setFRUType and
     * getFRUIndex/setFRUIndex.
     */
    private int FRUIndex;//for external usage, such 1,2,3 power, 1,2,3,4,5,6,7,8,9,10,11,12, 0,1,2
    /**
     * The String fields from here on have package access, so other classes in this package can
     * read and write them directly, bypassing the setters.
     */
    String productName;
    String partNumber;
    String hwVersion;
    String productSerialNumber;
    String fwVersion;
    String swVersion;
    /**
     * Not used by any method in this class other than its own getter and setter.
     */
    String sensor;	//for temp operation
    String sysObjId; //the sysobj
    String sysDesc;//the sysdesc
    /**
     * Kept separate from sysObjId; this class does not check that the two agree.
     */
    String oid;//backend system accept oid
    String productSeries;//for evt usage
    
    /**
     * @return the alarmRaised
     */
    public boolean isAlarmRaised()
    {
        return alarmRaised;
    }
    /**
     * @param alarmRaised the alarmRaised to set
     */
    public void setAlarmRaised(boolean alarmRaised)
    {
        this.alarmRaised = alarmRaised;
    }
    /**
     * @return the alarmType
     */
    public int getAlarmType()
    {
        return alarmType;
    }
    /**
     * @param alarmType the alarmType to set
     */
    public void setAlarmType(int alarmType)
    {
        this.alarmType = alarmType;
    }
    /**
     * @return the slot
     */
    public int getSlot()
    {
        return slot;
    }
    /**
     * @param slot the slot to set
     */
    public void setSlot(int slot)
    {
        this.slot = slot;
    }
    /**
     * @return the productName
     */
    public String getProductName()
    {
        return productName;
    }
    /**
     * @param productName the productName to set
     */
    public void setProductName(String productName)
    {
        this.productName = productName;
    }
    /**
     * @return the partNumber
     */
    public String getPartNumber()
    {
        return partNumber;
    }
    /**
     * @param partNumber the partNumber to set
     */
    public void setPartNumber(String partNumber)
    {
        this.partNumber = partNumber;
    }
    /**
     * @return the hwVersion
     */
    public String getHwVersion()
    {
        return hwVersion;
    }
    /**
     * @param hwVersion the hwVersion to set
     */
    public void setHwVersion(String hwVersion)
    {
        this.hwVersion = hwVersion;
    }
    /**
     * @return the productSerialNumber
     */
    public String getProductSerialNumber()
    {
        return productSerialNumber;
    }
    /**
     * @param productSerialNumber the productSerialNumber to set
     */
    public void setProductSerialNumber(String productSerialNumber)
    {
        this.productSerialNumber = productSerialNumber;
    }
    /**
     * @return the fwVersion
     */
    public String getFwVersion()
    {
        return fwVersion;
    }
    /**
     * @param fwVersion the fwVersion to set
     */
    public void setFwVersion(String fwVersion)
    {
        this.fwVersion = fwVersion;
    }
    /**
     * @return the swVersion
     */
    public String getSwVersion()
    {
        return swVersion;
    }
    /**
     * @param swVersion the swVersion to set
     */
    public void setSwVersion(String swVersion)
    {
        this.swVersion = swVersion;
    }
    /**
     * @return the sensor
     */
    public String getSensor()
    {
        return sensor;
    }
    /**
     * @param sensor the sensor to set
     */
    public void setSensor(String sensor)
    {
        this.sensor = sensor;
    }
    /**
     * @return the sysObjId
     */
    public String getSysObjId()
    {
        return sysObjId;
    }
    /**
     * @param sysObjId the sysObjId to set
     */
    public void setSysObjId(String sysObjId)
    {
        this.sysObjId = sysObjId;
    }
    /**
     * @return the sysDesc
     */
    public String getSysDesc()
    {
        return sysDesc;
    }
    /**
     * @param sysDesc the sysDesc to set
     */
    public void setSysDesc(String sysDesc)
    {
        this.sysDesc = sysDesc;
    }
    /**
     * @return the oid
     */
    public String getOid()
    {
        return oid;
    }
    /**
     * @param oid the oid to set
     */
    public void setOid(String oid)
    {
        this.oid = oid;
    }
	/**
	 * @return the fRUType
	 */
	public int getFRUType() {
		return FRUType;
	}
	/**
	 * @param fRUType the fRUType to set
	 */
	public void setFRUType(int fRUType) {
		FRUType = fRUType;
	}
	/**
	 * @return the fRUIndex
	 */
	public int getFRUIndex() {
		return FRUIndex;
	}
	/**
	 * @param fRUIndex the fRUIndex to set
	 */
	public void setFRUIndex(int fRUIndex) {
		FRUIndex = fRUIndex;
	}
    /**
     * @return the productSeries
     */
    public String getProductSeries()
    {
        return productSeries;
    }
    /**
     * @param productSeries the productSeries to set
     */
    public void setProductSeries(String productSeries)
    {
        this.productSeries = productSeries;
    }

}
