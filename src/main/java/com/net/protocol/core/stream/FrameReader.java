/*
 * Buffers incoming bytes, cuts complete binary frames out of them, and turns a frame into the
 * bytes of a text message. Callers feed raw bytes, then call readMessage, which reads the type
 * byte at index 3 and chains findFrameEnd, findHeaderEnd and findPayloadEnd. Each helper returns
 * the offset just past its block, or -1 when more bytes are needed, and throws on a bad tag or
 * length. decode is static and does not touch the buffer: it reads the frame's sequence number,
 * then either fills a Message object and serializes it, or copies out and optionally decrypts the
 * payload and has buildFrame write a start line and headers ahead of it.
 */
package com.net.protocol.core.stream;

import com.aop.protocol.message.Address;
import com.aop.protocol.message.AddressType;
import com.aop.protocol.message.ActMessage;
import com.aop.protocol.message.ByeMessage;
import com.aop.protocol.message.Message;
import com.aop.protocol.message.MessageType;
import com.aop.protocol.message.RegisterResponse;
import com.aop.protocol.message.StatusCode;
import com.cmcc.aoe.logging.AoeLog;

import unnamed.AoeException;
import unnamed.AoeUtil;
import unnamed.ParseFailureException;
import unnamed.SystemUtil;

public final class FrameReader {

    /**
     * Holds all bytes passed to feed. Only readMessage reads it, through count and byteAt, and
     * takes a finished frame out through consume.
     */
    ByteBuffer buffer = new ByteBuffer();

    /**
     * signLength plus versionLength is 4, the offset just past the type byte at index 3. Every
     * offset below is counted from there.
     */
    private static int signLength = 3;

    private static int versionLength = 1;

    /**
     * In a type 1 frame, the four bytes after the type byte: a 0x01 tag, a request byte of 0 or 1,
     * and a two-byte big-endian ID length.
     */
    private static int idLength = 4;

    /**
     * Size of the prefix of a length-prefixed block: one tag byte, then a two-byte big-endian
     * length of the block's text.
     */
    private static int headerLength = 3;

    /**
     * Sequence block: a 0x02 tag followed by a four-byte big-endian sequence number.
     */
    private static int trailerLength = 5;

    /**
     * Payload prefix: a 0x04 tag followed by a two-byte big-endian payload length.
     */
    private static int bodyPrefixLength = 3;

    /**
     * Skips a length-prefixed block that starts at base and returns the offset just past its text,
     * or -1 if the buffer is still short. The tag byte at base is not checked here.
     */
    private int findFrameEnd(int base) {
        int end = -1;
        base = base + headerLength;
        if (buffer.count >= base) {
            // Length is taken from the two bytes after the tag. For example, bytes 0x00 0x0A at
            // base+1 and base+2 give 10, so end is base+3+10.
            int length = (buffer.byteAt(base - 2) & 0xFF) << 8 | (buffer.byteAt(base - 1) & 0xFF) << 0;


            if (buffer.count >= base + length) {
                end = base + length;
            }
        }
        return end;
    }

   
    /**
     * Only for type 1 frames: reads the ID length from bytes 6–7 and turns bytes 8 through
     * 8+length-1 into a String using the default charset. Any other type gives null.
     */
    private static String extractText(byte[] data, int messageType) {
        String text = null;

        if (messageType == 1) {
            int offset = signLength + versionLength + idLength;
            int length = (data[offset - 2] & 0xFF) << 8 | (data[offset - 1] & 0xFF) << 0;
            byte[] id = new byte[length];
            for (int i = 0; i < length; i++) {
                id[i] = data[offset + i];
            }
            text = new String(id);
        }

        return text;
    }

    // Converts a binary frame into its textual message form.
    public static byte[] decode(byte[] data, byte[] key) throws ParseFailureException {
        // Expects a whole frame as returned by readMessage; the type byte is at index 3.
        byte messageType = data[3];

        int base = 0;

        // Type 1: after the 8-byte prefix and the ID of length L, the sequence block ends at
        // 8+L+5, so the sequence is read from the four bytes that follow its 0x02 tag.
        if (messageType == 1) {
            base = signLength + versionLength + idLength;

            int nextBase = base + ((data[base - 2] & 0xFF) << 8 | (data[base - 1] & 0xFF) << 0);
            
            base = nextBase + trailerLength;

        } else if (messageType == 3 ||
                messageType == 5 ||
                messageType == 7 ||
                messageType == 9 ||
                messageType == 11 ||
                messageType == 13) {

            // Odd types other than 1 put the sequence block right after the type byte, so it ends
            // at 9 and the sequence occupies bytes 5–8.
            base = signLength + versionLength + trailerLength;

        } else if (messageType == 2 ||
                messageType == 4 ||
                messageType == 6 ||
                messageType == 8 ||
                messageType == 10 ||
                messageType == 12 ||
                messageType == 14) {

            // Even types start with a result block at offset 4. Its text of length L ends at 7+L,
            // so the sequence block ends at 12+L.
            base = signLength + versionLength + headerLength;

            int nextBase = base + ((data[base - 2] & 0xFF) << 8 | (data[base - 1] & 0xFF) << 0);

            base = nextBase + trailerLength;
        }


        // -1 also marks a type outside 1–14, where base stays 0.
        int sequence = -1;

        if (base != 0) {
            sequence = (((data[base-4] & 0xFF) << 24 |
                         (data[base-3] & 0xFF) << 16 |
                         (data[base-2] & 0xFF) << 8 |
                         (data[base-1] & 0xFF) << 0));

        }

        // An unknown type is rejected here with _401. A sequence whose four bytes are all 0xFF
        // also reads as -1 and is rejected the same way.
        if (sequence == -1) {
            throw new ParseFailureException(StatusCode._401);
        }

        byte[] text = null;

        // Types 3, 4, 6, 8, 9, 10, 12 and 14 carry no payload for this branch. Each is built as a
        // Message object, and its result code comes from the frame's result block. Types 1, 2, 5,
        // 7, 11 and 13 go to the else branch, which copies their payload.
        if (messageType != 1 &&
            messageType != 2 &&
            messageType != 5 &&
            messageType != 7 &&
            messageType != 11 &&
            messageType != 13) {
                    Message parsedMessage = null;

                    if (messageType == 3) {
                parsedMessage = new ActMessage();
            } else if (messageType == 4) {
                parsedMessage = new RegisterResponse();
                ((RegisterResponse) parsedMessage).setMessageType(MessageType.ACT);
                ((RegisterResponse) parsedMessage).setResult(parseResultCode(data, messageType));
            }else if (messageType == 6) {
                parsedMessage = new RegisterResponse();
                ((RegisterResponse) parsedMessage).setMessageType(MessageType.NOTI);
                ((RegisterResponse) parsedMessage).setResult(parseResultCode(data, messageType));
            } else if (messageType == 8) {
                parsedMessage = new RegisterResponse();
                ((RegisterResponse) parsedMessage).setMessageType(MessageType.POST);
                ((RegisterResponse) parsedMessage).setResult(parseResultCode(data, messageType));
            } else if (messageType == 9) {
                parsedMessage = new ByeMessage();
            } else if (messageType == 10) {
                parsedMessage = new RegisterResponse();
                ((RegisterResponse) parsedMessage).setMessageType(MessageType.BYE);
                ((RegisterResponse) parsedMessage).setResult(parseResultCode(data, messageType));
            } else if (messageType == 12) {
                parsedMessage = new RegisterResponse();
                ((RegisterResponse) parsedMessage).setMessageType(MessageType.PSTA);
                ((RegisterResponse) parsedMessage).setResult(parseResultCode(data, messageType));
            } else if (messageType == 14) {
                parsedMessage = new RegisterResponse();
                ((RegisterResponse) parsedMessage).setMessageType(MessageType.LOG);
                ((RegisterResponse) parsedMessage).setResult(parseResultCode(data, messageType));
            }

                    parsedMessage.setSequence(sequence);
            // Every type that reaches this branch is given an object above, so parsedMessage is
            // set before this call.
            text = parsedMessage.toBytes();

        } else {

            int startPos;
            int contentLength;

            // For type 1 with ID length L, the payload tag sits at 13+L. The length is read from
            // 14+L and 15+L, and the body starts at 16+L.
            if (messageType == 1) {
                base = (signLength + versionLength + idLength);
                int nextBase = base + ((data[base - 2] & 0xFF) << 8 | (data[base - 1] & 0xFF) << 0);
                base = nextBase + trailerLength;
                startPos = base + bodyPrefixLength;
                contentLength = (data[startPos-2] & 0xFF) << 8 | (data[startPos-1] & 0xFF) << 0;

            } else if (messageType == 2 ||
                    messageType == 6 ||
                    messageType == 8) {
                base = (signLength + versionLength + headerLength);
                int nextBase = base + ((data[base - 2] & 0xFF) << 8 | (data[base - 1] & 0xFF) << 0);
                base = nextBase + trailerLength;
                startPos = base + bodyPrefixLength;
                contentLength = (data[startPos-2] & 0xFF) << 8 | (data[startPos-1] & 0xFF) << 0;
            } else if (messageType == 5 ||
                    messageType == 7 ||
                    messageType == 11 ||
                    messageType == 13) {
                // Odd types: the payload tag is at 9, its length at bytes 10–11, and the body
                // starts at 12.
                base = (signLength + versionLength + trailerLength);
                startPos = base + bodyPrefixLength;
                contentLength = (data[startPos-2] & 0xFF) << 8 | (data[startPos-1] & 0xFF) << 0;
            } else {
                contentLength = 0;
                startPos = 0;
            }

            byte[] content = null;

            // A zero length gives an empty array, which buildFrame replaces with a bare CRLF.
            if (contentLength > 0) {
                content = new byte[contentLength];
                System.arraycopy(data, startPos, content, 0, contentLength);
            } else {
                content = new byte[0];
            }

            text = buildFrame(data, content, key, messageType, sequence);
        }
        return text;
    }

    /**
     * Writes a text start line and headers chosen by messageType, adds an MSEQ header, and appends
     * the payload bytes unchanged after the header text. It throws _195 when decryption fails.
     */
    private static byte[] buildFrame(byte[] data,
                                     byte[] content,
                                     byte[] key,
                                     int messageType,
                                     int sequence) throws ParseFailureException {
        // Decryption runs only when there is a payload and a key. With a null key the payload is
        // passed through as received.
        if (content.length > 0) {
            if (key != null) {
                byte[] afterDecrypt = null;
                try {
                    // Any exception from AoeUtil.desDecrypt, whether from a bad key or bad
                    // padding, is turned into ParseFailureException _195. The plain text is
                    // written to the debug log.
                    afterDecrypt = AoeUtil.desDecrypt(content, key);
                    content = afterDecrypt;
                    String logText = "DecryptBinaryToText: \n" + new String(afterDecrypt);
                    AoeLog.debug("FrameReader", logText);
                } catch (Exception e) {
                    throw new ParseFailureException(StatusCode._195);
                }
            }
        } else {
            content = "\r\n".getBytes();
        }


        StringBuilder sb = new StringBuilder();


        if (messageType == 1) {
            SystemUtil.appendRequestLine(sb, MessageType.REG);
            // Byte 5 is the request byte that readMessage limited to 0 or 1.
            byte requestType = data[5];
            SystemUtil.appendStringHeader(sb, "ID", "LID=" + extractText(data, messageType));
            
            // The value is inverted: a request byte of 0 gives TYPE=1, and any other value gives
            // TYPE=0.
            SystemUtil.appendStringHeader(sb, "TYPE", requestType == 0 ? "TYPE=1" : "TYPE=0");
        } else if (messageType == 2) {
            SystemUtil.appendResponseLine(sb, MessageType.REG, parseResultCode(data, messageType));
        } else if (messageType == 5) {
            SystemUtil.appendRequestLine(sb, MessageType.NOTI);
            SystemUtil.appendStringHeader(sb, "TRANSMOD", "0");
            // Counts only the bytes after the first blank line of the payload. The placeholder
            // CRLF for an empty payload has no blank line, so it counts as 2.
            SystemUtil.appendIntHeader(sb, "Content-Length", bodyLength(content));
            SystemUtil.appendStringHeader(sb, "DST", new Address(AddressType.LID, "defaultDst").toString());
        } else if (messageType == 7) {
            SystemUtil.appendRequestLine(sb, MessageType.POST);
            SystemUtil.appendIntHeader(sb, "Content-Length", bodyLength(content));

        } else if (messageType == 11) {
            SystemUtil.appendRequestLine(sb, MessageType.PSTA);

        } else if (messageType == 13) {
            SystemUtil.appendRequestLine(sb, MessageType.LOG);
        } else if (messageType == 6) {
            SystemUtil.appendResponseLine(sb,MessageType.NOTI,parseResultCode(data, messageType));


        } else if (messageType == 8) {
            SystemUtil.appendResponseLine(sb,MessageType.POST,parseResultCode(data, messageType));

        }

        // The sequence is written as hex and passed through padLeftZeros. For example, sequence
        // 255 becomes "ff" before padding.
        SystemUtil.appendStringHeader(sb, "MSEQ", SystemUtil.padLeftZeros(Integer.toHexString(sequence)));

        // The header text is encoded with the default charset and joined ahead of the payload
        // bytes.
        byte[] text = sb.toString().getBytes();
        byte[] textRes = new byte[text.length + content.length];
        System.arraycopy(text, 0, textRes, 0, text.length);
        System.arraycopy(content, 0, textRes, text.length, content.length);

        return textRes;
    }

    /**
     * Checks the sequence block that starts at base. The 0x02 tag is tested only once all five
     * bytes are buffered; until then the method returns -1.
     */
    private int findHeaderEnd(int base) throws ParseFailureException {
        int end = -1;

        if (buffer.count >= base + trailerLength) {
            byte field1 = buffer.byteAt(base);
            if (field1 != 0x02) {
                throw new ParseFailureException(StatusCode._405);
            }
            end = base + trailerLength;
            int seq =
                    (buffer.byteAt(base - 4) & 0xFF) << 24 |
                    (buffer.byteAt(base - 3) & 0xFF) << 16 |
                    (buffer.byteAt(base - 2) & 0xFF) << 8 |
                    (buffer.byteAt(base - 1) & 0xFF) << 0;
        }

        return end;
    }

    // Length of the body that follows the first blank line.
    private static int bodyLength(byte[] raw) {
        // point stays 0 when no blank line is found, so the whole array is counted. For example,
        // "A: b\r\n\r\nhello" matches at index 4, so point is 8 and the result is 13-8=5.
        int point = 0;
        int len = raw.length;
        for (int i = 0; i < len; i++) {
            // A bare LF LF pair is accepted as a blank line as well as CRLF CRLF, whichever is
            // found first.
            if (raw[i] == '\n' && i+1 <= len-1 && raw[i+1] == '\n') {
                point = i + 2;
                break;
            }

            if (raw[i] == '\r' && i+3 <= len-1 && raw[i+1] == '\n' && raw[i+2]== '\r' && raw[i+3]== '\n') {
                point = i + 4;
                break;
            }
        }
        return raw.length - point;
    }

    /**
     * Only even types have a result block. Its length is in bytes 5–6 and its text starts at byte
     * 7. A zero length, or any other type, gives null.
     */
    private static StatusCode parseResultCode(byte[] data, int messageType) {
        int base = 0;
        int length = 0;

        if (messageType == 2 ||
            messageType == 4 ||
            messageType == 6 ||
            messageType == 8 ||
            messageType == 10 ||
            messageType == 12 ||
            messageType == 14) {
            base = signLength + versionLength;
                base += headerLength;
            length = (data[base - 2] & 0xFF) << 8 | (data[base - 1] & 0xFF) << 0;
        }

        StatusCode code = null;

        if (length != 0) {
            byte[] codeAry = new byte[length];
            for (int j = 0; j < length; j++) {
                codeAry[j] = data[base + j];
            }

            // Only the text before the first space is parsed, so "200 OK" gives 200. A first token
            // that is not a number makes Integer.parseInt throw NumberFormatException.
            int statusCode = Integer.parseInt(new String(codeAry).split(" ")[0]);

            code = StatusCode.fromCode(statusCode);
        }

        return code;
    }

    /**
     * Checks the payload prefix at offset and returns the offset just past the body, or -1 while
     * the buffer is short. The tag and the length are checked as soon as the three prefix bytes
     * are present, even if the body is still incomplete.
     */
    private int findPayloadEnd(int offset) throws ParseFailureException {
        int end = -1;
        offset = offset + bodyPrefixLength;

        if (buffer.count >= offset) {
            byte contentType = buffer.byteAt(offset - 3);
            
            if (contentType != 0x04) {
                throw new ParseFailureException(StatusCode._405);
            }

            int length = (buffer.byteAt(offset - 2) & 0xFF) << 8 | (buffer.byteAt(offset - 1) & 0xFF) << 0;
            // A masked two-byte value is never negative, so this in effect caps a payload at 4096
            // bytes.
            if (length < 0 || length > 4096) {
                throw new ParseFailureException(StatusCode._402);
            }

            if (buffer.count >= offset + length) {
                end = offset + length;
            }
        }

        return end;
    }

    /**
     * Adds bytes to the end of the buffer. Frames are read from the front only by readMessage.
     */
    public final void feed(byte[] data) {
        buffer.append(data);
    }

    // Returns the next complete frame from the buffer, or null if more data is needed.
    public final byte[] readMessage() throws AoeException {
        byte[] data = null;

        int base = 0;
        int end = -1;
        // With fewer than 4 bytes buffered, nothing is checked and null is returned.
        base = signLength + versionLength;

        if (buffer.count >= base) {
            byte messageType = buffer.byteAt(base - 1);


            if (messageType == 1) {
                // Type 1 layout: a 0x01 tag at 4, a request byte of 0 or 1 at 5, the ID length at
                // 6–7, the ID, then a sequence block and a payload block.
                base = base + idLength;

                if (buffer.count >= base) {
                    byte field1 = buffer.byteAt(base - 4);
                    if (field1 != 0x01) {
                        throw new ParseFailureException(StatusCode._405);
                    }
                    byte field2 = buffer.byteAt(base - 3);
                    if (field2 != 0x01 && field2 != 0x00) {
                        throw new ParseFailureException(StatusCode._405);
                    }
                    int contentLength = (buffer.byteAt(base - 2) & 0xFF) << 8 | (buffer.byteAt(base - 1) & 0xFF) << 0;
                    // IDs longer than 100 bytes are rejected with _402 before the rest of the
                    // frame arrives.
                    if (contentLength < 0 || contentLength > 100) {
                        throw new ParseFailureException(StatusCode._402);
                    }
                    if (buffer.count >= base + contentLength) {
                        end = base + contentLength;
                    } else {
                        end = -1;
                    }
                } else {
                    end = -1;
                }

                if (end != -1) {
                    end = findHeaderEnd(end);
                    if (end != -1) {
                        end = findPayloadEnd(end);
                    }
                }

            } else if (messageType == 2) {
                // Type 2: a result block, a sequence block, then a payload.
                end = findFrameEnd(base);
                if (end != -1) {
                    end = findHeaderEnd(end);
                    if (end != -1) {
                        end = findPayloadEnd(end);
                    }
                }
            } else if (messageType == 3 || messageType == 9) {
                // Types 3 and 9 consist of the sequence block only, so a complete frame is 9
                // bytes.
                end = findHeaderEnd(base);
            } else if (messageType == 4 ||
                    messageType == 6 ||
                    messageType == 8 ||
                    messageType == 10 ||
                    messageType == 12) {
                // These response types have a result block and a sequence block, with no payload.
                end = findFrameEnd(base);
                if (end != -1) {
                    end = findHeaderEnd(end);
                }
            }else if (messageType == 5 ||
                    messageType == 7 ||
                    messageType == 11 ||
                    messageType == 13) {
                // Types 5, 7, 11 and 13 have a sequence block, then a payload.
                end = findHeaderEnd(base);
                if (end != -1) {
                    end = findPayloadEnd(end);
                }        
            } else if (messageType == 14) {
                end = findFrameEnd(base);
                if (end != -1) {
                    end = findHeaderEnd(end);
                }
            } else {
                // Type bytes 0x63 and 0x64 raise AoeException. Every other unlisted type raises
                // ParseFailureException _405.
                if (messageType == 0x63 || messageType == 0x64) {
                    throw new AoeException("message is UNKNOWN");
                }
                throw new ParseFailureException(StatusCode._405);
            }

            // Bytes are handed to consume only once a complete frame is known. An incomplete frame
            // leaves the buffer as it was, so a later call can retry after more feed calls.
            if (end != -1) {
                data = buffer.consume(end);
            }

        }

        return data;
    }

}
