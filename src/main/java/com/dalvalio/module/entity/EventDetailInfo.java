package com.dalvalio.module.entity;

/**
 * Alert group configuration as AlertGroupManager validates it; it carries nothing yet.
 */
public class EventDetailInfo {
}
