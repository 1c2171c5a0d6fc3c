/*
 * Declares a single callback that takes an InputAction and any number of untyped arguments.
 */
package cn.com.belterix.clover.common;

/**
 * Hears an input action (e.g. "@", open a group file) from a message row or the input box, with
 * the action's arguments.
 */
public interface InputAcitonListener {
	void onInputListener(InputAction action, Object... args);
}
