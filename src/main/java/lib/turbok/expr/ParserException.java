package lib.turbok.expr;

/**
 * Raised when an expression cannot be parsed or evaluated; carries only a message.
 */
public class ParserException extends Exception
{
	public ParserException(String message)
	{
		super(message);
	}
}
