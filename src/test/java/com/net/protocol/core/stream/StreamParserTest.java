/*
 * Checks the AOP text protocol in both directions. Messages built in code are turned into bytes
 * and read back by StreamParser, and hand-written wire text must either parse or be rejected with
 * a given status code. read feeds one string and takes one message. rejected expects the parse to
 * throw AoeException and returns its code, and the test fails if the text is accepted. The cases
 * cover REG with its response, a NOTI split across three feeds, start-line and header checks, PRSP
 * output, and NOTI and REG validation.
 */
package com.net.protocol.core.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.aop.protocol.message.AccountType;
import com.aop.protocol.message.Message;
import com.aop.protocol.message.MessageType;
import com.aop.protocol.message.NotificationMessage;
import com.aop.protocol.message.PostResponse;
import com.aop.protocol.message.RegisterMessage;
import com.aop.protocol.message.RegisterResponse;
import com.aop.protocol.message.StatusCode;
import com.c.a.a.b.trace.DeviceInfo;
import com.c.a.a.b.trace.MsgFactory;

import org.junit.Test;

import unnamed.AoeException;

/** The AOP text protocol as the push connections read it (StreamParser) and write it (the messages' own builders). */
public class StreamParserTest {

    /**
     * A well-formed NOTI with a 5-byte body that matches Content-Length; the validation tests
     * break one header at a time with replace.
     */
    private static final String NOTI = "NOTI AOP/1.0\r\nMSEQ: 0000001A\r\nDST: LID=tok-9\r\nSRC: APPID=42\r\n"
            + "DstAPPID: 123456789012\r\nSrcSP: SPID=7\r\nMSGID: m-1\r\nTRANSMOD: 0\r\nPushType: 2\r\n"
            + "PushProperty: abc\r\nContent-Length: 5\r\nContent-Encoding: identity\r\n\r\nhello\r\n";

    private static Message read(String text) throws AoeException {
        StreamParser parser = new StreamParser();
        parser.feed(text.getBytes());
        // Returns null while the bytes fed so far hold no whole message.
        return parser.readMessage();
    }

    private static StatusCode rejected(String text) {
        try {
            read(text);
        } catch (AoeException e) {
            return e.getErrorCode();
        }
        // Reached only when nothing was thrown; fail throws, so the return below only satisfies
        // the compiler.
        fail("accepted: " + text);
        return null;
    }

    @Test
    public void regIsReadByTheServerAndItsResponseGivesTheToken() throws Exception {
        RegisterMessage reg = MsgFactory.newCardMessage("tok-1", "460001234567890",
                DeviceInfo.parse("AOIP=0.9.0;OS=15;DEV=robo;SCREEN=480*320;"));
        reg.setAccepted("+123456789012");

        // Round trip: the REG's own bytes are parsed back, and each field is compared with what
        // was set.
        RegisterMessage got = (RegisterMessage) read(new String(reg.toBytes()));
        assertEquals(reg.getSequence(), got.getSequence());
        assertEquals(AccountType.Mobile, got.getIdentityType());
        assertEquals("460001234567890", got.getImsi());
        assertEquals("+123456789012", got.getAccepted());
        assertEquals(reg.getUserAgent(), got.getUserAgent());
        // The parsed user agent keeps OS and DEV, so it differs from one parsed without them.
        assertNotEquals(DeviceInfo.parse("AOIP=0.9.0;SCREEN=480*320;"), got.getUserAgent());

        // Reuses the request's sequence text, so the response's sequence equals the REG's.
        RegisterResponse rsp = (RegisterResponse) read("REGRSP AOP/1.0 200 OK\r\nMSEQ: " + reg.getSeqString()
                + "\r\nTOKEN: (123456789012,tok-9)\r\nHB: 300\r\n\r\n");
        // A REGRSP reports MessageType.REG, the type of the request it answers.
        assertEquals(MessageType.REG, rsp.getMessageType());
        assertEquals(StatusCode._200, rsp.getResultCode());
        assertEquals(reg.getSequence(), rsp.getSequence());
        assertEquals("(123456789012,tok-9)", rsp.getToken());
        assertEquals(300, rsp.getHeartbeat());
    }

    @Test
    public void notiArrivingInPiecesIsReadWholeAndAckedWithItsMsgId() throws Exception {
        int bodyAt = NOTI.indexOf("hello");
        StreamParser parser = new StreamParser();
        // The first piece ends after the last header line but before the blank line, so the header
        // block is not complete yet.
        parser.feed(NOTI.substring(0, bodyAt - 2).getBytes());
        assertNull(parser.readMessage());
        // The second piece adds the blank line and 2 of the 5 body bytes ("he"), which is still
        // short of Content-Length.
        parser.feed(NOTI.substring(bodyAt - 2, bodyAt + 2).getBytes());
        assertNull(parser.readMessage());
        // The rest of the body arrives together with a whole ACTRSP whose lines end in bare LF,
        // and the parser accepts those too.
        parser.feed((NOTI.substring(bodyAt + 2) + "ACTRSP AOP/1.0 200 OK\nMSEQ: 2\n\n").getBytes());

        NotificationMessage noti = (NotificationMessage) parser.readMessage();
        assertEquals("hello", new String(noti.getContent()));
        assertEquals("123456789012", noti.getDstAppId());
        assertEquals("7", noti.getSpId());
        assertEquals(2, noti.getPushType());
        assertEquals("abc", noti.getPushProperty());
        // The reply echoes the NOTI's MSEQ text and MSGID, with status 200 OK.
        assertEquals("NOTIRSP AOP/1.0 200 OK\r\nMSEQ: 0000001A\r\nMSGID: m-1\r\n\r\n", new String(noti.getResponse().toBytes()));

        // An ACTRSP is read as a RegisterResponse whose type is ACT.
        RegisterResponse next = (RegisterResponse) parser.readMessage();
        assertEquals(MessageType.ACT, next.getMessageType());
        assertEquals(2, next.getSequence());
        // Both messages have been taken, so nothing is left to read.
        assertNull(parser.readMessage());
    }

    @Test
    public void startLineAndHeaderLinesAreChecked() {
        // A minimal valid ACTRSP; each assertion below alters one piece of it and expects a
        // specific code.
        String ok = "ACTRSP AOP/1.0 200 OK\r\nMSEQ: 00000001\r\n\r\n";
        assertEquals(StatusCode._405, rejected(ok.replace("ACTRSP", "HELLO")));
        assertEquals(StatusCode._401, rejected(ok.replace(" AOP/1.0 200 OK", "")));
        // Another protocol name gets 405, as an unknown method does, while a malformed AOP version
        // gets 403.
        assertEquals(StatusCode._405, rejected(ok.replace("AOP/1.0", "HTTP/1.0")));
        assertEquals(StatusCode._403, rejected(ok.replace("AOP/1.0", "AOP/1.x")));
        assertEquals(StatusCode._401, rejected(ok.replace("200", "2xx")));
        // The header separator must be a colon followed by a space.
        assertEquals(StatusCode._401, rejected(ok.replace("MSEQ: ", "MSEQ:")));
        // Swapping the only MSEQ for another header leaves no MSEQ, which gives 401.
        assertEquals(StatusCode._401, rejected(ok.replace("MSEQ: 00000001\r\n", "HB: 1\r\n")));
        // A ninth digit, or a character outside 0-9 and A-F, makes MSEQ invalid.
        assertEquals(StatusCode._401, rejected(ok.replace("00000001", "100000001")));
        assertEquals(StatusCode._401, rejected(ok.replace("00000001", "0000000G")));
        // A response line needs a result code, and 299 is refused even when a reason phrase
        // follows.
        assertEquals(StatusCode._401, rejected(ok.replace("ACTRSP AOP/1.0 200 OK", "PRSP AOP/1.0")));
        assertEquals(StatusCode._401, rejected(ok.replace("ACTRSP AOP/1.0 200", "PRSP AOP/1.0 299")));
    }

    @Test
    public void aRoutedReplyWithoutResultOrAddressesIsWrittenAsOkAndAnswered() throws Exception {
        PostResponse prsp = new PostResponse();
        prsp.setSequence(1);
        // With only a sequence set, the result defaults to 200 OK and MSEQ is padded to eight
        // digits; the reply is a POSTRSP with the same MSEQ.
        assertEquals("PRSP AOP/1.0 200 OK\r\nMSEQ: 00000001\r\n\r\n", new String(prsp.toBytes()));
        assertEquals("POSTRSP AOP/1.0 200 OK\r\nMSEQ: 00000001\r\n\r\n", new String(prsp.getResponse().toBytes()));
    }

    @Test
    public void notiIsValidated() {
        // DST must be an LID: an APPID destination gives 405, and an unknown key gives 401.
        assertEquals(StatusCode._405, rejected(NOTI.replace("DST: LID=tok-9", "DST: APPID=42")));
        assertEquals(StatusCode._401, rejected(NOTI.replace("DST: LID=tok-9", "DST: FOO=1")));
        // A SRC APPID with a non-digit gives 406.
        assertEquals(StatusCode._406, rejected(NOTI.replace("SRC: APPID=42", "SRC: APPID=4x2")));
        // SrcSP is required.
        assertEquals(StatusCode._401, rejected(NOTI.replace("SrcSP: SPID=7\r\n", "")));
        assertEquals(StatusCode._401, rejected(NOTI.replace("MSEQ: 0000001A", "MSEQ: 0")));
        // A DstAPPID of 5 digits, instead of the 12 used in NOTI, gives 406.
        assertEquals(StatusCode._406, rejected(NOTI.replace("123456789012", "12345")));
        // TRANSMOD is required, and TRANSMOD 1 with NeedACK is refused as well.
        assertEquals(StatusCode._401, rejected(NOTI.replace("TRANSMOD: 0\r\n", "")));
        assertEquals(StatusCode._401, rejected(NOTI.replace("TRANSMOD: 0", "TRANSMOD: 1\r\nNeedACK: YES")));
        // A missing Content-Length, or any encoding other than identity, gives 401.
        assertEquals(StatusCode._401, rejected(NOTI.replace("Content-Length: 5\r\n", "")));
        assertEquals(StatusCode._401, rejected(NOTI.replace("identity", "deflate")));
    }

    @Test
    public void regIsValidated() {
        // A minimal REG carrying an LID, a sequence and TYPE=0.
        String reg = "REG AOP/1.0\r\nID: LID=tok-1\r\nMSEQ: 00000003\r\nTYPE: TYPE=0\r\n\r\n";
        assertEquals(StatusCode._401, rejected(reg.replace("ID: LID=tok-1\r\n", "")));
        // A 101-character LID header gives 402 rather than the 401 of a missing ID.
        assertEquals(StatusCode._402, rejected(reg.replace("ID: LID=tok-1", "LID: " + "x".repeat(101))));
        // TYPE=2 gives 401, while TYPE=0 above is accepted.
        assertEquals(StatusCode._401, rejected(reg.replace("TYPE=0", "TYPE=2")));
    }
}
