package lib.turbok.expr;

/**
 * <p>
 * ExprToken is the base data for both operator and operand token.
 * Therein, TokenQueue is just virtual token to merge unified interface.
 */
public abstract class ExprToken {

    private String _tokenString; //original token string is preserved

    public ExprToken() {
    }

    public ExprToken(String tokenString) {
        _tokenString = tokenString;
    }

    //********************************************* pure virtual & extender
    //The TokenType.
    public abstract ExprTokenType getTokenType();

    //********************************************* logic related
    //simpler than too many overloaded isTokenType variation
    public final boolean isTokenTypeOf(ExprTokenType type) {
        // Compares only the token's own type; a queue token reports TokenQueue, not Operand.
        return ((getTokenType() == type) ? true : false);
    }

    //arithmetic, allocative, comparative or logical operator
    public final boolean isOperatorType() {
        // Assignment and Variable are not counted as operator types here, so the parser does not
        // apply precedence to them.
        ExprTokenType type = getTokenType();
        return ((
                type == ExprTokenType.Arithmatic
                        || type == ExprTokenType.Allocative
                        || type == ExprTokenType.Comparative
                        || type == ExprTokenType.Logical
        ) ? true : false);
    }

    // operand or query statement
    public boolean isOperandType() {
        ExprTokenType type = getTokenType();
        return ((
                type == ExprTokenType.Operand
                        || type == ExprTokenType.QueryStatement
        ) ? true : false);
    }

    /**
     * Subclasses return true for unary operators. The parser and evaluator rely on this to allow
     * an operator after an operator and to pop a single operand.
     */
    public boolean isRightAssoc() {
        return false;
    }

    //********************************************* basic methods... trivial.
    public String getTokenString() {
        return _tokenString;
    }

    public void setTokenString(String token) {
        _tokenString = token;
    }

    @Override
    public String toString() {
        return "[" + getTokenString() + "] " + getTokenType().getDescription();
    }

    //check whether the token has a parameter list ?
    public boolean hasArgument() {
        return false;
    }

    //String ignore case compare
    public boolean isTokenString(String tokStr) {
        // Throws NullPointerException when tokStr is null; a null token string simply gives false.
        return tokStr.equalsIgnoreCase(getTokenString());
    }

    //is it variable ?
    public abstract boolean isVariant();
}
