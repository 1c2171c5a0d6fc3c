/*
 * Declares a one-method command that takes a single untyped argument.
 */
package cn.com.belterix.clover.common.action;

/**
 * Something a screen can be asked to do by one of its parts, e.g. the home screen's action that
 * a page triggers.
 */
public interface Action {
	void execute(Object args);
}
