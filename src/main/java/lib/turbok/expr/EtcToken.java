/*
 * Expression token whose type is fixed at construction: type Etc with given text, or a given type
 * with empty text. It is never variant and prints its text in brackets.
 */
package lib.turbok.expr;

public class EtcToken extends ExprToken
{
	private ExprTokenType _type;
	
	public EtcToken(String tokenString)
	{
		this(ExprTokenType.Etc, tokenString);
	}
	public EtcToken(ExprTokenType type)
	{
		this(type, "");
	}
	public EtcToken(ExprTokenType type, String tokenString)
	{
		_type = type;
		setTokenString(tokenString);
	}

	@Override
	public ExprTokenType getTokenType()
	{
		return _type;
	}
	@Override
	public String toString()
	{
		return "[" + getTokenString() + "] ";
	}
	@Override
	public boolean isVariant()
	{
		return false;
	}
}
