/*
 * Associativity of an operator, left or right, each carrying a readable description.
 */
package lib.turbok.expr;

/**
 * <p><b>OperatorAssoc</b> - 연산자의 결합 방향성</p>
 */
public enum OperatorAssoc {
	LeftAssoc("Left Associative"), RightAssoc("Right Associative");

	private String _description;

	private OperatorAssoc(String description) {
		_description = description;
	}

	public String getDescription() {
		return _description;
	}
}
