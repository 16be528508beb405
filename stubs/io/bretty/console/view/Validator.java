/*
 * Stand-in for the console-view library io.bretty.console.view (served by no registry).
 * Own code: a check of a value the user typed at a prompt.
 */
package io.bretty.console.view;

public interface Validator<T> {
	boolean isValid(T input);
}
