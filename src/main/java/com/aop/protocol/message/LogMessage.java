/*
 * Represents a LOG message with a numeric log type and an optional body. parseFields reads LogType
 * and Content-Length but not the body, which is supplied separately through setContent. toBytes
 * validates, writes the headers, and appends the body followed by CRLF when there is one.
 */
package com.aop.protocol.message;

import java.util.Map;

import unnamed.ParseFailureException;
import unnamed.PrefixedMessageException;

public final class LogMessage
  extends AbstractMessage
{
  private MessageType type = MessageType.LOG;
  /**
   * Defaults to 1, and resetLogType restores that value; validate rejects 0.
   */
  private int logType = 1;
  protected int contentLength;
  protected byte[] content;
  
  public final MessageType getType()
  {
    return this.type;
  }
  
  public final void parseFields(Map headers)
    throws PrefixedMessageException, ParseFailureException
  {
    super.parseFields(headers);
    
    String logType = (String)headers.get("LogType");
    if (logType != null) {
      // A non-numeric LogType or Content-Length is not caught here, so the NumberFormatException
      // reaches the caller instead of a status code.
      this.logType = Integer.parseInt(logType);
    }
    String temp = (String)headers.get("Content-Length");
    if (temp != null) {
      this.contentLength = Integer.parseInt(temp);
    }
  }
  
  public final void resetLogType()
  {
    this.logType = 1;
  }
  
  public final void setContent(byte[] content)
  {
    this.content = content;
  }
  
  public final int getContentLength()
  {
    return this.contentLength;
  }
  
  public final void setContentLength(int contentLength)
  {
    this.contentLength = contentLength;
  }
  
  public final byte[] getContent()
  {
    return this.content;
  }
  
  public final byte[] toBytes()
    throws ParseFailureException
  {
    validate();
    StringBuilder buffer = createHeader();
    

    appendHeader(buffer, "LogType", this.logType);
    appendHeader(buffer, "MSEQ", getSeqString());
    if (this.content != null)
    {
      this.contentLength = this.content.length;
      appendHeader(buffer, "Content-Length", this.contentLength);
    }
    else
    {
      // Without a body, no Content-Length header is written at all, whereas DataMessage writes 0.
      this.contentLength = 0;
    }
    byte[] b = buffer.append("\r\n").toString().getBytes();
    // The layout is header block, body, then CRLF; for example, 60 header bytes and a 10-byte body
    // give 72 bytes.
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
    // A sequence number of 0 counts as unset.
    if ((this.logType == 0) || (getSequence() == 0)) {
      throw new ParseFailureException(StatusCode._401);
    }
  }
}
