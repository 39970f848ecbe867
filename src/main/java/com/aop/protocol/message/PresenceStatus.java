/*
 * Presence states with the two-character codes used in the STATUS header; toString returns the
 * code, so appending a status writes its code.
 */
package com.aop.protocol.message;

public enum PresenceStatus
{
  Online("01"),  Offline("00"),  Install("10"),  Uninstall("11");
  
  String code;
  
  private PresenceStatus(String code)
  {
    this.code = code;
  }
  
  public static PresenceStatus fromCode(String code)
  {
    // Any code other than 01, 00 or 10, including null, yields Uninstall.
    return "01".equals(code) ? Online : "00".equals(code) ? Offline : "10".equals(code) ? Install : Uninstall;
  }
  
  public final String toString()
  {
    return this.code;
  }
}
