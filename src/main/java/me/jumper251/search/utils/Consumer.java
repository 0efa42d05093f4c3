/*
 * Single-method callback that receives one value of type T.
 */
package me.jumper251.search.utils;

public interface Consumer<T> {

	void accept(T t);
}
