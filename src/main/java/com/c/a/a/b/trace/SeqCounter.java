/*
 * Hands out message sequence numbers from one shared atomic counter that starts at 1 and wraps
 * back to 1 at Integer.MAX_VALUE.
 */
package com.c.a.a.b.trace;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 生成一个自动递增的序号，用于消息序列号。
 */
public class SeqCounter {
	public static AtomicInteger counter = new AtomicInteger(1);
	
	/**
	 * 获取自增量。到达最大值后从1重新开始。
	 * @return int
	 */
	public static int next() {
		counter.compareAndSet(Integer.MAX_VALUE, 1);
		return counter.getAndIncrement();
	}
}
