/*
 * STAT message: parseFields reads the mandatory MSEQ and then SRC, DST, WAKEUP, SrcSP and MSGID.
 * toBytes validates and writes them back, with SrcSP re-prefixed by 'SPID=' and WAKEUP as YES or
 * NO. validate demands SRC, DST, SrcSP and a nonzero sequence, and restricts which address kinds
 * are allowed.
 */
package com.aop.protocol.message;

import java.util.Map;

import unnamed.ParseFailureException;
import unnamed.PrefixedMessageException;

/**
 * 状态消息（STAT）。
 * <p>
 * 字段：
 * 
 * <pre><code>
 * ---------------------------------------------------------------
 * <b>Headers.Keys:</b>
 * 
 * DST - 目的地址。
 * SRC - 始发地址，必须为APPID类型。
 * WAKEUP - YES或NO。
 * SrcSP - 编码格式：SPID=服务提供商的ID号
 * MSGID - 消息ID号。
 * 
 * </code></pre>
 */
public final class StatusMessage extends AbstractMessage {

	private MessageType type = MessageType.STAT;
	/**
	 * DST - 目的地址
	 */
	Address dst;
	/** SRC - 始发地址 */
	Address src;

	/**SrcSP字段中的SPID号*/
	String spId;
	
	/**
	 * WAKEUP字段
	 */
	boolean wakeup;

	/**
	 * 终端应用状态消息
	 * 
	 */
	public StatusMessage() {
	}

	/**
	 * 消息类型标识。
	 * 
	 * @see com.aop.protocol.message.MessageType
	 */
	@Override
	public final MessageType getType() {
		return this.type;
	}

	/**
	 * 解析消息中各个字段
	 * @see #toBytes()
	 * 
	 */
	@Override
	public final void parseFields(Map fields) throws PrefixedMessageException,
			ParseFailureException {
		super.parseFields(fields);
		// Address errors, such as 406 for a non-numeric APPID, are rethrown as
		// PrefixedMessageException with the same code.
		try {
			String text = (String) fields.get("SRC");
			if (text != null)
				this.src = Address.parse(text);
			text = (String) fields.get("DST");
			if (text != null)
				this.dst = Address.parse(text);
			text = (String) fields.get("WAKEUP");
			// YES matches in any case but NO only in upper case; anything else throws 401.
			if (text != null)
				this.wakeup = parseYesNo(text);
		}
		catch (ParseFailureException e) {
			throw new PrefixedMessageException(e.getErrorCode());
		}
		String text = (String) fields.get("SrcSP");//SPID=12344
		if (text != null) {
			// Example: 'SPID=12344' keeps '12344', and a value without '=' is kept whole. 'X=1'
			// throws 401. 'SPID=a=b' keeps 'b' because lastIndexOf finds the last '='.
			if (text.indexOf("=") > 0) {
				if (!text.startsWith("SPID="))
					throw new PrefixedMessageException(StatusCode._401);
				text = text.substring(text.lastIndexOf("=") + 1);
			}
			this.spId = text;
		}
		text = (String) fields.get("MSGID");
		if (text != null)
			this.msgId = text;
	}

	String msgId;

	/**
	 * 将消息编码为字节串。
	 * @return 返回字节表示的二进制正文。
	 * @throws ParseFailureException 验证消息对象错误，包括src和dst为null
	 */
	@Override
	public final byte[] toBytes() throws ParseFailureException {
		validate();
		StringBuilder b = createHeader();
		appendHeader(b, "SRC", src.toString());
		appendHeader(b, "SrcSP", "SPID="+spId);
		appendHeader(b, "DST", dst.toString());
		appendHeader(b, "MSEQ", getSeqString());
		if (msgId != null)
			appendHeader(b, "MSGID", msgId);
		appendHeader(b, "WAKEUP", this.wakeup ? "YES" : "NO");

		b.append("\r\n");

		return b.toString().getBytes();
	}

	/**
	 * 验证消息对象必须字段。
	 * @throws ParseFailureException 验证消息对象错误，包括src和dst为null
	 * 等字段，或地址类型不符.
	 */
	@Override
	public final void validate() throws ParseFailureException {
		// All four are needed because toBytes dereferences src and dst and writes spId
		// unconditionally.
		if ((src == null)||(this.getSequence()==0)||(spId==null)||(dst==null))
			throw new ParseFailureException(StatusCode._401);

		// Example: a DST of type Number with a SRC of type APPID passes. A DST of LID or APPID, or
		// any SRC other than APPID, gives 405.
		if ((dst.getType() == AddressType.LID || dst
				.getType() == AddressType.APPID)
				|| (src.getType() != AddressType.APPID)) {
			throw new ParseFailureException(StatusCode._405);
		}
	}
}
