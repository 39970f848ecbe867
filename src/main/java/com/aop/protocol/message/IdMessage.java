/*
 * Carries a client id for the PASS message type, read from the ID header and written back together
 * with the sequence number; toBytes refuses to build any output until a client id is set.
 */
package com.aop.protocol.message;

import java.util.Map;

import unnamed.ParseFailureException;
import unnamed.PrefixedMessageException;

public final class IdMessage
  extends AbstractMessage
{
  private String clientId;
  /**
   * Fixed at PASS; nothing in this class changes it.
   */
  private MessageType type = MessageType.PASS;
  
  public final MessageType getType()
  {
    return this.type;
  }
  
  public final void parseFields(Map headers)
    throws PrefixedMessageException, ParseFailureException
  {
    super.parseFields(headers);
    
    String temp = (String)headers.get("ID");
    if (temp != null) {
      this.clientId = temp;
    }
  }
  
  public final void setClientId(String clientId)
  {
    this.clientId = clientId;
  }
  
  public final byte[] toBytes()
    throws ParseFailureException
  {
    validate();
    StringBuilder buffer = createHeader();
    
    appendHeader(buffer, "ID", this.clientId);
    appendHeader(buffer, "MSEQ", getSeqString());
    return buffer.append("\r\n").toString().getBytes();
  }
  
  public final void validate()
    throws ParseFailureException
  {
    // A missing client id is reported as status 406_1 rather than 401.
    if (this.clientId == null) {
      throw new ParseFailureException(StatusCode._406_1);
    }
  }
}
