package com.dalvalio.service.entity;

import com.dalvalio.entity.TimeSpec;

import java.io.Serializable;

/**
 * Per-event delivery counters. The class is Serializable, so renaming or retyping fields changes
 * the serialized form; serialVersionUID is pinned at 1.
 */
public class StatisticEntity implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String type;

    private String subtype;

    private int transportMethod;

    /**
     * Only the four listed codes are given meaning; the setter does not reject other values.
     */
    private int subscribe_type; // 1 : immediate, 2: scheduled, 3: privateShared, 4: shared

    /**
     * The counters are plain ints with no bounds checks and no synchronization. Callers must
     * coordinate concurrent updates themselves.
     */
    private int inqueue_cnt;

    private int success_cnt;

    private int failed_cnt;

    private int drop_cnt;

    /**
     * TimeSpec must also be Serializable for this class to serialize.
     */
    private TimeSpec last_send_time;

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param subtype
     *            the subtype to set
     */
    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    /**
     * @return the subtype
     */
    public String getSubtype() {
        return subtype;
    }

    /**
     * @param transportMethod
     *            the transportMethod to set
     */
    public void setTransportMethod(int transportMethod) {
        this.transportMethod = transportMethod;
    }

    /**
     * @return the transportMethod
     */
    public int getTransportMethod() {
        return transportMethod;
    }

    /**
     * @param subscribe_type
     *            the subscribe_type to set
     */
    public void setSubscribe_type(int subscribe_type) {
        this.subscribe_type = subscribe_type;
    }

    /**
     * @return the subscribe_type
     */
    public int getSubscribe_type() {
        return subscribe_type;
    }

    /**
     * @param inqueue_cnt
     *            the inqueue_cnt to set
     */
    public void setInqueue_cnt(int inqueue_cnt) {
        this.inqueue_cnt = inqueue_cnt;
    }

    /**
     * @return the inqueue_cnt
     */
    public int getInqueue_cnt() {
        return inqueue_cnt;
    }

    /**
     * @param success_cnt
     *            the success_cnt to set
     */
    public void setSuccess_cnt(int success_cnt) {
        this.success_cnt = success_cnt;
    }

    /**
     * @return the success_cnt
     */
    public int getSuccess_cnt() {
        return success_cnt;
    }

    /**
     * @param failed_cnt
     *            the failed_cnt to set
     */
    public void setFailed_cnt(int failed_cnt) {
        this.failed_cnt = failed_cnt;
    }

    /**
     * @return the failed_cnt
     */
    public int getFailed_cnt() {
        return failed_cnt;
    }

    /**
     * @param drop_cnt
     *            the drop_cnt to set
     */
    public void setDrop_cnt(int drop_cnt) {
        this.drop_cnt = drop_cnt;
    }

    /**
     * @return the drop_cnt
     */
    public int getDrop_cnt() {
        return drop_cnt;
    }

    /**
     * @param last_send_time
     *            the last_send_time to set
     */
    public void setLast_send_time(TimeSpec last_send_time) {
        this.last_send_time = last_send_time;
    }

    /**
     * @return the last_send_time
     */
    public TimeSpec getLast_send_time() {
        return last_send_time;
    }

    /**
     * Shallow copy: the clone shares the same last_send_time object, so changing that object
     * through one copy shows in the other.
     */
    @Override
    public StatisticEntity clone() throws CloneNotSupportedException {
        return (StatisticEntity) super.clone();
    }
}
