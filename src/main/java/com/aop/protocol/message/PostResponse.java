package com.aop.protocol.message;

/**
 * POST消息的应答（PRSP）。
 */
public final class PostResponse extends RoutedMessage implements
		ReplyMessage {

	/**
	 * getResponse answers this type with a POST response.
	 */
	private MessageType type = MessageType.PRSP;

	@Override
	public final MessageType getType() {
		return this.type;
	}
}
