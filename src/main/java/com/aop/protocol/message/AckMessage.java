/*
 * ACK message: parseFields reads MSEQ through AbstractMessage and then the optional DST, SRC,
 * RESULT, MSGID and Content-Length fields. toBytes validates first and then writes the fields back
 * in a fixed header order. clone builds a field-by-field copy.
 */
package com.aop.protocol.message;

import java.util.Map;

import unnamed.ParseFailureException;
import unnamed.PrefixedMessageException;

/**
 * ACK消息，携带DST、SRC、RESULT、MSGID与Content-Length字段。
 *
 */
public final class AckMessage extends AbstractMessage implements RequestMessage {

	
	private MessageType type = MessageType.ACK;
	private Address dst;
	private Address src;
	private String msgId;
	private int contentLength;
	private int result;

	@Override
	public final MessageType getType() {
		return type;
	}

	@Override
	public final void parseFields(Map fields) throws PrefixedMessageException, ParseFailureException {
		// MSEQ is mandatory here: a missing value, or one that is longer than 8 characters or not
		// hex, throws 401 before any other field is read. Absent keys leave the field's earlier
		// value.
		super.parseFields(fields);
		String dstStr = (String) fields.get("DST");
		if (dstStr != null)
			dst = Address.parse(dstStr);
		String srcStr = (String) fields.get("SRC");
		if (srcStr != null)
			src = Address.parse(srcStr);
		String resultStr = (String) fields.get("RESULT");
		// RESULT and Content-Length go through Integer.parseInt, so a non-numeric value throws
		// NumberFormatException rather than a status-coded exception.
		if (resultStr != null)
			result = Integer.parseInt(resultStr);
		String msgIdStr = (String) fields.get("MSGID");
		if (msgIdStr != null)
			msgId = msgIdStr;
		String lengthStr = (String) fields.get("Content-Length");
		if (lengthStr != null)
			contentLength = Integer.parseInt(lengthStr);
	}

	/**
	 * 将消息编码为字节串。
	 * @return 返回字节表示的二进制正文。
	 * @throws ParseFailureException 验证消息对象错误，包括src和dst为null
	 */
	@Override
	public final byte[] toBytes() throws ParseFailureException {
		// validate runs first, so the dst.toString() and src.toString() calls below never see
		// null. Content-Length is always written, as 0 when it was never set.
		validate();
		StringBuilder b = createHeader();
		appendHeader(b, "DST", dst.toString());
		appendHeader(b, "SRC", src.toString());
		appendHeader(b, "MSEQ", getSeqString());
		appendHeader(b, "RESULT", result);
		if (msgId != null)
			appendHeader(b, "MSGID", msgId);
		appendHeader(b, "Content-Length", contentLength);
		b.append("\r\n");

		return b.toString().getBytes();
	}


	/**
	 * 验证消息对象包括src和dst有效性。
	 * @throws ParseFailureException 验证消息对象错误，包括src和dst为null
	 */
	@Override
	public final void validate() throws ParseFailureException {
		if ((dst==null)||(src==null))
			throw new ParseFailureException(StatusCode._401);
	}

	@Override
	public final Object clone() {
		AckMessage msg = new AckMessage();
		msg.contentLength = this.contentLength;
		// The Address references are shared with the original, not copied.
		msg.dst = this.dst;
		msg.src = this.src;
		// The copy takes the sequence number (MSEQ); the protocol version
		// string is not copied and stays at its default.
		msg.setSequence(this.getSequence());
		msg.msgId = this.msgId;
		msg.result = this.result;

		return msg;
	}
}
