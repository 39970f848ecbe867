/*
 * Marker for messages sent as requests; it adds no methods to Message.
 */
package com.aop.protocol.message;

public abstract interface RequestMessage
  extends Message
{}
