package com.qa;

// This is the model class for the generic API Exception.
public class APIException extends Exception
{
	/**
	 * The message is passed to Exception, so getMessage() returns it unchanged.
	 */
	public APIException(String msg)
	{
		super(msg);
	}
}
