/*
 * Address kinds; Address.parse matches the key before '=' to these names.
 */
package com.aop.protocol.message;

/**
 * AOP地址的类型。
 *
 */
public enum AddressType {
	LID, Number, TOKEN, APPID,Batch,Group
}
