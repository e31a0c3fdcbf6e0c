package lib.turbok.expr;

import java.util.ArrayList;

/**
 * Variable Token List
 */
public class VariableTokenList {
	/** instance */
	private static VariableTokenList _list = null;
	
	/** Variable Token 저장 ArrayList */
	private ArrayList<VariableToken> _variable = null;

	//-------------------------------------------------------------------------
	//	Instance Creator
	//-------------------------------------------------------------------------

	/** 생성자 */
	private VariableTokenList() {
		_variable = new ArrayList<VariableToken>();
	}

	/**
	 * singleton Instance 반환
	 * 
	 * @return VariableTokenList 반환
	 */
	public static VariableTokenList getInstance() {
		// Lazy creation is unsynchronized, so concurrent first calls may each build a separate
		// instance.
		if (_list == null) {
			_list = new VariableTokenList();
		}
		
		return _list;
	}
	
	/**
	 * Variable List 설정
	 * 
	 * @param variable
	 *            Variable ArrayList
	 * @return 없음
	 */
	public void setVariable(ArrayList<VariableToken> variable) {
		// Passing null empties the current list. A non-null list is kept by reference, so later
		// changes by the caller affect lookups.
		if (variable == null)
			_variable.clear();
		else
			_variable = variable;
	}

	/**
	 * Variable Token 반환
	 * 
	 * @param tokenString
	 *            토큰 값
	 * @return 토큰 반환
	 * @throws ParserException
	 */
	public ValueToken getToken(String tokenString) throws ParserException {
		for (int i = 0; i < _variable.size(); i++) {
			VariableToken token = _variable.get(i);
			// Names match case-insensitively, so "Rate" and "RATE" resolve to the same variable.
			if (token.getVariableName().equalsIgnoreCase(tokenString)) {
				return token;
			}
		}

		// 동일 토큰명이 없는 경우 Variable 신규 생성
		VariableToken newVariable = new VariableToken(tokenString);
		_variable.add(newVariable);

		return newVariable;
	}
}
