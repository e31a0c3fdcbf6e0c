/*
 * Checked exception holding only a message; the wrapping constructor copies just the wrapped
 * exception's message.
 */
package lib.turbok.exception;

public class FatalException extends Exception
{
	public FatalException(String message) 
	{
		super(message);		
	}
	public FatalException(Exception except) 
	{
		super(except.getMessage());		
	}
}
