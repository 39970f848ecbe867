/*
 * Decodes one complete packet held in a single array. It finds the first LF LF or CR LF CR LF
 * separator and parses the header before it with MessageParser. It then attaches a body: NOTI and
 * POST take contentLength bytes, and LOG takes every byte after the separator.
 */
package com.net.protocol.core.stream;

import com.aop.protocol.message.DataMessage;
import com.aop.protocol.message.LogMessage;
import com.aop.protocol.message.Message;
import com.aop.protocol.message.MessageType;
import com.aop.protocol.message.StatusCode;

import unnamed.PrefixedMessageException;
import unnamed.ParseFailureException;

public final class PacketDecoder {
  
  static byte LF = 10;
  static byte CR = 13;

  public static Message decode (byte [] content)
    throws PrefixedMessageException,
           ParseFailureException {

    Message result = null;

    int offset = 0;
    int i = 0, max = content.length;
    int crlf = 0;

    // look for LF LF or CR LF CR LF
    for (i = 0; i < max; i++) {

      if (content [i] == LF && ((i + 1) <= (max - 1)) &&
          content [i + 1] == LF) {
        
        // Example: "A\n\nB" matches at i = 1, so offset is 3.
        offset = i + 2;
        crlf = 0;
        break;
      }
      else if (content [i] == CR && 
               ((i + 3) <= (max - 1)) && content [i + 1] == LF && 
               content [i + 2] == CR && content [i + 3] == LF) {
          
        offset = i + 4;
        crlf = 1;
        break;
      }
    }

    // A found separator always gives offset 2 or more, so 0 means none was found.
    if (offset == 0)
      throw new ParseFailureException (StatusCode._402);
    else {
      
      byte[] leading = new byte [offset];
      System.arraycopy (content, 0, leading, 0, offset);

      if (crlf != 0)
        leading = StreamParser.unescapeCrLf (leading);
      
      result = MessageParser.parse (leading);

      if (result.getType () == MessageType.NOTI ||
          result.getType () == MessageType.POST) {
  
        int contentLength = ((DataMessage) result).getContentLength ();
        // Bytes after the declared length are ignored.
        if (contentLength < 0 || contentLength > max - offset)
          throw new ParseFailureException (StatusCode._402);

        byte [] postcontent = new byte [contentLength];
        System.arraycopy (content, offset, postcontent, 0, postcontent.length);
        ((DataMessage) result).setContent (postcontent);
      }
      else
        if (result.getType () == MessageType.LOG) {
        
          // LOG uses every remaining byte, whatever length its header declares.
          byte [] logcontent = new byte [content.length - offset];
          System.arraycopy (content, offset, logcontent, 0, content.length - offset);
          ((LogMessage) result).setContent (logcontent);
        }
    }

    return result;
  }
}
