/*
 * Categories that the tokenizer and parser sort tokens into. Each constant carries a readable
 * description, which ExprToken.toString appends after the token string.
 */
package lib.turbok.expr;

/**
 * <p> Token's category.
 */
public enum ExprTokenType {
    /**
     * These four are the categories that ExprToken.isOperatorType accepts, so the parser applies
     * precedence handling to them.
     */
    Arithmatic("Arithmatic Operator"),
    Logical("Logical Operator"),
    Comparative("Comparative Operator"),
    Allocative("Allocative"),

    Operand("Operand"),

    Function("Function"),

    LeftParenthesis("Left Parenthesis '('"),
    RightParenthesis("Right Parenthesis ')'"),

    ArgumentSeparator("Argument Separator ','"),
    Continue("Continue ';'"),
    TokenQueue("ExprToken Queue"),
    Assignment("Assignment Operators ':='"),

    Variable("Variable"),
    /**
     * ExprToken.isOperandType treats this like Operand.
     */
    QueryStatement("QueryStatement"),              //nested query token support
    QueryClause("QueryClause"),                 //nested query clause support
    Etc("Other"),                               //Symbols, etc

    Unknown("Unknown");

    private String _description;

    ExprTokenType(String description) {
        _description = description;
    }

    public String getDescription() {
        return _description;
    }
}
