/*
 * A PSTA message that maps destination ids to yes/no flags. parseFields turns a DST value such as
 * (a,YES),(b,NO) into map entries. toBytes writes the map back as a single DST line in the same
 * form.
 */
package com.aop.protocol.message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.ParseFailureException;
import unnamed.PrefixedMessageException;

public final class StateQueryMessage
  extends AbstractMessage
{
  private MessageType type = MessageType.PSTA;
  Address destination;
  /**
   * Keys are id strings and values are Boolean; toBytes casts each value, and setStatusMap
   * replaces the whole map.
   */
  Map statusMap = new HashMap();
  
  public final MessageType getType()
  {
    return this.type;
  }
  
  public final void setDestination(Address destination)
  {
    this.destination = destination;
  }
  
  public final void parseFields(Map headers)
    throws PrefixedMessageException, ParseFailureException
  {
    super.parseFields(headers);
    
    String temp = (String)headers.get("DST");
    if (temp != null) {
      // list of the form (id,YES),(id,NO)
      for (String entry : temp.split("\\),\\(")) {
        // For example, (a,YES) becomes a,YES and splits into a and YES. An entry without a comma
        // gives status 401, and parts after the second are ignored.
        String[] item = entry.replace("(", "").replace(")", "").split(",");
        if (item.length < 2) {
          throw new PrefixedMessageException(StatusCode._401);
        }
        // A repeated id overwrites its earlier entry.
        this.statusMap.put(item[0], parseYesNo(item[1]));
      }
    }
  }
  
  public final void setStatusMap(Map statusMap)
  {
    this.statusMap = statusMap;
  }
  
  public final byte[] toBytes()
    throws ParseFailureException
  {
    validate();
    StringBuilder buffer = createHeader();
    
    appendHeader(buffer, "MSEQ", getSeqString());
    // An empty map writes no DST line at all.
    if (this.statusMap.size() > 0)
    {
      // The line is built by hand because it joins several entries; their order follows HashMap
      // iteration, not the parsed order.
      buffer.append("DST: ");
      boolean isNotNull = false;
      for (Iterator iterator = this.statusMap.keySet().iterator(); iterator.hasNext();)
      {
        String dstId = (String)iterator.next();
        // Puts a comma before every entry except the first.
        if (!isNotNull) {
          isNotNull = true;
        } else {
          buffer.append(",");
        }
        buffer.append("(").append(dstId).append(",")
          .append(((Boolean)this.statusMap.get(dstId)).booleanValue() ? "YES" : "NO").append(")");
      }
      buffer.append("\r\n");
    }
    return buffer.append("\r\n").toString().getBytes();
  }
  
  public final void validate()
    throws ParseFailureException
  {
    // An empty map passes; only a null map or a zero sequence fails.
    if ((this.statusMap == null) || (getSequence() == 0)) {
      throw new ParseFailureException(StatusCode._401);
    }
  }
  
  public final Map getStatusMap()
  {
    return this.statusMap;
  }
}
