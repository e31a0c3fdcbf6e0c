package lib.turbok.expr;

import java.util.Date;

import lib.turbok.common.ValueType;
import lib.turbok.util.UsefulTool;

/**
 * 값 Token<BR>
 * (수식 파싱시 반드시 값 Token 만이 연산 수행에 사용됨)
 */
public class ValueToken extends ExprToken {
	/** value type */
	private ValueType _valueType;
	
	/** variant type 인지 여부 */
	private boolean _variant = false;

	/** value object */
	private Object _valueObj = null;

	/** 기본 생성자 */
	public ValueToken() {
		// The default token has Unknown type and no value, because the two-argument constructor
		// returns early on null text.
		this(ValueType.Unknown, null);
	}
	
	/**
	 * 날짜 값 토큰 생성자
	 */
	public ValueToken(Date value) {
		_valueType = ValueType.DateTime;
		setValue(value);

		// A null date leaves the token string unset, so getTokenString falls back to the
		// superclass value.
		if (value != null) {
			setTokenString(value.toString());
		}
	}

	/**
	 * Real 값 토큰 생성자
	 */
	public ValueToken(Double value) {
		_valueType = ValueType.Real;
		setValue(value);
		
		// A null Double leaves the token string unset, as for the date constructor.
		if (value != null) {
			setTokenString(value.toString());
		}
	}

	/**
	 * 문자열 값 토큰 생성자
	 */
	public ValueToken(String value) {
		_valueType = ValueType.Text;
		setValue(value);

		if (value != null) {
			setTokenString(value);
		}
	}
	
	/**
	 * 값 토큰 생성자
	 */
	public ValueToken(ValueType valueType, String valueText) {
		_valueType = valueType;
		if (valueText == null) {
			return;
		}
		
		// Real text goes through Double.valueOf, which throws NumberFormatException on text like
		// "abc". Every type other than Real and DateTime keeps the raw string.
		switch (valueType) {
			case Real:
				this.setValue(Double.valueOf(valueText));
				break;

			case DateTime:
				this.setValue(UsefulTool.ConvertStringToDate(valueText));
				break;

			default:
				this.setValue(valueText);
				break;
		}
		
		// The token string is the original text, not the parsed value, so "1.50" stays "1.50" here
		// while getTokenString returns "1.5".
		this.setTokenString(valueText);
	}

	/**
	 * 값 토큰 생성자<BR>
	 * 
	 * @param valueType
	 *            값 유형
	 */
	public ValueToken(ValueType valueType) {
		this(valueType, null);
	}

	/**
	 * 토큰 종류
	 * 
	 * @return Operand 반환
	 */
	public ExprTokenType getTokenType() {
		return ExprTokenType.Operand;
	}

	/**
	 * 토큰 값 유형 반환
	 * 
	 * @return 값 유형 반환
	 */
	public ValueType getValueType() {
		return _valueType;
	}

	/**
	 * 토큰 값 유형 설정
	 * 
	 * @param type
	 *            값 유형
	 * @return 없음
	 */
	public void setValueType(ValueType type) {
		_valueType = type;
	}

	/**
	 * 토큰 값 참(True) 여부 반환
	 * 
	 * @return 참여부
	 */
	public boolean isTrue() {
		Object valueObj = this.getValue();
		// null 값인 경우 - False
		if (valueObj == null) {
			return false;
		}
		// Numeric 값인 경우 - 0 인경우 False, 나머지 경우는 True
		else if (valueObj instanceof Double) {
			if (((Double) valueObj).doubleValue() != 0) {
				return true;
			}
		}
		// 문자열 값인 경우 - "Y","Yes","예", "True" 의 경우는 True, 나머지 경우는 False
		else if (valueObj instanceof String) {
			String strVal = (String) valueObj;
			// Only these four words count as true, ignoring case; any other string, including "1",
			// is false.
			if ((strVal.compareToIgnoreCase("y") == 0)
					|| (strVal.compareToIgnoreCase("yes") == 0)
					|| (strVal.compareToIgnoreCase("예") == 0)
					|| (strVal.compareToIgnoreCase("true") == 0)) {
				return true;
			}
		}
		// 날짜형 값인 경우 - True
		else if (valueObj instanceof Date) {
			return true;
		}

		return false;
	}

	/**
	 * 토큰 값 반환
	 * 
	 * @return 문자열 반환
	 */
	public String getTokenString() {
		// A set value takes precedence over the stored token string, so a Real parsed from "1.50"
		// reports "1.5".
		if (this.getValue() != null) {
			return this.getValue().toString();
		}

		return super.getTokenString();
	}

	/**
	 * 토큰 값 반환
	 * 
	 * @return Object 반환
	 */
	public Object getValue() {
		return _valueObj;
	}

	/**
	 * 배열 토큰 값 반환
	 * 
	 * @param index
	 *            배열 Index 값
	 * @return Object 반환
	 */
	public Object getValue(int index) {
		// A single value acts as a one-element array: index 0 gives the value and any other index
		// gives null.
		if (index == 0) {
			return _valueObj;
		}

		return null;
	}
	
	/**
	 * 배열 토큰 갯수 추출
	 * 
	 * @return 항상 1 반환
	 */
	public int sizeOfValue() {
		return 1;
	}

	/**
	 * variant type 여부 반환
	 * 
	 * @return Boolean
	 */
	public boolean isVariant() {
		return _variant;
	}

	/**
	 * 토큰 값 설정
	 * 
	 * @param value
	 *            Object 값
	 * @return 없음
	 */
	public void setValue(Object value) {
		_valueObj = value;
	}

	/**
	 * Variant Type 여부 설정
	 * 
	 * @param variant
	 *            Boolean
	 * @return 없음
	 */
	public void setVariant(boolean variant) {
		_variant = variant;
	}
	
	/**
	 * 토큰 값 반환
	 * 
	 * @return 문자열 반환
	 */
	public String toString() {
		Object value = this.getValue();
		return (value == null) ? ("null") : (value.toString());
	}
	
	/**
	 * 동일 토큰 유무 검사
	 * 
	 * @param v
	 *            검사 대상 Token
	 * @return True/False 반환
	 */
	public boolean contains(ValueToken v) {
		return isSame(v);
	}
	
	/**
	 * 토큰 동일 여부 검사
	 * 
	 * @param v
	 *            검사 대상 Token
	 * @return True/False 반환
	 */
	public boolean isSame(ValueToken v) {
		// 값 유형이 동일하고 두 값이 모두 null 이 아닌 경우 비교
		if ((this.getValueType() == v.getValueType())
				&& (this.getValue() != null) && (v.getValue() != null)) {
			switch (this.getValueType()) {
				case Text:
					String value1 = (String) getValue();
					String value2 = (String) v.getValue();
					return value1.equals(value2);

				case Real:
					double value1Real = (Double) getValue();
					double value2Real = (Double) v.getValue();
					// Values count as equal only when the difference has all-zero raw bits, which
					// means exactly +0.0. NaN operands or a -0.0 difference give false.
					if (Double.doubleToRawLongBits((value1Real - value2Real)) == 0L) {
						return true;
					} else {
						return false;
					}

				case DateTime:
					Date value1Date = (Date) getValue();
					Date value2Date = (Date) v.getValue();
					// Dates are compared at whole-second precision, so values that differ only in
					// milliseconds are equal.
					if ((value1Date.getTime() / 1000) == (value2Date.getTime() / 1000)) {
						return true;
					} else {
						return false;
					}
			}
		}

		return false;
	}
}
