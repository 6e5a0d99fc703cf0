/*
 * Four data privacy levels carry explicit int values from 0 to 3 that equal their ordinals.
 * findByValue maps an int back to a level and returns null for anything out of range.
 */
package com.dalvalio.constant;

public enum CallHomeDataPrivacyLevel
{
  CH_DATA_PRIVACY_LEVEL_NORMAL(0),
  CH_DATA_PRIVACY_LEVEL_HIGH(1),
  CH_DATA_PRIVACY_LEVEL_HOSTNAME(2),
  CH_DATA_PRIVACY_LEVEL_MAX(3),
  ;

  private final int value;

  CallHomeDataPrivacyLevel(int value)
  {
    this.value = value;
  }

  public int getValue()
  {
    return value;
  }

  /**
   * For example, 2 gives CH_DATA_PRIVACY_LEVEL_HOSTNAME; callers must check for null.
   */
  public static CallHomeDataPrivacyLevel findByValue(int value)
  {
    switch (value)
    {
      case 0:
        return CH_DATA_PRIVACY_LEVEL_NORMAL;
      case 1:
        return CH_DATA_PRIVACY_LEVEL_HIGH;
      case 2:
        return CH_DATA_PRIVACY_LEVEL_HOSTNAME;
      case 3:
        return CH_DATA_PRIVACY_LEVEL_MAX;
      default:
        return null;
    }
  }
}
