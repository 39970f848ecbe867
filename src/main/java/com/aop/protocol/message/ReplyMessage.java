/*
 * A message that can carry a status code as its result.
 */
package com.aop.protocol.message;

public abstract interface ReplyMessage
  extends Message
{
  public abstract void setResult(StatusCode paramStatusCode);
}
