package com.dalvalio.service.entity;

/**
 * Feature switches. All three flags default to false, meaning the feature is off until it is set.
 */
public class SupportFeatureConfigInfo
{
    /**
     * The getters use a "does" prefix instead of "is", so bean-style tools expecting "is"
     * accessors will not see these properties.
     */
    private boolean filterOutputFlag;

    // support CiscoCallHomeMIB v2 or not
    private boolean v2SupportFlag;

    // support do send license file or not
    private boolean slSupportFlag;

    /**
     * @return the filterOutputFlag
     */
    public boolean doesFilterOutputFlag()
    {
        return filterOutputFlag;
    }

    /**
     * @param filterFlag the filterOutputFlag to set
     */
    public void setFilterOutputFlag(boolean filterFlag)
    {
        this.filterOutputFlag = filterFlag;
    }

    /**
     * @return the v2SupportFlag
     */
    public boolean doesV2SupportFlag()
    {
        return v2SupportFlag;
    }

    /**
     * @param v2SupportFlag the v2SupportFlag to set
     */
    public void setV2SupportFlag(boolean v2SupportFlag)
    {
        this.v2SupportFlag = v2SupportFlag;
    }

    /**
     * @return the slSupportFlag
     */
    public boolean doesSlSupportFlag()
    {
        return slSupportFlag;
    }

    /**
     * @param slSupportFlag the slSupportFlag to set
     */
    public void setSlSupportFlag(boolean slSupportFlag)
    {
        this.slSupportFlag = slSupportFlag;
    }
}
