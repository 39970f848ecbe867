/*
 * Turns the bytes of a text message into a Message object. parse decodes the bytes into a String;
 * parseText splits it into lines and passes the first non-blank line to parseHeader. parseHeader
 * uses parseCommandType to choose the Message subclass, checks the AOP/ version token, and fills
 * in the result code or session id. The remaining lines are collected as "Key: Value" pairs and
 * handed to the message's parseFields.
 */
package com.net.protocol.core.stream;

import com.aop.protocol.message.AccountMessage;
import com.aop.protocol.message.AckMessage;
import com.aop.protocol.message.ActMessage;
import com.aop.protocol.message.ByeMessage;
import com.aop.protocol.message.IdMessage;
import com.aop.protocol.message.InfoResponse;
import com.aop.protocol.message.LogMessage;
import com.aop.protocol.message.Message;
import com.aop.protocol.message.MessageType;
import com.aop.protocol.message.NotiResponse;
import com.aop.protocol.message.NotificationMessage;
import com.aop.protocol.message.NumberQueryMessage;
import com.aop.protocol.message.PostMessage;
import com.aop.protocol.message.PostResponse;
import com.aop.protocol.message.PresenceMessage;
import com.aop.protocol.message.RegisterMessage;
import com.aop.protocol.message.RegisterResponse;
import com.aop.protocol.message.ReplyMessage;
import com.aop.protocol.message.SpQueryMessage;
import com.aop.protocol.message.StateQueryMessage;
import com.aop.protocol.message.StatusCode;
import com.aop.protocol.message.StatusMessage;

import java.util.HashMap;
import java.util.Map;

import unnamed.ParseFailureException;
import unnamed.PrefixedMessageException;

public final class MessageParser {

    /**
     * Throws _402 on null text or text with fewer than two lines.
     */
    private static Message parseText(String text) throws PrefixedMessageException, ParseFailureException {
        if (text == null) {
            throw new ParseFailureException(StatusCode._402);
        }

        // Java's split drops trailing empty strings, so text with a single non-empty line and
        // trailing newlines still fails the check below.
        String[] split = text.split("\n"); 
        if (split.length <= 1) {
            throw new ParseFailureException(StatusCode._402);
        }

        // Skip leading blank lines; the first non-blank line is the start line.
        int base = 0;
        for (int i = 0; i < split.length; i++) {
            String tsp = split[i];
            base++;
            if (tsp.trim().length() != 0) {
                break;
            }
        }

        // base was incremented once per line up to and including the first non-blank one, so
        // base-1 is that line's index.
        String exFirstLine = split[base - 1];
        Message message = parseHeader(exFirstLine); 
        Map<String, String> headers = new HashMap<String, String>(); 
        // Every non-blank line after the start line must split on ": " into exactly two parts, or
        // _401 is thrown. A value that itself contains ": " is rejected too. If a key repeats, the
        // later value replaces the earlier one.
        for (int i = base; i < split.length; i++) { 
            String line = split[i].trim();
            if (line.length() > 0) {
                String[] kv = line.split(": "); 
                if (kv == null || kv.length != 2) {
                    throw new PrefixedMessageException(StatusCode._401);
                }
                headers.put(kv[0], kv[1].trim());
            }
        }
        message.parseFields(headers);
        return message;
    }

    public static Message parse(byte[] data) throws PrefixedMessageException, ParseFailureException {
        // Uses the platform default charset.
        String string = new String(data); 
        return parseText(string);
    }

    /**
     * Parses a start line of the form "COMMAND AOP/x.y [code [text]]". Tokens are split on single
     * spaces, so runs of spaces yield empty tokens.
     */
    private static Message parseHeader(String text) throws PrefixedMessageException, ParseFailureException {
        String[] line = text.split(" "); 
        if (line.length <= 1) { 
            throw new ParseFailureException(StatusCode._401);
            
        }
        // The command is upper-cased so that "reg" and "REG" match alike.
        line[0] = line[0].toUpperCase();
        MessageType command = parseCommandType(line[0]);
        Message message = null;
        switch (command) { 
        case REG:
            message = new RegisterMessage();

            break;
        case ACT:
            message = new ActMessage();
            break;
        case QNUM:
            message = new NumberQueryMessage();
            break;
        case NOTI:
            message = new NotificationMessage();
            break;
        case POST:
            message = new PostMessage();
            break;
        case STAT:
            message = new StatusMessage();
            break;
        case INFO:
            message = new PresenceMessage();
            break;
        case BYE:
            message = new ByeMessage();
            break;
        case PSTA:
            message = new StateQueryMessage();
            break;
        case RSP:
            message = new RegisterResponse();
            break;
        case ACK:
            message = new AckMessage();
            break;
        case PASS:
            message = new IdMessage();
            break;
        case LOG:
            message = new LogMessage();
            break;
        case QSP:
            message = new SpQueryMessage();
            break;
        case QAOG:
            message = new AccountMessage();
            break;
        case IRSP:
            message = new InfoResponse();
            break;
        case PRSP:
            message = new PostResponse();
            break;
        case NRSP:
            message = new NotiResponse();
            break;
        default:
            throw new ParseFailureException(StatusCode._405);
            
        }

        // The version token must start with "AOP/" and be at least 7 characters long, for example
        // "AOP/1.0".
        if (line[1] == null || !line[1].startsWith("AOP/")) { 
            
            throw new PrefixedMessageException(StatusCode._405);
        }

        if (line[1].length() < 7)  {
            throw new PrefixedMessageException(StatusCode._403);
        }

        String versionNumerical = line[1].substring(4); 

        String regexBigDec = "\\d+"; 

        // Each dot-separated part must be all digits. "AOP/1.0" passes, while "AOP/1.x" fails with
        // _403.
        String[] version = versionNumerical.split("\\.");
        boolean m = true;

        for (String bigVer : version) { 
            m = m && bigVer.matches(regexBigDec);
            if (!m) {
                break;
            }
        }

        if (!m) {
            throw new PrefixedMessageException(StatusCode._403);
        }

        // For example, "REGRSP AOP/1.0 200 OK" maps to RSP. Removing "RSP" leaves REG, the result
        // becomes StatusCode._200 and the extra message is "OK". Only the fourth token is kept as
        // extra text.
        if (message.getType() == MessageType.RSP) { 
            if (line.length < 3) {
                throw new PrefixedMessageException(StatusCode._401);
            }

            // Strip the trailing "RSP" to get the command being answered.
            ((RegisterResponse) message).setMessageType(parseCommandType(line[0].substring(0, line[0].length() - 3))); 
            ((RegisterResponse) message).setProtocolVersion(line[1]);

            try {
                ((RegisterResponse) message).setResult(StatusCode.valueOf("_" + line[2]));
            } catch (IllegalArgumentException e) {
                throw new PrefixedMessageException(StatusCode._401);
            }

            if (line.length > 3) {
                ((RegisterResponse) message).setExtraMessage(line[3]);
            }
        } else if (message instanceof ReplyMessage) { 
            // Replies need a third token that names a StatusCode constant once prefixed with "_".
            // Otherwise _401 is thrown.
            if (line.length < 3) {
                throw new PrefixedMessageException(StatusCode._401);
            }
            try {
                ((ReplyMessage) message).setResult(StatusCode.valueOf("_" + line[2]));
            } catch (IllegalArgumentException e) {
                throw new PrefixedMessageException(StatusCode._401);
            }
        } else { 
            // Other messages take the second token, which is the AOP/ version string checked
            // above, as their session id.
            message.setSessionId(line[1]);
        }

        return message;
    }

    /**
     * Names of up to four characters must match a MessageType constant exactly, or _405 is thrown.
     * Longer names are matched against the full command words listed below.
     */
    private static MessageType parseCommandType(String cmd) throws ParseFailureException {
        MessageType command = null; 

        if (cmd.length() <= 4) {
            try {
                command = MessageType.valueOf(cmd);
            } catch (Exception e) {
                throw new ParseFailureException(StatusCode._405);
                
            }
            return command;
        }

        // Any longer name that ends in RSP maps to RSP. UNKNOWN is accepted here, but parseHeader
        // has no case for it and rejects it with _405.
        if (cmd.endsWith("RSP")) {
            command = MessageType.RSP;
        } else if ("REGISTER".equals(cmd)) {
            command = MessageType.REG;
        } else if ("ACTIVATE".equals(cmd)) {
            command = MessageType.ACT;
        } else if ("QUERYNUM".equals(cmd)) {
            command = MessageType.QNUM;
        } else if ("NOTIFY".equals(cmd)) {
            command = MessageType.NOTI;
        } else if ("STATE".equals(cmd)) {
            command = MessageType.STAT;
        } else if ("INFORM".equals(cmd)) {
            command = MessageType.INFO;
        } else if ("BYE".equals(cmd)) {
            command = MessageType.BYE;
        } else if ("PUSHSTATE".equals(cmd)) {
            command = MessageType.PSTA;

        } else if ("POST".equals(cmd)) {
            command = MessageType.POST;

        } else if ("ACKNOWLEDGEMENT".equals(cmd)) {
            command = MessageType.ACK;
        } else if ("UNKNOWN".equals(cmd)) {
            command = MessageType.UNKNOWN;
        } else { 
            throw new ParseFailureException(StatusCode._405);
        }
        return command;
        
    }
}
