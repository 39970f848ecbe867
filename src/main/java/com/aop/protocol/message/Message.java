/*
 * Defines the contract each protocol message follows: a type, a sequence number and a session id,
 * parsing from a header map, validation, serialisation to bytes and the response built for it. The
 * message classes here call validate at the start of toBytes.
 */
package com.aop.protocol.message;

import java.util.Map;

import unnamed.PrefixedMessageException;
import unnamed.ParseFailureException;

public abstract interface Message
{
  public abstract MessageType getType();
  
  public abstract void setSequence(int seq);
  
  public abstract void parseFields(Map fields)
    throws PrefixedMessageException, ParseFailureException;
  
  public abstract int getSequence();
  
  public abstract void setSessionId(String id);
  
  public abstract String getSessionId();
  
  public abstract byte[] toBytes()
    throws ParseFailureException;
  
  public abstract void validate()
    throws ParseFailureException;
  
  public abstract RegisterResponse getResponse();
}
