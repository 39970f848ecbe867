/*
 * Holds the headers and body shared by addressed data messages: source and destination addresses,
 * a 12-character destination app id, a message id, a transfer mode of 0 or 1, an acknowledgement
 * flag and an optional body. parseFields lets the superclass read its own headers first. It then
 * reads and checks these headers from the map, throwing PrefixedMessageException with a status
 * code on the first bad or missing one. toBytes calls validate and writes the common headers, lets
 * the subclass add its own through appendFields, then derives Content-Length from the body and
 * appends the body after the header block.
 */
package com.aop.protocol.message;

import java.util.Map;

import unnamed.ParseFailureException;
import unnamed.PrefixedMessageException;

public abstract class DataMessage
  extends AbstractMessage
  implements RequestMessage
{
  public static final DeliveryMode SYNC_MODE = DeliveryMode.Sync;
  public static final DeliveryMode ASYNC_MODE = DeliveryMode.Async;
  protected Address source;
  protected Address destination;
  protected String dstAppId;
  protected String msgId;
  /**
   * Transfer mode; parsing accepts only 0 and 1, and the acknowledgement flag is read and written
   * only in mode 1.
   */
  protected int transMode = 1;
  protected boolean needAck;
  /**
   * Taken from the header when parsing, but toBytes overwrites it with the actual body length.
   */
  protected int contentLength;
  protected ContentEncoding encoding = ContentEncoding.identity;
  protected byte[] content;
  
  public final void setSource(Address source)
  {
    this.source = source;
  }
  
  public final void setEncoding(ContentEncoding encoding)
  {
    this.encoding = encoding;
  }
  
  protected abstract void appendFields(StringBuilder buffer);
  
  public void parseFields(Map headers)
    throws PrefixedMessageException, ParseFailureException
  {
    super.parseFields(headers);
    
    String temp = (String)headers.get("DST");
    try
    {
      if (temp != null) {
        this.destination = Address.parse(temp);
      }
      temp = (String)headers.get("SRC");
      if (temp != null) {
        this.source = Address.parse(temp);
      }
    }
    catch (ParseFailureException e)
    {
      throw new PrefixedMessageException(e.getErrorCode());
    }
    temp = (String)headers.get("DstAPPID");
    if (temp != null)
    {
      // A value such as APPID=abcdefghijkl is reduced to the part after the first '='. A value
      // that starts with '=' is kept whole, because indexOf returns 0 and the test needs more than
      // 0.
      if (temp.indexOf("=") > 0) {
        temp = temp.substring(temp.indexOf("=") + 1);
      }
      // The length is checked after stripping, so the id itself must be exactly 12 characters; any
      // other length is status 406.
      if (temp.length() != 12) {
        throw new PrefixedMessageException(StatusCode._406);
      }
      this.dstAppId = temp;
    }
    if ((temp = (String)headers.get("MSGID")) != null) {
      this.msgId = temp;
    }
    temp = (String)headers.get("TRANSMOD");
    if (temp != null) {
      try
      {
        this.transMode = Integer.parseInt(temp);
      }
      catch (Exception e)
      {
        throw new PrefixedMessageException(StatusCode._401);
      }
    } else {
      // notifications must state their transfer mode explicitly
      if (getType() == MessageType.NOTI) {
        throw new PrefixedMessageException(StatusCode._401);
      }
      // Other message types default to mode 1 when the header is absent.
      this.transMode = 1;
    }
    // Values such as 2 or -1 parse as integers but are refused here, so transMode is 0 or 1 once
    // parsing succeeds.
    if ((this.transMode != 1) && (this.transMode != 0)) {
      throw new PrefixedMessageException(StatusCode._401);
    }
    // NeedACK is ignored in mode 0, so needAck keeps its previous value, which is false on a new
    // object.
    if (this.transMode == 1)
    {
      if ((temp = (String)headers.get("NeedACK")) != null) {
        this.needAck = parseYesNo(temp);
      }
    }
    // Content-Length and Content-Encoding are both mandatory; a missing or non-numeric value gives
    // status 401.
    temp = (String)headers.get("Content-Length");
    if (temp == null) {
      throw new PrefixedMessageException(StatusCode._401);
    }
    try
    {
      this.contentLength = Integer.parseInt(temp);
    }
    catch (Exception e)
    {
      throw new PrefixedMessageException(StatusCode._401);
    }
    temp = (String)headers.get("Content-Encoding");
    if (temp == null) {
      throw new PrefixedMessageException(StatusCode._401);
    }
    try
    {
      // valueOf is case-sensitive, so only the exact strings gzip and identity are accepted.
      this.encoding = ContentEncoding.valueOf(temp);
    }
    catch (Exception e)
    {
      throw new PrefixedMessageException(StatusCode._401);
    }
  }
  
  public final void setNeedAck(boolean needAck)
  {
    this.needAck = needAck;
  }
  
  public final void setContent(byte[] content)
  {
    this.content = content;
  }
  
  public final void setTransMode(int transMode)
  {
    this.transMode = transMode;
  }
  
  public final void setDestination(Address destination)
  {
    this.destination = destination;
  }
  
  public byte[] toBytes()
    throws ParseFailureException
  {
    validate();
    StringBuilder buffer = createHeader();
    
    appendHeader(buffer, "MSEQ", getSeqString());
    // validate has already thrown if the destination is null, so toString is only reached on a set
    // address.
    appendHeader(buffer, "DST", this.destination.toString());
    if (this.source != null) {
      appendHeader(buffer, "SRC", this.source.toString());
    }
    appendHeader(buffer, "DstAPPID", this.dstAppId);
    if (this.msgId != null) {
      appendHeader(buffer, "MSGID", this.msgId);
    }
    appendHeader(buffer, "TRANSMOD", this.transMode);
    if (this.transMode == 1) {
      appendHeader(buffer, "NeedACK", this.needAck ? "YES" : "NO");
    }
    // Subclass headers go after the common ones and before Content-Length.
    appendFields(buffer);
    if (this.content != null)
    {
      // The header always reflects the body actually attached, replacing any length set earlier;
      // with no body it is written as 0.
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
    // Only a non-empty body is copied, so for an empty or absent body the result ends at the blank
    // line after the headers.
    if (this.contentLength > 0)
    {
      // header block, then the body, then a trailing CRLF
      byte[] newContent = new byte[b.length + this.contentLength + 2];
      System.arraycopy(b, 0, newContent, 0, b.length);
      // The CRLF goes into the last two slots, and the body copy fills the bytes between the
      // header block and them. For example, a 100-byte header block and a 5-byte body give 107
      // bytes, with the body at 100 to 104 and CR, LF at 105 and 106.
      newContent[(newContent.length - 2)] = 13;
      newContent[(newContent.length - 1)] = 10;
      System.arraycopy(this.content, 0, newContent, b.length, this
        .contentLength);
      b = newContent;
    }
    return b;
  }
  
  public void validate()
    throws ParseFailureException
  {
    // A sequence number of 0 counts as unset, so a sequence must be assigned before serialising.
    if ((this.destination == null) || (this.source == null) || (this.dstAppId == null) || (getSequence() == 0) || (this.transMode == -1) || (this.encoding == null)) {
      throw new ParseFailureException(StatusCode._401);
    }
  }
  
  public final void setContentLength(int contentLength)
  {
    this.contentLength = contentLength;
  }
  
  public final void setDstAppId(String dstAppId)
  {
    this.dstAppId = dstAppId;
  }
  
  public final void setMsgId(String msgId)
  {
    this.msgId = msgId;
  }
  
  public final RegisterResponse getResponse()
  {
    // Adds this message's id to the response produced by the superclass.
    RegisterResponse response = super.getResponse();
    response.msgId = this.msgId;
    return response;
  }
  
  public final Address getSource()
  {
    return this.source;
  }
  
  public final Address getDestination()
  {
    return this.destination;
  }
  
  public final String getDstAppId()
  {
    return this.dstAppId;
  }
  
  public final String getMsgId()
  {
    return this.msgId;
  }
  
  public final int getTransMode()
  {
    return this.transMode;
  }
  
  public final boolean isNeedAck()
  {
    return this.needAck;
  }
  
  public final int getContentLength()
  {
    return this.contentLength;
  }
  
  public final ContentEncoding getEncoding()
  {
    return this.encoding;
  }
  
  public final byte[] getContent()
  {
    return this.content;
  }
}
