/*
 * Response message: its first line names the answered request type plus 'RSP', then the version
 * and the status code and text. MSEQ follows, and the optional reply fields are added only for
 * 200. parseFields fills those fields from a received map, and toBytes writes them back, skipping
 * unset ones. getType always reports RSP, while messageType names the request being answered; it
 * is set by the request's getResponse or by setMessageType and must be set before toBytes.
 */
package com.aop.protocol.message;

import java.util.Map;

import unnamed.ParseFailureException;
import unnamed.PrefixedMessageException;

/**
 * 应答消息（RSP）。
 * <p>
 * 消息头首行由请求消息类型、"RSP"、AOP版本、应答结果代码和结果描述组成，各部分以空格隔开，
 * 行尾通过“\r\n”标识（字节码：0x0D0A）。仅当结果代码为200时才输出其余字段。
 *
 */
public final class RegisterResponse extends AbstractMessage implements ReplyMessage {


	/** 默认类型为RSP */
	private MessageType defaultType = MessageType.RSP;
	/**
	 * Required by createHeader; if it is left null, toBytes fails with NullPointerException.
	 */
	private MessageType messageType;
	private StatusCode resultCode = StatusCode._200;
	private String extraMessage;

	@Override
	public final MessageType getType() {
		return defaultType;
	}

	@Override
	public final void setResult(StatusCode code) {
		this.resultCode = code;
	}

	public final StatusCode getResultCode() {
		return resultCode;
	}

	public final void setMessageType(MessageType type) {
		this.messageType = type;
	}

	/**
	 * 返回所应答的请求消息类型。
	 */
	public final MessageType getMessageType() {
		return messageType;
	}

	/**
	 * Package-visible reply fields, filled by parseFields and written only when the result is 200.
	 */
	String token;
	String verUrl;
	String aoi;
	String number;
	String msgId;
	String pass;
	int heartbeat;
	/**
	 * -1 means not present: toBytes skips Status while it stays -1.
	 */
	int status = -1;
	private String spInfo;
	private String aogAddr;

	public final String getToken() {
		return token;
	}

	/**
	 * @return the verUrl
	 */
	public final String getVerUrl() {
		return verUrl;
	}

	/**
	 * @return the aoi
	 */
	public final String getAoi() {
		return aoi;
	}

	/**
	 * @return the number
	 */
	public final String getNumber() {
		return number;
	}

	/**
	 * @return the msgId
	 */
	public final String getMsgId() {
		return msgId;
	}

	/**
	 * @return the status
	 */
	public final int getStatus() {
		return status;
	}

	/**
	 * @return the pass
	 */
	public final String getPass() {
		return pass;
	}

	/**
	 * @return the heartbeat
	 */
	public final int getHeartbeat() {
		return heartbeat;
	}

	
	/**
	 * 解析消息中各个字段
	 * @throws PrefixedMessageException 
	 * 
	 */
	@Override
	public final void parseFields(Map fields) throws PrefixedMessageException, ParseFailureException {
		// The shared MSEQ parsing runs first and throws 401 when MSEQ is absent or is not up to 8
		// hex characters.
		super.parseFields(fields);
		String text = (String) fields.get("TOKEN");
		if (text != null)
			this.token = text;
		text = (String) fields.get("VERURL");
		if (text != null)
			this.verUrl = text;
		text = (String) fields.get("AOI");
		if (text != null)
			this.aoi = text;
		text = (String) fields.get("MSGID");
		if (text != null)
			this.msgId = text;
		// The key is 'Status' in mixed case, unlike the other upper-case keys. Status and HB use
		// Integer.parseInt, so non-digits throw NumberFormatException.
		text = (String) fields.get("Status");
		if (text != null)
			this.status = Integer.parseInt(text);
		text = (String) fields.get("NUMBER");
		if (text != null)
			this.number = text;
		text = (String) fields.get("PASS");
		if (text != null)
			this.pass = text;
		text = (String) fields.get("HB");
		if (text != null)
			this.heartbeat = Integer.parseInt(text);
		text = (String) fields.get("SPINFO");
		if (text != null)
			this.spInfo = text;
		text = (String) fields.get("AOGADDR");
		if (text != null)
			this.aogAddr = text;
	}

	/**
	 * 将消息编码为字节串。
	 * <p>
	 * 在发送消息时调用该方法
	 */
	@Override
	public final byte[] toBytes() {
		StringBuilder b = createHeader();
		appendHeader(b, "MSEQ", this.getSeqString());
		// Compared by identity, which works because enum constants are singletons. Any other code,
		// including a 2xx such as _202, drops every field but MSEQ.
		if (this.resultCode == StatusCode._200) {// 成功状态
			if (token != null)
				appendHeader(b, "TOKEN", token);
			if (verUrl != null)
				appendHeader(b, "VERURL", verUrl);
			if (aoi != null)
				appendHeader(b, "AOI", aoi);
			if (msgId != null)
				appendHeader(b, "MSGID", msgId);
			if (status != -1)
				appendHeader(b, "Status", status);
			if (number != null)
				appendHeader(b, "NUMBER", number);
			if (pass != null)
				appendHeader(b, "PASS", pass);
			// HB is written only when positive, so zero and negative beats are omitted.
			if (heartbeat > 0)
				appendHeader(b, "HB", heartbeat);
			if (spInfo != null)
				appendHeader(b, "SPINFO", spInfo);
			if (aogAddr != null)
				appendHeader(b, "AOGADDR", aogAddr);
		}
		b.append("\r\n");

		return b.toString().getBytes();
	}

	/**
	 * 应答消息无需验证。
	 */
	@Override
	public final void validate() {
	}

	/**
	 * @param protocolVersion the protocolVersion to set
	 */
	public final void setProtocolVersion(String protocolVersion) {
		this.version = protocolVersion;
	}

	/**
	 * @param extraMessage the extraMessage to set
	 */
	public final void setExtraMessage(String extraMessage) {
		this.extraMessage = extraMessage;
	}

	/**
	 * Example: messageType REG with the default version and _200 gives 'REGRSP AOP/1.0 200 OK'.
	 */
	@Override
	protected final StringBuilder createHeader() {
		// 如：REGRSP AOP/1.0 200 OK\r\n
		StringBuilder b = new StringBuilder(20).append(messageType.toString())
				.append("RSP").append(" ").append(version)
				.append(" ").append(resultCode.getCode()).append(" ")
				.append(resultCode.getMessage()).append("\r\n");
		return b;
	}

	@Override
	public final RegisterResponse getResponse() {
		// A response has no response of its own, so asking for one throws.
		throw new IllegalStateException();
	}

}
