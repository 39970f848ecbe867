/*
 * Two ways a message is delivered: synchronously or asynchronously.
 */
package com.aop.protocol.message;

/**
 * 消息同步/异步传送类型。
 *
 */
public enum DeliveryMode {
	Sync, Async
}
