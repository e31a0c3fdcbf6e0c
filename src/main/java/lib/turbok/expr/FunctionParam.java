/*
 * Describes one declared function parameter: its expected ValueType and an optional default
 * ValueToken. The no-argument constructor leaves the type Unknown with no default.
 */
package lib.turbok.expr;

import lib.turbok.common.ValueType;

/**
 * <p><b>FunctionParam</b> - 함수의 Parameter 설명 데이터</p>
 */
public class FunctionParam {

	private ValueType _valueType = ValueType.Unknown;
	private ValueToken _defaultValue = null;

	public FunctionParam() {
		this(ValueType.Unknown, null);
	}

	public FunctionParam(ValueType valueType) {
		this(valueType, null);
	}

	public FunctionParam(ValueType valueType, ValueToken defaultValue) {
		_valueType = valueType;
		_defaultValue = defaultValue;
	}

	public void setValueType(ValueType valueType) {
		_valueType = valueType;
	}

	public void setDefaultValue(ValueToken defaultValue) {
		_defaultValue = defaultValue;
	}

	public ValueType getValueType() {
		return _valueType;
	}

	public boolean hasDefault() {
		// A parameter has a default exactly when a non-null ValueToken was supplied.
		if (_defaultValue != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns null when no default was set.
	 */
	public ValueToken getDefatulValue() {
		return _defaultValue;
	}
}
