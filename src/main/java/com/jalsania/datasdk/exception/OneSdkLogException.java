/*
 * Checked exception that carries only a message, with no cause.
 */
package com.jalsania.datasdk.exception;

public class OneSdkLogException extends Exception{
	public OneSdkLogException(String message){
		super(message);
	}
}
