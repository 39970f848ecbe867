/*
 * Builds and parses a QNUM query that names an ID, an LID and an optional IMSI. toBytes validates
 * first, so ID and LID always appear in its output, while IMSI is written only when set.
 */
package com.aop.protocol.message;

import java.util.Map;

import unnamed.ParseFailureException;
import unnamed.PrefixedMessageException;

public final class NumberQueryMessage
  extends AbstractMessage
{
  private MessageType type = MessageType.QNUM;
  private String id;
  private String lid;
  private String imsi;
  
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
      this.id = temp;
    }
    temp = (String)headers.get("LID");
    if (temp != null) {
      this.lid = temp;
    }
    temp = (String)headers.get("IMSI");
    if (temp != null) {
      this.imsi = temp;
    }
  }
  
  public final byte[] toBytes()
    throws ParseFailureException
  {
    validate();
    StringBuilder buffer = createHeader();
    
    appendHeader(buffer, "ID", this.id);
    appendHeader(buffer, "MSEQ", getSeqString());
    appendHeader(buffer, "LID", this.lid);
    if (this.imsi != null) {
      appendHeader(buffer, "IMSI", this.imsi);
    }
    return buffer.append("\r\n").toString().getBytes();
  }
  
  public final void validate()
    throws ParseFailureException
  {
    // ID, LID and a non-zero sequence number are required; IMSI is optional.
    if ((this.id == null) || (getSequence() == 0) || (this.lid == null)) {
      throw new ParseFailureException(StatusCode._401);
    }
  }
}
