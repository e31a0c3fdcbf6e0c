/*
 * Supplies one external value of a known type. Every {name} reference, whatever its name or
 * offset, resolves to the same InterfaceToken. That token reads the value last passed to setValue
 * when it is evaluated.
 */
package lib.turbok.expr;

import lib.turbok.common.ValueType;

/**
 * <p><b>OneValueExternalData</b> - 수식 해석시 get 대상 외부 변수가 1개이며 초기화 시킬 타입만 알고 있는 경우 값 할당 객체</p>
 */
public class OneValueExternalData implements IExternalData {
	private InterfaceToken _valueToken = null;
	private ValueType _valueType = ValueType.Unknown;
	private Object _currentValue = null;

	public OneValueExternalData(ValueType valueType) {
		_valueType = valueType;
	}

	@Override
	public ValueToken newToken(String tokenString, int relPos) throws ParserException {
		// Created lazily once and then shared, so a single setValue call changes every reference
		// at once.
		if (_valueToken == null) {
			_valueToken = new InterfaceToken(this, _valueType);
		}

		return _valueToken;
	}

	@Override
	public Object getValue() {
		return _currentValue;
	}

	public void setValue(Object value) {
		_currentValue = value;
	}

	@Override
	public ValueToken newRowNumToken() throws ParserException {
		return new ValueToken(new Double(0));
	}

	@Override
	public ValueToken newRowSizeToken() throws ParserException {
		// Reports a single row, matching the one value held.
		return new ValueToken(new Double(1D));
	}

}
