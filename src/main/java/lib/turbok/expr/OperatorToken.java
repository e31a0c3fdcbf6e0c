/*
 * Token for an operator, carrying its token type, precedence, associativity and the ICalculatable
 * that computes it. The type is supplied per instance, so this one class serves every operator
 * kind.
 */
package lib.turbok.expr;

import lib.turbok.common.ICalculatable;

/**
 * <p><b>OperatorToken</b> - 연산자 정보 Token</p>
 */
public class OperatorToken extends ExprToken {

	private OperatorAssoc _operAssoc;
	private int _precedence;
	private ExprTokenType _operType;
	private ICalculatable _function;

	public OperatorToken(String tokenString, ExprTokenType operType, int precedence,
			OperatorAssoc assoc, ICalculatable function) {
		_operType = operType;
		_precedence = precedence;
		_operAssoc = assoc;
		_function = function;
		setTokenString(tokenString);
	}

	public OperatorAssoc getAssoc() {
		return _operAssoc;
	}

	public int getPrecedence() {
		return _precedence;
	}

	public ExprTokenType getTokenType() {
		return _operType;
	}

	public boolean isRightAssoc() {
		if (_operAssoc == OperatorAssoc.RightAssoc)
			return true;
		else
			return false;
	}

	public ICalculatable getFunc() {
		return _function;
	}

	/**
	 * Wraps the symbol in brackets, for example "[+]".
	 */
	public String toString() {
		return "[" + getTokenString() + "]";
	}

	@Override
	public boolean isVariant() {
		// An operator never reports itself as variant.
		return false;
	}
}
