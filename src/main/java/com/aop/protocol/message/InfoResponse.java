/*
 * IRSP reply; RoutedMessage.getResponse turns this type into an INFO response.
 */
package com.aop.protocol.message;

/**
 * INFO消息的应答（IRSP）。
 */
public final class InfoResponse extends RoutedMessage implements
		ReplyMessage {

	private MessageType type = MessageType.IRSP;

	@Override
	public final MessageType getType() {
		return this.type;
	}
}
