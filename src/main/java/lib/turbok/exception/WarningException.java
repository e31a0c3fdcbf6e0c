/*
 * Checked exception that carries only a message string.
 */
package lib.turbok.exception;

public class WarningException extends Exception
{
	public WarningException(String message) 
	{
		super(message);		
	}
}
