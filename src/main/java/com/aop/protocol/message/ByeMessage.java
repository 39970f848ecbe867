/*
 * BYE message: a BYE header line, one MSEQ line, then an empty line.
 */
package com.aop.protocol.message;

import unnamed.ParseFailureException;

/**
 * 发出注销消息，只携带MSEQ字段。
 *
 */
public final class ByeMessage extends AbstractMessage {

	/**
	 * BYE消息
	 * 
	 */
	public ByeMessage() {
		
	}
	private MessageType type = MessageType.BYE;

	@Override
	public final MessageType getType() {
		return this.type;
	}

	/**
	 * 将消息编码为字节串。
	 * <p>
	 * 在发送消息时需要调用该方法。
	 * @return 返回字节表示的二进制正文。
	 * @throws ParseFailureException 序列号为0时。
	 */
	@Override
	public final byte[] toBytes() throws ParseFailureException {
		StringBuilder b = createHeader();
		// A zero sequence is refused with 402 during encoding; validate does no check, so this is
		// the only guard.
		if (this.getSequence() == 0) {
			throw new ParseFailureException(StatusCode._402);
		}
		appendHeader(b, "MSEQ", getSeqString());
		b.append("\r\n");

		return b.toString().getBytes();
	}
	
	@Override
	public final void validate() {
	}
}
