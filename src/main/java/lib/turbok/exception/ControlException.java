/*
 * Checked exception that holds a message together with an integer control type set by the thrower.
 */
package lib.turbok.exception;

public class ControlException extends Exception
{
	private int _controlType = 0;
	
	public ControlException(String message, int controlType) 
	{
		super(message);
		_controlType = controlType;	
	}
	public final int getControlType()
	{
		return _controlType;
	}
}
