/*
 * Turns a value source into a Runnable: each run calls the subclass's getValue and hands the
 * result to the consumer.
 */
package me.jumper251.search.utils;

public abstract class Acceptor<T> implements Runnable {

	private Consumer<T> consumer;

	public Acceptor(Consumer<T> consumer) {
		this.consumer = consumer;
	}

	public abstract T getValue();

	@Override
	public void run() {
		consumer.accept(getValue());
	}
}
