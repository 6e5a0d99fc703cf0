package com.dalvalio.entity;

public enum CallHomeMessageFormat
{
  CH_MSG_FORMAT_XML(0),
  ;

  private final int value;

  CallHomeMessageFormat(int value)
  {
    this.value = value;
  }

  public int getValue()
  {
    return value;
  }

  /**
   * Unknown values return null, as in the other int-valued enums.
   */
  public static CallHomeMessageFormat findByValue(int value)
  {
    switch (value)
    {
      case 0:
        return CH_MSG_FORMAT_XML;
      default:
        return null;
    }
  }
}
