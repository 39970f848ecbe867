package com.aop.protocol.message;

import java.util.Map;

import unnamed.ParseFailureException;
import unnamed.PrefixedMessageException;
import unnamed.MseqCodec;

/**
 * 实现消息共有属性的基类。
 * <p>
 * 每一种请求消息和应答消息都继承该基类，共有属性为协议版本和序列号（MSEQ）。
 * 
 * <p>
 * <b>消息头格式：</b>
 * <pre><code>
 * [MESSAGE] [sp] AOP/1.0
 * </code></pre>
 *
 */
public abstract class AbstractMessage implements Message {

	/** 协议版本 */
	protected String version = "AOP/1.0";
	/** 消息序列号（MSEQ） */
	private int seq = 0;

	/**
	 * 向消息头追加一行 key: value。
	 * @param buffer
	 * @param key
	 * @param value
	 */
	protected static void appendHeader(StringBuilder buffer, String key,
			int value) {
		buffer.append(key).append(": ").append(value).append("\r\n");
	}

	/**
	 * 向消息头追加一行 key: value。
	 * 
	 * @param buffer
	 * @param key 键
	 * @param value 值
	 */
	protected static void appendHeader(StringBuilder buffer, String key,
			String value) {
		buffer.append(key).append(": ").append(value).append("\r\n");
	}

	/**
	 * 解析YES（不区分大小写）或NO（必须大写）。
	 * 
	 * @param s 字符串
	 * @return true if <code>s</code> == "YES", false if <code>s</code> == "NO"
	 * @throws PrefixedMessageException "401"
	 */
	protected static boolean parseYesNo(String s)
			throws PrefixedMessageException {
		// "YES" is matched ignoring case, while "NO" must be uppercase.
		if ("YES".equalsIgnoreCase(s))
			return true;
		else if ("NO".equals(s))
			return false;
		throw new PrefixedMessageException(StatusCode._401);
	}

	/**
	 * 设置消息头序列号（数字）。
	 * 
	 * @param seq 序列号（数字）
	 */
	@Override
	public final void setSequence(int seq) {
		this.seq = seq;
	}

	/**
	 * 设置消息头序列号（字符串）。
	 * 
	 * @param seq 序列号（字符串）
	 */
	public final void setSeqFromString(String seq) {
		this.seq = MseqCodec.encodeMseq(seq);
	}

	/**
	 * 解析消息中各个字段，MSEQ必须为不超过8位的十六进制字符串。
	 * @throws PrefixedMessageException
	 * @throws ParseFailureException 
	 */
	@Override
	public void parseFields(Map fields) throws PrefixedMessageException,
			ParseFailureException {
		String text = (String) fields.get("MSEQ");
		if(text==null){
			throw new PrefixedMessageException(StatusCode._401);
		}
		boolean flg=true;
		// MSEQ must be 1 to 8 hex digits, so at most 32 bits. An empty string passes this check
		// and is left to MseqCodec.
		if(text.length()>8){
			flg=false;
		}else{
		// getBytes uses the default charset; any byte outside 0-9, A-F and a-f rejects the value.
		for(byte lm:text.getBytes()){
		    if ((lm >= '0' && lm <= '9') ||
		        (lm >= 'A' && lm <= 'F') ||
		        (lm >= 'a' && lm <= 'f')){
		    }else{
		    	flg=false;
		    	break;
		    }
		}
		}
		if(flg){
		  this.setSeqFromString(text);
		}else{
			throw new PrefixedMessageException(StatusCode._401);
		}
	}

	/**
	 * 设置协议版本字符串。
	 * 
	 * @see #getSessionId()
	 * @param id
	 */
	@Override
	public final void setSessionId(String id) {
		this.version = id;
	}

	/**
	 * 将消息编码为字节串。
	 * <p>
	 * 在发送消息时调用该方法
	 * @return 返回字节表示的二进制正文。
	 * @throws ParseFailureException if cannot encode this message.
	 */
	@Override
	public byte[] toBytes() throws ParseFailureException {
		validate();
		// Subclasses that write headers override this method and add the trailing blank line
		// themselves.
		return createHeader().toString().getBytes();
	}

	/** 返回序列号（数字）。 */
	@Override
	public final int getSequence() {
		return this.seq;
	}

	/**
	 * 返回序列号。
	 * @see #setSeqFromString(String)
	 * @return a Alphanumeric sequence identifier
	 */
	public final String getSeqString() {
		return MseqCodec.decodeMseq(this.seq);
	}

	/**
	 * 返回协议版本字符串。
	 * @see #setSessionId(String)
	 */
	@Override
	public final String getSessionId() {
		return this.version;
	}

	/**
	 * 构造请求消息头：消息类型与固定的AOP/1.0.
	 * @return StringBuilder with the common start of a normal request.
	 */
	protected StringBuilder createHeader() {
		// The request line always uses a fixed "AOP/1.0", whatever setSessionId has stored.
		StringBuilder b = new StringBuilder(20).append(this.getType().toString()).append(
				" AOP/1.0\r\n");
		return b;
	}

	/**
	 * 获取该消息的响应，沿用请求的类型和序列号。
	 * @return the normal response to this message type.
	 */
	@Override
	public RegisterResponse getResponse() {
		RegisterResponse r = new RegisterResponse();
		r.setMessageType(getType());
		((AbstractMessage) r).seq = this.seq;
		return r;
	}
}
