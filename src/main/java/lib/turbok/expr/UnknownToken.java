/*
 * Token of Unknown type that counts as an operand and as variant, carrying only its original text.
 */
package lib.turbok.expr;

/**
 * <p><b>UnknownToken</b> - 처리되지 않은 값</p>
 */
public class UnknownToken extends ExprToken {
	public UnknownToken(String tokenString) {
		super(tokenString);
	}

	public ExprTokenType getTokenType() {
		return ExprTokenType.Unknown;
	}

	@Override
	public boolean isVariant() {
		return true;
	}

	@Override
	public boolean isOperandType() {
		return true;
	}
}
