package com.dalvalio.service.entity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Plain holder for the registration, contract, contact and event data returned for this device,
 * plus the raw response text. Every field may be null; only toString substitutes defaults.
 */
public class BackendInfo
{
    private String requestResult;

    private String errStr;

    private String regStatus, regTime, regStatusDesc, regSource;

    private String contractNum, contractExpirationTime;

    private String tacContactFirstNm, tacContactLastNm, tacContactCcoid, tacContactEmail, tacContactPhone;

    private List<String> notifyEmails;

    private String latestEventType, latestEventReceiptTime, inventoryLastUpdateTime, configLastUpdateTime;

    /**
     * Boxed so that "no value" (null) stays distinct from 0; toString prints null as an empty
     * string.
     */
    private Integer nextRetry;

    /**
     * Raw response text, kept alongside the parsed fields above and printed last by toString.
     */
    private String responseData;

    /**
     * @return the responseData
     */
    public String getResponseData()
    {
        return responseData;
    }

    /**
     * @param responseData the responseData to set
     */
    public void setResponseData(String responseData)
    {
        this.responseData = responseData;
    }

    /**
     * @return the errStr
     */
    public String getErrStr()
    {
        return errStr;
    }

    /**
     * @param errStr the errStr to set
     */
    public void setErrStr(String errStr)
    {
        this.errStr = errStr;
    }

    /**
     * @return the regStatus
     */
    public String getRegStatus()
    {
        return regStatus;
    }

    /**
     * @param regStatus the regStatus to set
     */
    public void setRegStatus(String regStatus)
    {
        this.regStatus = regStatus;
    }

    /**
     * @return the regTime
     */
    public String getRegTime()
    {
        return regTime;
    }

    /**
     * @param regTime the regTime to set
     */
    public void setRegTime(String regTime)
    {
        this.regTime = regTime;
    }

    /**
     * @return the regStatusDesc
     */
    public String getRegStatusDesc()
    {
        return regStatusDesc;
    }

    /**
     * @param regStatusDesc the regStatusDesc to set
     */
    public void setRegStatusDesc(String regStatusDesc)
    {
        this.regStatusDesc = regStatusDesc;
    }

    /**
     * @return the regSource
     */
    public String getRegSource()
    {
        return regSource;
    }

    /**
     * @param regSource the regSource to set
     */
    public void setRegSource(String regSource)
    {
        this.regSource = regSource;
    }

    /**
     * @return the contractNum
     */
    public String getContractNum()
    {
        return contractNum;
    }

    /**
     * @param contractNum the contractNum to set
     */
    public void setContractNum(String contractNum)
    {
        this.contractNum = contractNum;
    }

    /**
     * @return the contractExpirationTime
     */
    public String getContractExpirationTime()
    {
        return contractExpirationTime;
    }

    /**
     * @param contractExpirationTime the contractExpirationTime to set
     */
    public void setContractExpirationTime(String contractExpirationTime)
    {
        this.contractExpirationTime = contractExpirationTime;
    }

    /**
     * @return the tacContactCcoid
     */
    public String getTacContactCcoid()
    {
        return tacContactCcoid;
    }

    /**
     * @param tacContactCcoid the tacContactCcoid to set
     */
    public void setTacContactCcoid(String tacContactCcoid)
    {
        this.tacContactCcoid = tacContactCcoid;
    }

    /**
     * @return the tacContactEmail
     */
    public String getTacContactEmail()
    {
        return tacContactEmail;
    }

    /**
     * @param tacContactEmail the tacContactEmail to set
     */
    public void setTacContactEmail(String tacContactEmail)
    {
        this.tacContactEmail = tacContactEmail;
    }

    /**
     * @return the tacContactPhone
     */
    public String getTacContactPhone()
    {
        return tacContactPhone;
    }

    /**
     * @param contactPhone the tacContactPhone to set
     */
    public void setTacContactPhone(String contactPhone)
    {
        this.tacContactPhone = contactPhone;
    }

    /**
     * @return the notifyEmails
     */
    public List<String> getNotifyEmails()
    {
        // Returns the stored list itself, so changes made by the caller show up in this object and
        // in toString.
        return notifyEmails;
    }

    /**
     * @param notifyEmails the notifyEmails to set
     */
    public void setNotifyEmails(List<String> notifyEmails)
    {
        // Stores the given reference as is; a null or empty list prints as an empty notifyEmails
        // entry.
        this.notifyEmails = notifyEmails;
    }

    /**
     * @return the inventoryLastUpdateTime
     */
    public String getInventoryLastUpdateTime()
    {
        return inventoryLastUpdateTime;
    }

    /**
     * @param inventoryLastUpdateTime the inventoryLastUpdateTime to set
     */
    public void setInventoryLastUpdateTime(String inventoryLastUpdateTime)
    {
        this.inventoryLastUpdateTime = inventoryLastUpdateTime;
    }

    /**
     * @return the configLastUpdateTime
     */
    public String getConfigLastUpdateTime()
    {
        return configLastUpdateTime;
    }

    /**
     * @param configLastUpdateTime the configLastUpdateTime to set
     */
    public void setConfigLastUpdateTime(String configLastUpdateTime)
    {
        this.configLastUpdateTime = configLastUpdateTime;
    }

    /**
     * @return the tacContactFirstNm
     */
    public String getTacContactFirstNm()
    {
        return tacContactFirstNm;
    }

    /**
     * @param tacContactFirstName the tacContactFirstNm to set
     */
    public void setTacContactFirstNm(String tacContactFirstName)
    {
        this.tacContactFirstNm = tacContactFirstName;
    }

    /**
     * @return the tacContactLastNm
     */
    public String getTacContactLastNm()
    {
        return tacContactLastNm;
    }

    /**
     * @param tacContactLastName the tacContactLastNm to set
     */
    public void setTacContactLastNm(String tacContactLastName)
    {
        this.tacContactLastNm = tacContactLastName;
    }

    /**
     * @return the latestEventType
     */
    public String getLatestEventType()
    {
        return latestEventType;
    }

    /**
     * @param latestEventType the latestEventType to set
     */
    public void setLatestEventType(String latestEventType)
    {
        this.latestEventType = latestEventType;
    }

    /**
     * @return the latestEventReceiptTime
     */
    public String getLatestEventReceiptTime()
    {
        return latestEventReceiptTime;
    }

    /**
     * @param latestEventReceiptTime the latestEventReceiptTime to set
     */
    public void setLatestEventReceiptTime(String latestEventReceiptTime)
    {
        this.latestEventReceiptTime = latestEventReceiptTime;
    }

    /**
     * @return the nextRetry
     */
    public Integer getNextRetry()
    {
        // May return null when no retry value was set, so unboxing it into an int needs a null
        // check first.
        return nextRetry;
    }

    /**
     * @param nextRetry the nextRetry to set
     */
    public void setNextRetry(Integer nextRetry)
    {
        this.nextRetry = nextRetry;
    }

    /**
     * Multi-line dump with one "name:value" line per field, in a fixed order starting with
     * requestResult. Null strings print as empty, so a missing field and an empty field look the
     * same.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("requestResult:").append(StringUtils.defaultString(requestResult)).append("\n");
        sb.append("errStr:").append(StringUtils.defaultString(errStr)).append("\n");
        sb.append("regStatus:").append(StringUtils.defaultString(regStatus)).append("\n");
        sb.append("regTime:").append(StringUtils.defaultString(regTime)).append("\n");
        sb.append("regStatusDesc:").append(StringUtils.defaultString(regStatusDesc)).append("\n");
        sb.append("regSource:").append(StringUtils.defaultString(regSource)).append("\n");
        sb.append("contractNum:").append(StringUtils.defaultString(contractNum)).append("\n");
        sb.append("contractExpirationTime:").append(StringUtils.defaultString(contractExpirationTime)).append("\n");

        sb.append("tacContactFirstNm:").append(StringUtils.defaultString(tacContactFirstNm)).append("\n");
        sb.append("tacContactLastNm:").append(StringUtils.defaultString(tacContactLastNm)).append("\n");
        sb.append("tacContactCcoid:").append(StringUtils.defaultString(tacContactCcoid)).append("\n");
        sb.append("tacContactEmail:").append(StringUtils.defaultString(tacContactEmail)).append("\n");
        sb.append("tacContactPhone:").append(StringUtils.defaultString(tacContactPhone)).append("\n");
        // The list is flattened to a single colon-separated value so that the whole entry stays on
        // one line.
        sb.append("notifyEmails:").append(StringUtils.defaultString(getNotifyEmailsStr()))
                        .append("\n");
        sb.append("latestEventType:").append(StringUtils.defaultString(latestEventType)).append("\n");
        sb.append("latestEventReceiptTime:").append(StringUtils.defaultString(latestEventReceiptTime)).append("\n");
        sb.append("inventoryLastUpdateTime:").append(StringUtils.defaultString(inventoryLastUpdateTime)).append("\n");
        sb.append("configLastUpdateTime:").append(StringUtils.defaultString(configLastUpdateTime)).append("\n");
        // Integer has no defaultString overload, so null is mapped to an empty string by hand
        // here; concatenating null directly would print "null".
        sb.append("nextRetry:").append(nextRetry == null ? "" : nextRetry + "").append("\n");
        sb.append("responseData:").append(StringUtils.defaultString(responseData)).append("\n");
        return sb.toString();
    }

    /**
     * Joins notifyEmails with a colon after every entry, so the last entry is also followed by
     * one. For example ["a@x", "b@y"] gives "a@x:b@y:". Returns an empty string for a null or
     * empty list. A null element inside the list is appended as "null".
     */
    private String getNotifyEmailsStr()
    {
        if (notifyEmails != null && notifyEmails.size() > 0)
        {
            StringBuilder sb = new StringBuilder();
            for (String tmpEmail : notifyEmails)
            {
                sb.append(tmpEmail).append(":");
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * @return the requestResult
     */
    public String getRequestResult()
    {
        return requestResult;
    }

    /**
     * @param requestResult the requestResult to set
     */
    public void setRequestResult(String requestResult)
    {
        this.requestResult = requestResult;
    }
}
