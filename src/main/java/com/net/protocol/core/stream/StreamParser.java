package com.net.protocol.core.stream;

import com.aop.protocol.message.DataMessage;
import com.aop.protocol.message.LogMessage;
import com.aop.protocol.message.Message;
import com.aop.protocol.message.MessageType;

import unnamed.PrefixedMessageException;
import unnamed.ParseFailureException;

/**
 * Incremental parser. Call feed with incoming bytes, then call readMessage until it returns null.
 * A body that has not fully arrived is waited for across calls.
 */
public final class StreamParser extends Reader {

    ByteBuffer  buffer = null;
    
    static byte LF = 10;
    static byte CR = 13;

    private Message wantMessage = null;

  public StreamParser() {

    this.buffer = new ByteBuffer();
  }
  
  /**
   * Compacts the given array in place, then returns a trimmed copy. For example, 'a',CR,LF,'b'
   * becomes 'a',LF,'b'. A lone CR is kept.
   */
  public static byte[] unescapeCrLf (byte[] contentbytes) {
    
    byte result [] = null;

    int i = 0, j = 0;
    int max = contentbytes.length;

    // collapse every CR LF into a single LF
    while (i < max) {

      if (contentbytes [i] == CR && ((i+1) <= (max-1)) && contentbytes [i + 1] == LF) {
        
        contentbytes [j] = contentbytes [i + 1];
        i = i + 1;
      }
      else
        contentbytes [j] = contentbytes [i];

      i++;
      j++;
    }

    result = new byte [j];
    System.arraycopy (contentbytes, 0, result, 0, j);

    return result;
  }

  public Message readMessage ()
    throws PrefixedMessageException,
           ParseFailureException {

    Message result = null;

    if (this.wantMessage == null) {

      // restart a few bytes before the end of the previous scan,
      // a separator may have been split between two feeds
      int scan, crlf = 0;
      int max = buffer.count;
      
      // Backing up 3 bytes, one less than the CR LF CR LF length, catches a separator split across
      // feeds.
      if (buffer.scanOffset < 3)
          scan = 0;
      else scan = buffer.scanOffset - 3;

      // detection of LF LF or CR LF CR LF
      while (true) {

        // nothing found
        if (scan >= max) {

          scan = -1;
          break;
        }
  
        // found LF LF
        if (buffer.data [scan] == LF && ((scan + 1) <= (max - 1)) && 
            buffer.data [scan + 1] == LF) {
           
          crlf = 0;
          scan += 2;
          break;
        }
        // found CR LF CR LF
        else if (buffer.data [scan] == CR && 
            ((scan + 3) <= (max - 1)) && buffer.data [scan + 1] == LF && 
            buffer.data [scan + 2] == CR && buffer.data [scan + 3] == LF) {
  
          crlf = 1;
          scan += 4;
          break;
        }
        scan++;
      }

      // separator found
      if (scan > 0) {
  
        byte contentbytes [] = buffer.consume (scan);
        
        // The scanned bytes are gone, so the next search starts at the buffer front.
        buffer.scanOffset = 0;

        if (crlf != 0)
          contentbytes = unescapeCrLf (contentbytes);
        // call to parser
        result = MessageParser.parse (contentbytes);
      }
      // separator not found
      else {
        
        // remember where scanning stopped
        if (buffer.toArray ().length > 0)
          buffer.scanOffset = buffer.toArray ().length - 1;
      }
    }
    // the header was parsed before, but its content was still missing
    else {

      // The header was consumed earlier; only its body is awaited now.
      result = this.wantMessage;
      this.wantMessage = null;
    }
    
    if (result != null) {
    
      boolean ispost;
    
      if ((ispost = ((result.getType () == MessageType.POST) ||
                     (result.getType () == MessageType.NOTI))) ||
        (result.getType () == MessageType.LOG)) {

        int contentLength = 0;
        if (ispost) contentLength = ((DataMessage) result).getContentLength ();
        else contentLength = ((LogMessage) result).getContentLength ();

        // With a length of 0 or less, no body is read and no trailing newline is dropped.
        if (contentLength > 0) {

          // content missing, wait for more data
          if (buffer.count < contentLength) {
            
            // The parsed header is held so the next call skips the separator search.
            this.wantMessage = result;
            return null;
          }
          // got content
          else {

            byte [] content = buffer.consume (contentLength);

            if (ispost) ((DataMessage) result).setContent (content);
            else ((LogMessage) result).setContent (content);
          }

          if (buffer.count > 0) 
            if (buffer.data [0] == LF)
              // consume \n after the content
              buffer.consume (1);
            
          // Both checks can fire, so a LF followed by CR LF drops all three bytes.
          if (buffer.count >= 2) 
          if (buffer.data [0] == CR && buffer.data [1] == LF)
            // consume \r\n after the content
            buffer.consume (2);
        }
      }
      // On a validation failure the consumed bytes are not restored; the error is rethrown with
      // its code.
      try { result.validate (); }
      catch (ParseFailureException e) {

        e.printStackTrace ();
        throw new PrefixedMessageException (e.getErrorCode ());
      }
    }

    return result;
  }
    
  /**
   * Only buffers the bytes; parsing happens in readMessage.
   */
  public void feed (byte[] data) {
    
    this.buffer.append(data);
  }
}
