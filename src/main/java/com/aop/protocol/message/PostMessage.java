/*
 * A POST data message addressed to an application, with an optional destination service provider
 * id. It reuses DataMessage parsing and adds DstSP, but replaces both serialisation and
 * validation. Its output has no TRANSMOD or NeedACK headers, the source may be absent, and the
 * destination must be an APPID address.
 */
package com.aop.protocol.message;

import java.util.Map;

import unnamed.ParseFailureException;
import unnamed.PrefixedMessageException;

public final class PostMessage
  extends DataMessage
{
  private MessageType type = MessageType.POST;
  /**
   * Written with an SPID= prefix and parsed back from the text after the last '='.
   */
  String dstSpId;
  
  public final MessageType getType()
  {
    return this.type;
  }
  
  protected final void appendFields(StringBuilder buffer)
  {
    if (this.dstSpId != null) {
      appendHeader(buffer, "DstSP", "SPID=" + this.dstSpId);
    }
  }
  
  public final void parseFields(Map headers)
    throws PrefixedMessageException, ParseFailureException
  {
    super.parseFields(headers);
    
    String temp = (String)headers.get("DstSP");
    if (temp != null) {
      // Uses the last '=' rather than the first, so a value like SPID=a=b keeps only b.
      this.dstSpId = ((temp == null) || (temp.lastIndexOf("=") <= 0) ? temp : temp
        .substring(temp.lastIndexOf("=") + 1));
    }
  }
  
  public final byte[] toBytes()
    throws ParseFailureException
  {
    validate();
    StringBuilder buffer = createHeader();
    
    // Same layout as DataMessage.toBytes without the TRANSMOD and NeedACK headers; Content-Length
    // is still derived from the body.
    appendHeader(buffer, "MSEQ", getSeqString());
    appendHeader(buffer, "DST", this.destination.toString());
    if (this.source != null) {
      appendHeader(buffer, "SRC", this.source.toString());
    }
    appendHeader(buffer, "DstAPPID", this.dstAppId);
    if (this.msgId != null) {
      appendHeader(buffer, "MSGID", this.msgId);
    }
    appendFields(buffer);
    if (this.content != null)
    {
      this.contentLength = this.content.length;
      appendHeader(buffer, "Content-Length", this.contentLength);
    }
    else
    {
      this.contentLength = 0;
      appendHeader(buffer, "Content-Length", this.contentLength);
    }
    appendHeader(buffer, "Content-Encoding", this.encoding == ContentEncoding.gzip ? "gzip" : "identity");
    byte[] b = buffer.append("\r\n").toString().getBytes();
    if (this.contentLength > 0)
    {
      // header block, then the body, then a trailing CRLF
      byte[] newContent = new byte[b.length + this.contentLength + 2];
      System.arraycopy(b, 0, newContent, 0, b.length);
      newContent[(newContent.length - 2)] = 13;
      newContent[(newContent.length - 1)] = 10;
      System.arraycopy(this.content, 0, newContent, b.length, this
        .contentLength);
      b = newContent;
    }
    return b;
  }
  
  public final void validate()
    throws ParseFailureException
  {
    // Unlike DataMessage.validate, which this override does not call, no source is required.
    if ((this.destination == null) || (this.dstAppId == null) || (getSequence() == 0) || (this.transMode == -1) || (this.encoding == null)) {
      throw new ParseFailureException(StatusCode._401);
    }
    // A non-APPID destination is status 405.
    if ((this.destination.getType() != AddressType.APPID) || (this.transMode < 0) || (this.transMode > 1)) {
      throw new ParseFailureException(StatusCode._405);
    }
  }
  
  public final String getDstSpId()
  {
    return this.dstSpId;
  }
  
  public final void setDstSpId(String dstSpId)
  {
    this.dstSpId = dstSpId;
  }
}
