/*
 * Token describing a callable function: its ICalculatable implementation, minimum argument count,
 * declared parameters, whether null arguments are allowed, whether a flexible argument list is
 * accepted, and its return type. All of these are fixed at construction and only read afterwards.
 */
package lib.turbok.expr;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;

/**
 * <p><b>FunctionToken</b> - 함수를 표시하는 토큰</p>
 */
public class FunctionToken extends ExprToken {

	private ICalculatable _function;
	private int _minimumArgNum;
	private FunctionParam[] _arguments = null;
	private boolean _allowNull;
	private boolean _flexibleArg = false;
	private ValueType _returnType;

	public FunctionToken(String tokenString, int minimumArgNum, ICalculatable function,
			ValueType returnType, FunctionParam[] arguments) {
		// Shorter form that disallows null arguments and uses no flexible argument list.
		this(tokenString, minimumArgNum, function, false, returnType, arguments, false);
	}

	public FunctionToken(String tokenString, int minimumArgNum, ICalculatable function, boolean allowNull,
			ValueType returnType, FunctionParam[] arguments, boolean flexibleArg) {
		_function = function;
		_minimumArgNum = minimumArgNum;
		_allowNull = allowNull;
		_returnType = returnType;
		_arguments = arguments;
		_flexibleArg = flexibleArg;

		setTokenString(tokenString);
	}

	public ExprTokenType getTokenType() {
		return ExprTokenType.Function;
	}

	@Override
	public boolean isVariant() {
		// Only RAND, matched in any letter case, reports itself as variant.
		return "RAND".equalsIgnoreCase(getTokenString());
	}

	public ICalculatable getFunc() {
		return _function;
	}

	public int getMinimumArgNum() {
		return _minimumArgNum;
	}

	public boolean isAllowNull() {
		return _allowNull;
	}

	public ValueType getReturnType() {
		return _returnType;
	}

	public int getArgumentNum() {
		// A null parameter array counts as zero parameters.
		return _arguments == null ? 0 : _arguments.length;
	}

	public FunctionParam[] getArguments() {
		return _arguments;
	}

	public boolean hasFlexArgument() {
		return _flexibleArg;
	}

	/**
	 * Every function token reports having an argument list, even when its parameter array is null.
	 */
	public final boolean hasArgument() {
		return true;
	}
}
