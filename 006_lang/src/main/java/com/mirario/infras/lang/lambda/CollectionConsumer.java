/*
 * Splits a list into consecutive sublist views and hands each one to a consumer in order.
 */
package com.mirario.infras.lang.lambda;

import java.util.List;
import java.util.function.Consumer;

/**
 * 将列表按固定大小分段，逐段交给 consumer 处理
 */
public abstract class CollectionConsumer {

	private static int MAX_SEGMENT_SIZE = 1000;

	private CollectionConsumer() {
	}
	
	public static <T> void consume1000Each(List<T> list, Consumer<List<T>> consumer) {
	    consumeEach(MAX_SEGMENT_SIZE, list, consumer);
	}

	/**
	 * With 2500 elements and step 1000 the consumer sees index ranges [0,1000), [1000,2000) and
	 * [2000,2500); an empty list produces no calls.
	 */
	public static <T> void consumeEach(int step, List<T> list, Consumer<List<T>> consumer) {
	    for (int index = 0; index < list.size(); index += step) {
	        consumer.accept(list.subList(index, Math.min(index + step, list.size())));
	    }
	}
}
