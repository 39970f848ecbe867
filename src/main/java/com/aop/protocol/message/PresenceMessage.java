/*
 * An INFO message that reports a presence status from a source address to a destination.
 * parseFields reads DST, SRC and STATUS. toBytes validates before writing them with the sequence
 * number, so every field it dereferences is non-null.
 */
package com.aop.protocol.message;

import java.util.Map;

import unnamed.ParseFailureException;
import unnamed.PrefixedMessageException;

public final class PresenceMessage
  extends AbstractMessage
  implements RequestMessage
{
  private MessageType type = MessageType.INFO;
  Address source;
  Address destination;
  PresenceStatus status = null;
  
  public final MessageType getType()
  {
    return this.type;
  }
  
  public final void parseFields(Map headers)
    throws PrefixedMessageException, ParseFailureException
  {
    super.parseFields(headers);
    
    String temp = (String)headers.get("DST");
    if (temp != null) {
      // A parse failure here is not rewrapped, so the ParseFailureException from Address.parse
      // reaches the caller as thrown, unlike in DataMessage.
      this.destination = Address.parse(temp);
    }
    temp = (String)headers.get("SRC");
    if (temp != null) {
      this.source = Address.parse(temp);
    }
    temp = (String)headers.get("STATUS");
    if (temp != null) {
      // Unknown codes map to Uninstall.
      this.status = PresenceStatus.fromCode(temp);
    }
  }
  
  public final byte[] toBytes()
    throws ParseFailureException
  {
    validate();
    StringBuilder buffer = createHeader();
    appendHeader(buffer, "SRC", this.source.toString());
    appendHeader(buffer, "DST", this.destination.toString());
    appendHeader(buffer, "MSEQ", getSeqString());
    appendHeader(buffer, "STATUS", this.status.toString());
    return buffer.append("\r\n").toString().getBytes();
  }
  
  public final void validate()
    throws ParseFailureException
  {
    if ((this.destination == null) || (this.source == null) || (getSequence() == 0) || (this.status == null)) {
      throw new ParseFailureException(StatusCode._401);
    }
    // An APPID source is refused with status 401.
    if (this.source.getType() == AddressType.APPID) {
      throw new ParseFailureException(StatusCode._401);
    }
  }
}
