/*
 * Serialises a Message into bytes in this order: address bytes, one type byte, then tagged fields
 * chosen by type. Tag 2 holds the 4-byte sequence, tag 3 a two-byte-length status text, and tag 4
 * a two-byte-length content block. getTypeCodes maps MessageType ordinals to fixed codes once, so
 * the switch does not depend on enum declaration order.
 */
package com.net.protocol.core.stream;

import com.aop.protocol.message.AccountType;
import com.aop.protocol.message.Message;
import com.aop.protocol.message.MessageType;
import com.aop.protocol.message.RegisterMessage;
import com.aop.protocol.message.RegisterResponse;
import com.aop.protocol.message.StatusCode;

import java.io.ByteArrayOutputStream;

public final class PacketEncoder {

  /**
   * messagecontent is written only for REG, the REG response, NOTI, POST, PSTA and LOG. lid is
   * used only for REG.
   */
  public static byte[] encode (Message message,
                               byte [] messagecontent,
                               byte [] lid) {

    ByteArrayOutputStream output;
    byte [] result = null;

    int messageType = 0;
    output = new ByteArrayOutputStream (128);

    writeAddressField (output, message);

    // Example: an RSP maps to code 10, whose wire type then comes from the type of the message it
    // answers.
    switch (getTypeCodes()[message.getType ().ordinal ()]) {

      case 1:  // REG

        messageType = 1;
        break;
        
      case 2: // ACT
        
        messageType = 3;
        break;
        
      case 7:  // INFO
        
        messageType = 17;
        break;
        
      case 10: // RSP
        
        // Most responses take the request's wire type plus one, e.g. REG 1 to 2, INFO 17 to 18.
        // The cast means any RSP must be a RegisterResponse.
        switch (getTypeCodes()[((RegisterResponse) message).getMessageType ().ordinal ()]) {
  
          case 1:  // REG
  
            messageType = 2;
            break;
            
          case 2: // ACT
         
            messageType = 4;
            break;
            
          case 4: // NOTI
            
            messageType = 6;
            break;
            
          case 5:  // POST
            
            messageType = 8;
            break;
          
          case 7:  // INFO
            
            messageType = 18;
            break;
  
          case 8:  // BYE
            
            messageType = 10;
            break;
  
          case 9:  // PSTA
            
            messageType = 12;
            break;
            
          case 11: // ACK
            
            messageType = 16;
            break;
            
          case 13: // LOG
            
            messageType = 14;
            break;
            
          case 14: // QSP
            
            messageType = 20;
            break;

          case 19: // RSP to UNKNOWN

            messageType = 100;
            break;

          // Answered types with no case here, such as STAT, get 99.
          default:

            messageType = 99;
            break;
        }
        break;
        
      case 4: // NOTI
        
        messageType = 5;
        break;
        
      case 5: // POST
        
        messageType = 7;
        break;
        
      case 8: // BYE

        messageType = 9;
        break;

      case 9: // PSTA

        messageType = 11;
        break;
        
      case 11: // ACK

        messageType = 15;
        break;

      case 13: // LOG

        messageType = 13;
        break;
        
      case 14: // QSP
        
        messageType = 19;
        break;
        
      case 19: // UNKNOWN
        
        messageType = 99;
        break;
        
      // STAT gets 99, the same as default, and so does any type left unmapped (code 0).
      case 6:  // STAT
        
        messageType = 99;
        break;

      default:
        
        messageType = 99;
        break;
    }
        
        // Wire types 15 to 20 (ACK, INFO, QSP and their responses) match no branch below and get
        // only the address and this byte.
        output.write ((byte) messageType);
          
        if (messageType == 1) {     // REG
          
          // REG layout: 1, then 0 for Mobile else 1, two-byte lid length, lid, id field, then the
          // content block.
          AccountType identityType = ((RegisterMessage) message).getIdentityType ();
          output.write (1);
          if (identityType == AccountType.Mobile) {

            output.write (0);
          }
          else output.write (1);
          
          writeRaw (output, toBytes (lid.length, 2));
          writeRaw (output, lid);
          
          writeIdField (output, message);
          
          writeBlock (output, messagecontent);
        }
        else if (messageType == 2) {  // response to REG
          
          // writeInfoText casts to RegisterResponse, so every message reaching a branch that calls
          // it must be one.
          writeInfoText (output, message);

          writeIdField (output, message);

          // content is sent only on success
          if (((RegisterResponse) message).getResultCode() == StatusCode._200) {
            
            writeBlock (output, messagecontent);
          }
          else writeBlock (output, new byte[]{});
        }
        else if (messageType == 3 || messageType == 9) { // ACT, BYE

          // ACT and BYE carry only the sequence.
          writeIdField (output, message);
        }
        else if (messageType == 4 || messageType == 10 ||  // response to ACT, BYE
                 messageType == 12 || messageType == 14) { // response to PSTA, LOG

          writeInfoText (output, message);

          writeIdField (output, message);
        }
        else if (messageType == 6 || messageType == 8) { // response to NOTI, POST

          writeInfoText (output, message);
          writeIdField (output, message);
        }
        else if (messageType == 5 || messageType == 7 || 
                 messageType == 11 || messageType == 13) { // NOTI, POST, PSTA, LOG
          
          // These requests carry the sequence and then the body.
          writeIdField(output, message);

          writeBlock(output, messagecontent);
        }
        else if (messageType == 99 || messageType == 100) { // other messages and responses
            
          writeInfoText(output, message);

          writeIdField(output, message);
        }

    result = output.toByteArray ();
    return result;
  }
  
  private static void writeAddressField (ByteArrayOutputStream output, 
                                         Message message) {

    String ipPort = "";
    String [] addressFields = null;

    // one byte for each dotted part after the slash
    ipPort = message.getSessionId ();
    ipPort = ipPort.substring (ipPort.indexOf ("/") + 1);
    addressFields = ipPort.split ("\\.");

    for (int i = 0; i < addressFields.length; i++)
      output.write ((byte) Integer.parseInt (addressFields [i].trim ()));
    
    // pad two parts to three bytes
    if (addressFields.length == 2) 
      output.write (0);
  }

  /**
   * Big-endian, keeping only the low len bytes: 300 with len 2 gives 0x01, 0x2C, and values above
   * 65535 lose their high bytes.
   */
  private static byte[] toBytes (int i, int len)
  {
    byte[] result = new byte[len];
    
    for (int j = 0; j < len; j++) 
    {
      result[j] = (byte)(i >>> ((len - j - 1) * 8));
    }
    return result;
  }

  private static void writeBlock (ByteArrayOutputStream output, byte [] content) {
    
    // Null writes nothing, not even the tag; an empty array writes tag 4 and a zero length.
    if (content != null) {
      
      // content type
      output.write (4);
      // content length, 2 bytes
      writeRaw (output, toBytes (content.length, 2));
      // content itself
      writeRaw (output, content);
    }
  }
  
  private static void writeInfoText (ByteArrayOutputStream output, Message message) {
    
    output.write (3);
    // Text is the status code, a space and its message, encoded with the platform default charset.
    String responseText = ((RegisterResponse) message).getResultCode ().getCode () + " " + 
                          ((RegisterResponse) message).getResultCode ().getMessage ();
    byte [] rst = responseText.getBytes ();
    writeRaw (output, toBytes (rst.length, 2));
    writeRaw (output, rst);
  }
  
  private static void writeRaw (ByteArrayOutputStream output, byte [] content) {
    
    // write the bytes as they are
    output.write (content, 0, content.length);
  }
  
  private static void writeIdField (ByteArrayOutputStream output, Message message) {
    
    output.write (2);

    // 4 bytes, big-endian
    writeRaw (output, toBytes (message.getSequence (), 4));
  }
  
  /**
   * Builds the table on first use and caches it; a type left out stays 0 and reaches the encode
   * default. Each catch lets the table be built even if a constant named here is absent at run
   * time.
   */
  static private int[] getTypeCodes ()
  {
      int[] codes = typeCodes;
      if (codes == null)
      {
          codes = new int[MessageType.values().length];

          try
          {
              codes[MessageType.ACK.ordinal()] = 11;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.ACT.ordinal()] = 2;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.BYE.ordinal()] = 8;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.INFO.ordinal()] = 7;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.IRSP.ordinal()] = 16;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.LOG.ordinal()] = 13;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.NOTI.ordinal()] = 4;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.NRSP.ordinal()] = 18;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.PASS.ordinal()] = 12;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.POST.ordinal()] = 5;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.PRSP.ordinal()] = 17;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.PSTA.ordinal()] = 9;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.QAOG.ordinal()] = 15;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.QNUM.ordinal()] = 3;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.QSP.ordinal()] = 14;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.REG.ordinal()] = 1;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.RSP.ordinal()] = 10;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.STAT.ordinal()] = 6;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          try
          {
              codes[MessageType.UNKNOWN.ordinal()] = 19;
          }
          catch (NoSuchFieldError ex)
          {
          }
          
          typeCodes = codes;
      }

      return codes;
  }

  static private int[] typeCodes = null;
}
