package com.c.a.a.b.trace;

import com.aop.protocol.message.AccountType;
import com.aop.protocol.message.RegisterMessage;

/**
 * 全局的消息工厂。构造消息时将获取序号。
 * @see RegisterMessage
 */
public final class MsgFactory extends SeqCounter {
	
	/**
	 * 生成注册消息。
	 * @param lid {@link java.lang.String}
	 * @param imsi {@link java.lang.String}
	 * @return {@link RegisterMessage}
	 */
	public static RegisterMessage newMessage(String lid, String imsi) {
		// next() is the counter shared by all messages, so each call uses up one sequence number.
		RegisterMessage message = new RegisterMessage(lid, next(), imsi);
		
		return message;
	}

	/**
	 * 生成带设备信息的注册消息，号码为空时身份类型设为NoneNumber。
	 * @param lid {@link java.lang.String}
	 * @param imsi {@link java.lang.String}
	 * @param di {@link DeviceInfo}
	 * @return {@link RegisterMessage}
	 */
	public static RegisterMessage newCardMessage(String lid, String imsi,
			DeviceInfo di) {
		// Only a null imsi sets NoneNumber; an empty string keeps the default identity type.
		RegisterMessage m = new RegisterMessage("LID=" + lid, next(), imsi, di);
		if (imsi == null) {
			m.setIdentityType(AccountType.NoneNumber);
		}
		return m;
	}
}
