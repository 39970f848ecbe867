package com.aop.protocol.message;

/**
 * ACT消息，只携带MSEQ字段。
 * <pre><code>
 * ---------------------------------------------------------------
 * <b>Example:</b>
 * ACT AOP/1.0
 * MSEQ: fefefe
 * 
 *  
 * </code></pre>
 *
 */
public final class ActMessage extends AbstractMessage {

	public ActMessage() {
	}
	/**
	 * 该消息的类型
	 * @see com.aop.protocol.message.MessageType
	 */
	private MessageType type = MessageType.ACT;
	@Override
	public final MessageType getType() {
		return this.type;
	}

	/**
	 * 将消息编码为字节串。
	 * @return 返回字节表示的二进制正文。
	 */
	@Override
	public final byte[] toBytes() {
		StringBuilder b = createHeader();
		appendHeader(b, "MSEQ", getSeqString());
		// The blank line after the headers ends the message.
		b.append("\r\n");return b.toString().getBytes();
	}


	/**
	 * 该消息无需验证。
	 */
	@Override
	public final void validate() {
	}

}
