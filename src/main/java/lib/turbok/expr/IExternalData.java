/*
 * Contract the tokenizer uses to build tokens for {column}, @ROWNUM and @ROWSIZE, plus a single
 * value getter.
 */
package lib.turbok.expr;

/**
 * <p><b>IExternalData</b> - External Data Interface</p>
 */
public interface IExternalData {
	public ValueToken newToken(String tokenString, int relPos) throws ParserException;

	public ValueToken newRowNumToken() throws ParserException;

	public ValueToken newRowSizeToken() throws ParserException;

	public Object getValue();
}
