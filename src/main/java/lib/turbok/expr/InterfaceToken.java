package lib.turbok.expr;

import lib.turbok.common.ValueType;

/**
 * <p><b>InterfaceToken</b> - 특정 인터페이스 객체의 데이터를 가져오기 위한 Wrapper. 값변경이 자유로움</p>
 */
public class InterfaceToken extends ValueToken {

	private IExternalData _extData = null;

	public InterfaceToken(IExternalData extData, ValueType valueType) {
		super(valueType);

		_extData = extData;
	}

	@Override
	public Object getValue() {
		if (_extData == null) {
			return null;
		}

		return _extData.getValue();
	}

	/**
	 * Variant because the value can change between evaluations.
	 */
	@Override
	public boolean isVariant() {
		return true;
	}
}
