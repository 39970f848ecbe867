/*
 * Base for routed messages with optional SRC and DST. parseFields reads MSEQ, DST and SRC, and
 * toBytes validates and then writes a first line carrying the status plus those fields.
 * getResponse builds a RegisterResponse that carries this message's result and sequence.
 */
package com.aop.protocol.message;

import java.util.Map;

import unnamed.ParseFailureException;

/**
 * 路由处理的消息基类。
 * 
 *
 */
public abstract class RoutedMessage extends AbstractMessage implements
		RequestMessage {

	protected Address src;
	protected Address dst;
	protected StatusCode resultCode = StatusCode._200;

	public final void setResult(StatusCode code) {
		this.resultCode = code;
	}

	@Override
	public final void parseFields(Map fields) throws ParseFailureException {
		// Unlike AbstractMessage.parseFields, MSEQ is optional here and its hex form is not
		// checked before setSeqFromString.
		String text = (String) fields.get("MSEQ");
		if (text != null) this.setSeqFromString(text);
		text = (String) fields.get("DST");
		// Address.parse returns null for text without '=' or with an empty value, which leaves the
		// address unset.
		if (text != null) this.dst = Address.parse(text);
		text = (String) fields.get("SRC");
		if (text != null) this.src = Address.parse(text);
	}

	/**
	 * 将消息编码为字节串。
	 * <p>
	 * 在发送消息时调用该方法
	 * @return
	 * @throws ParseFailureException
	 */
	@Override
	public final byte[] toBytes() throws ParseFailureException {
		validate();
		StringBuilder b = createHeader();
		// validate allows dst or src to be null as long as some other field is set, so a missing one
		// is left out.
		if (dst != null) appendHeader(b, "DST", dst.toString());
		if (src != null) appendHeader(b, "SRC", src.toString());
		appendHeader(b, "MSEQ", getSeqString());

		b.append("\r\n");

		return b.toString().getBytes();
	}

	/**
	 * Example: an IRSP with the default version and result gives 'IRSP AOP/1.0 200 OK'.
	 */
	@Override
	protected final StringBuilder createHeader() {
		// TYPE AOP/1.0 200 OK\r\n
		StringBuilder b = new StringBuilder(20).append(getType().toString())
				.append(" ").append(version)
				.append(" ").append(resultCode.getCode()).append(" ")
				.append(resultCode.getMessage()).append("\r\n");
		return b;
	}

	@Override
	public final void validate() throws ParseFailureException {
		//仅当所有字段都为空时失败
		if (this.src == null && this.dst == null && this.getSequence() == 0) {
			throw new ParseFailureException(StatusCode._401);
		}
	}

	@Override
	public final RegisterResponse getResponse() {
		RegisterResponse res = new RegisterResponse();
		// Reply types map back to the request they answer, so an NRSP yields a RegisterResponse
		// whose first line starts with 'NOTIRSP'.
		if (getType() == MessageType.IRSP)
			res.setMessageType(MessageType.INFO);
		else if (getType() == MessageType.PRSP)
			res.setMessageType(MessageType.POST);
		else if (getType() == MessageType.NRSP)
			res.setMessageType(MessageType.NOTI);
		else
			res.setMessageType(getType());

		res.setResult(resultCode);
		res.setSequence(getSequence());
		return res;
	}
}
