/*
 * Adds the NOTI headers to a data message: the sending service provider id and name, a task id for
 * batch or group targets, caching with an expiry time, a timing value and push settings.
 * parseFields runs the shared DataMessage parsing first, so transMode is already known when the
 * mode-1 headers are read. DataMessage.toBytes calls appendFields to emit these headers. validate
 * adds the rule that the source must be an APPID address and the destination must not be.
 */
package com.aop.protocol.message;

import java.io.Serializable;
import java.util.Map;

import unnamed.ParseFailureException;
import unnamed.PrefixedMessageException;

public final class NotificationMessage
  extends DataMessage
  implements Serializable
{
  private MessageType type = MessageType.NOTI;
  private String spName;
  protected boolean needCache;
  private String spId;
  /**
   * -1 means no expiry; ExpireTime is written only when caching is on and this value is positive.
   */
  protected long expireTime = -1L;
  private String taskId;
  /**
   * -1 means unset, in which case no Timing header is sent.
   */
  protected int timing = -1;
  /**
   * 0 means unset; only non-zero values are written.
   */
  private int pushType;
  private String pushProperty;
  
  public final MessageType getType()
  {
    return this.type;
  }
  
  public final void appendFields(StringBuilder buffer)
  {
    // Written with an SPID= prefix, which parseFields strips at the first '=', so the id
    // round-trips.
    appendHeader(buffer, "SrcSP", "SPID=" + this.spId);
    if (this.spName != null) {
      appendHeader(buffer, "SPName", "SPName=" + this.spName);
    }
    // TaskId is sent only for Batch or Group destinations, even when a task id is set.
    if ((this.taskId != null) && ((this.destination.getType() == AddressType.Batch) || (this.destination.getType() == AddressType.Group))) {
      appendHeader(buffer, "TaskId", "TASKID=" + this.taskId);
    }
    // The caching and timing headers belong to mode 1 only, which matches how parseFields reads
    // them.
    if (this.transMode == 1)
    {
      appendHeader(buffer, "NeedCache", this.needCache ? "YES" : "NO");
      if ((this.needCache) && (this.expireTime > 0L)) {
        appendHeader(buffer, "ExpireTime", String.valueOf(this.expireTime));
      }
      if (this.timing != -1) {
        appendHeader(buffer, "Timing", this.timing);
      }
    }
    if (this.pushType != 0) {
      appendHeader(buffer, "PushType", this.pushType);
    }
    if (this.pushProperty != null) {
      appendHeader(buffer, "PushProperty", this.pushProperty);
    }
  }
  
  public final void parseFields(Map headers)
    throws PrefixedMessageException, ParseFailureException
  {
    super.parseFields(headers);
    
    String temp = (String)headers.get("SrcSP");
    if (temp != null) {
      // A value like SPID=123 keeps what follows the first '='; a bare value is kept whole.
      if (temp.indexOf("=") > 0) {
        this.spId = temp.substring(temp.indexOf("=") + 1);
      } else {
        this.spId = temp;
      }
    }
    temp = (String)headers.get("SPName");
    if (temp != null) {
      if (temp.indexOf("=") > 0) {
        this.spName = temp.substring(temp.indexOf("=") + 1);
      } else {
        this.spName = temp;
      }
    }
    // In mode 1, both NeedACK and NeedCache are mandatory. The acknowledgement value was already
    // parsed by the superclass, so only its presence is checked here.
    if (this.transMode == 1)
    {
      temp = (String)headers.get("NeedACK");
      if (temp == null) {
        throw new PrefixedMessageException(StatusCode._401);
      }
      temp = (String)headers.get("NeedCache");
      if (temp == null) {
        throw new PrefixedMessageException(StatusCode._401);
      }
      this.needCache = parseYesNo(temp);
      
      temp = (String)headers.get("ExpireTime");
      if (temp != null) {
        // A non-numeric ExpireTime, Timing or PushType is not caught here, so the
        // NumberFormatException reaches the caller.
        this.expireTime = Long.parseLong(temp);
      }
    }
    temp = (String)headers.get("TaskId");
    if (temp != null) {
      if (temp.indexOf("=") > 0) {
        this.taskId = temp.substring(temp.indexOf("=") + 1);
      } else {
        this.taskId = temp;
      }
    }
    temp = (String)headers.get("Timing");
    if (temp != null) {
      this.timing = Integer.parseInt(temp);
    }
    temp = (String)headers.get("PushType");
    if (temp != null) {
      this.pushType = Integer.parseInt(temp);
    }
    temp = (String)headers.get("PushProperty");
    if (temp != null) {
      this.pushProperty = temp;
    }
  }
  
  public final void validate()
    throws ParseFailureException
  {
    super.validate();
    if (this.spId == null) {
      throw new ParseFailureException(StatusCode._401);
    }
    // The shared checks ran first, so destination and source are non-null here. An APPID
    // destination, a non-APPID source or a mode outside 0..1 is status 405.
    if ((this.destination.getType() == AddressType.APPID) || (this.source.getType() != AddressType.APPID) || (this.transMode < 0) || (this.transMode > 1)) {
      throw new ParseFailureException(StatusCode._405);
    }
  }
  
  public final Object clone()
  {
    // Copies field by field into a new instance; the content array and the address objects are
    // shared with this message, not duplicated.
    NotificationMessage obj = new NotificationMessage();
    obj.setContent(getContent());
    obj.setEncoding(getEncoding());
    obj.setContentLength(getContentLength());
    obj.setDestination(getDestination());
    obj.setDstAppId(getDstAppId());
    obj.expireTime = this.expireTime;
    obj.setSequence(getSequence());
    obj.setMsgId(getMsgId());
    obj.setNeedAck(isNeedAck());
    obj.setSource(getSource());
    obj.needCache = this.needCache;
    obj.spName = this.spName;
    obj.spId = this.spId;
    obj.taskId = this.taskId;
    obj.timing = this.timing;
    obj.setTransMode(getTransMode());
    obj.pushType = this.pushType;
    obj.pushProperty = this.pushProperty;
    return obj;
  }
  
  public final String getSpId()
  {
    return this.spId;
  }
  
  public final String getSpName()
  {
    return this.spName;
  }
  
  public final int getTiming()
  {
    return this.timing;
  }
  
  public final int getPushType()
  {
    return this.pushType;
  }
  
  public final String getPushProperty()
  {
    return this.pushProperty;
  }
}
