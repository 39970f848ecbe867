package com.aop.protocol.message;

public enum AccountType {
	/**
	 * Sent as TYPE=0 by RegisterMessage.
	 */
	NoneNumber, //非数字标识
	/**
	 * Sent as TYPE=1, together with IMSI.
	 */
	Mobile //手机号码 IMSI
}
