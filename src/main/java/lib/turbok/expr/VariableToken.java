package lib.turbok.expr;

import java.util.Date;

import lib.turbok.common.ValueType;

/**
 * Variable Token<BR>
 */
public class VariableToken extends ValueToken {
	/** variable name */
	private String _variableName = "";

	/**
	 * Variable 토큰 생성자<BR>
	 * 
	 * @param name
	 *            Variable 토큰명
	 */
	public VariableToken(String name) {
		// This constructor calls the default ValueToken constructor, so the variable starts with
		// Unknown type and a null value.
		_variableName = name;
	}

	/**
	 * 날짜 값 토큰 생성자
	 * 
	 * @param name
	 *            Variable 토큰명
	 * @param value
	 *            변수 값
	 */
	public VariableToken(String name, Date value) {
		super(value);
		_variableName = name;
	}

	/**
	 * Real 값 토큰 생성자
	 * 
	 * @param name
	 *            Variable 토큰명
	 * @param value
	 *            변수 값
	 */
	public VariableToken(String name, Double value) {
		super(value);
		_variableName = name;
	}

	/**
	 * 문자열 값 토큰 생성자
	 * 
	 * @param name
	 *            Variable 토큰명
	 * @param value
	 *            변수 값
	 */
	public VariableToken(String name, String value) {
		super(value);
		_variableName = name;
	}
	
	/**
	 * Variable 토큰 생성자<BR>
	 * 
	 * @param name
	 *            Variable 토큰명
	 * @param valueType
	 *            값 유형
	 * @param valueText
	 *            문자열 형태의 값 
	 */
	public VariableToken(String name, ValueType valueType, String valueText) {
		super(valueType, valueText);
		_variableName = name;
	}

	/**
	 * Variable 토큰 생성자<BR>
	 * 
	 * @param name
	 *            Variable 토큰명
	 * @param valueType
	 *            값 유형
	 */
	public VariableToken(String name, ValueType valueType) {
		// Passing null text leaves the value null, so the variable has only a type until a value
		// is assigned.
		super(valueType, null);
		_variableName = name;
	}

	/**
	 * 토큰 변수명 반환
	 * 
	 * @return 문자열 반환
	 */
	public String getVariableName() {
		return _variableName;
	}

	/**
	 * 토큰 변수명 설정
	 * 
	 * @param variableName
	 *            문자열
	 * @return 없음
	 */
	public void setVariableName(String variableName) {
		_variableName = variableName;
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
	 * 토큰 내부 정보 반환
	 * 
	 * @return 문자열 반환
	 */
	public String toString() {
		// This differs from ValueToken.toString, which prints only the value, so log output
		// includes the name.
		return new StringBuilder().append("[Name] : ").append(_variableName)
				.append("  [Value] : ").append(this.getValue()).toString();
	}

	/**
	 * Variant type 반환
	 * 
	 * @return 항상 True 반환
	 */
	public boolean isVariant() {
		// 항상 True 반환
		return true;
	}
}
