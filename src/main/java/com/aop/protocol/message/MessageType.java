/*
 * Message kinds, each with a numeric code; createHeader writes the constant name as the header's
 * first word.
 */
package com.aop.protocol.message;

public enum MessageType {
	REG(1),
	ACT(2),
	QNUM(3),
	NOTI(4),
	POST(5),
	STAT(6),
	INFO(7),
	BYE(8),
	PSTA(9),
	RSP(10),
	ACK(11),
	PASS(12),
	LOG(13),
	QSP(14),
	QAOG(15),
	IRSP(20),
	PRSP(21),
	NRSP(22),
	UNKNOWN(99);

	MessageType(int code) {
		this.code = code;
	}

	private int code;

	public final int getCode() {
		return this.code;
	}

}
