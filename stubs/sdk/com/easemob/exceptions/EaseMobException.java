/*
 * Stand-in for the EaseMob SDK's com.easemob.exceptions.EaseMobException: the checked exception
 * the EaseMob calls declare.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}
