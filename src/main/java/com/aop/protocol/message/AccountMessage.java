/*
 * Models a request that carries an ID, an ACC value and an optional timestamp, and reports the
 * QAOG type. parseFields fills these fields after the superclass has read its shared headers.
 * toBytes runs validate first, then writes only the fields that are set as header lines ending in
 * a blank CRLF line.
 */
package com.aop.protocol.message;

import java.util.Date;
import java.util.Map;

import unnamed.AoeUtil;
import unnamed.ParseFailureException;
import unnamed.PrefixedMessageException;
import unnamed.TimestampUtil;

public final class AccountMessage
  extends AbstractMessage
{
  private String id;
  private String account;
  /**
   * -1 marks an absent timestamp, and toBytes omits the TIMESTAMP header while the field holds
   * that value.
   */
  private long timestamp = -1L;
  
  public final MessageType getType()
  {
    return MessageType.QAOG;
  }
  
  public final void parseFields(Map headers)
    throws PrefixedMessageException, ParseFailureException
  {
    super.parseFields(headers);
    
    String temp = (String)headers.get("ID");
    if (temp != null) {
      this.id = temp;
    }
    temp = (String)headers.get("ACC");
    if (temp != null) {
      this.account = temp;
    }
    temp = (String)headers.get("TIMESTAMP");
    if (temp != null)
    {
      // A timestamp that fails the format check and one that fails to parse are reported the same
      // way, as status 407.
      if (!AoeUtil.isValidFormat(temp)) {
        throw new PrefixedMessageException(StatusCode._407);
      }
      try
      {
        this.timestamp = TimestampUtil.parseTimestamp(temp);
      }
      catch (Exception e)
      {
        throw new PrefixedMessageException(StatusCode._407);
      }
    }
  }
  
  public final byte[] toBytes()
    throws ParseFailureException
  {
    validate();
    StringBuilder buffer = createHeader();
    if (this.id != null) {
      appendHeader(buffer, "ID", this.id);
    }
    appendHeader(buffer, "MSEQ", getSeqString());
    if (this.account != null) {
      appendHeader(buffer, "ACC", this.account);
    }
    if (this.timestamp != -1L) {
      appendHeader(buffer, "TIMESTAMP", TimestampUtil.formatTimestamp(new Date(this.timestamp)));
    }
    return buffer.append("\r\n").toString().getBytes();
  }
  
  public final void validate()
    throws ParseFailureException
  {
    // Either identifier is enough; only a message with neither is rejected.
    if ((this.id == null) && (this.account == null)) {
      throw new ParseFailureException(StatusCode._401);
    }
  }
}
