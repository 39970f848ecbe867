/*
 * A QSP query that carries a single id, parsed from the ID header and written back with the
 * sequence number; toBytes validates first, so an unset id stops serialisation with status 401.
 */
package com.aop.protocol.message;

import java.util.Map;

import unnamed.ParseFailureException;
import unnamed.PrefixedMessageException;

public final class SpQueryMessage
  extends AbstractMessage
{
  private String id;
  
  public final MessageType getType()
  {
    return MessageType.QSP;
  }
  
  public final void parseFields(Map headers)
    throws PrefixedMessageException, ParseFailureException
  {
    super.parseFields(headers);
    this.id = ((String)headers.get("ID"));
    // An ID such as SPID=42 is stored as 42, and that stripped form is what toBytes writes back.
    if ((this.id != null) && (this.id.indexOf("=") > 0)) {
      this.id = this.id.substring(this.id.indexOf("=") + 1);
    }
  }
  
  public final byte[] toBytes()
    throws ParseFailureException
  {
    validate();
    StringBuilder buffer = createHeader();
    
    appendHeader(buffer, "ID", this.id);
    appendHeader(buffer, "MSEQ", getSeqString());
    return buffer.append("\r\n").toString().getBytes();
  }
  
  public final void validate()
    throws ParseFailureException
  {
    if (this.id == null) {
      throw new ParseFailureException(StatusCode._401);
    }
  }
}
