package com.aop.protocol.message;

/**
 * NOTI消息的应答（NRSP）。
 */
public final class NotiResponse extends RoutedMessage implements
		ReplyMessage {

	/**
	 * resultCode must be set before toBytes or getResponse is called.
	 */
	private MessageType type = MessageType.NRSP;

	@Override
	public final MessageType getType() {
		return this.type;
	}

}
