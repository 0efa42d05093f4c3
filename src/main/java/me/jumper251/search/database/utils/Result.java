/*
 * Outcome of an async insert, passed to the caller's consumer.
 */
package me.jumper251.search.database.utils;

public enum Result {
	SUCCESS, FAILURE;
}
