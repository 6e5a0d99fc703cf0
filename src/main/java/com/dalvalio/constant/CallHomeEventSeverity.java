/*
 * Eleven event severities carry int values from 0 (debug) to 10 (max), in declared order, so each
 * value equals its ordinal and a larger number means a more severe event.
 */
package com.dalvalio.constant;

public enum CallHomeEventSeverity
{
  CH_EVENT_SEVERITY_DEBUG(0),
  CH_EVENT_SEVERITY_NORMAL(1),
  CH_EVENT_SEVERITY_NOTIFICATION(2),
  CH_EVENT_SEVERITY_WARNING(3),
  CH_EVENT_SEVERITY_MINOR(4),
  CH_EVENT_SEVERITY_MAJOR(5),
  CH_EVENT_SEVERITY_CRITICAL(6),
  CH_EVENT_SEVERITY_FATAL(7),
  CH_EVENT_SEVERITY_DISASTER(8),
  CH_EVENT_SEVERITY_CATASTROPHIC(9),
  CH_EVENT_SEVERITY_MAX(10),
  ;

  private final int value;

  CallHomeEventSeverity(int value)
  {
    this.value = value;
  }

  public int getValue()
  {
    return value;
  }

  /**
   * Maps through an explicit switch: 5 gives CH_EVENT_SEVERITY_MAJOR, while -1 or 11 gives null.
   * This differs from the CallHomeConst enums, which return UNDEFINED instead, so callers must
   * check the result for null.
   */
  public static CallHomeEventSeverity findByValue(int value)
  {
    switch (value)
    {
      case 0:
        return CH_EVENT_SEVERITY_DEBUG;
      case 1:
        return CH_EVENT_SEVERITY_NORMAL;
      case 2:
        return CH_EVENT_SEVERITY_NOTIFICATION;
      case 3:
        return CH_EVENT_SEVERITY_WARNING;
      case 4:
        return CH_EVENT_SEVERITY_MINOR;
      case 5:
        return CH_EVENT_SEVERITY_MAJOR;
      case 6:
        return CH_EVENT_SEVERITY_CRITICAL;
      case 7:
        return CH_EVENT_SEVERITY_FATAL;
      case 8:
        return CH_EVENT_SEVERITY_DISASTER;
      case 9:
        return CH_EVENT_SEVERITY_CATASTROPHIC;
      case 10:
        return CH_EVENT_SEVERITY_MAX;
      default:
        return null;
    }
  }
}
