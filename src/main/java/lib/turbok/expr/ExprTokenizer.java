/*
 * Splits an expression string into ExprToken objects one at a time, using the position and text
 * held by the Tokenizer base class. Callers loop on hasNextToken and getNextToken, and each call
 * consumes one token and then skips whitespace. Operators and named entries come from
 * ExprTokenGallery, quoted text and #...# become ValueTokens, and bare numbers are parsed as
 * Double. {column}, @ROWNUM and @ROWSIZE are delegated to the IExternalData given at construction.
 */
package lib.turbok.expr;

import lib.turbok.common.ValueType;
import lib.turbok.util.Tokenizer;

/**
 * <p><b>ExprTokenizer</b> - 수식을 토큰으로 변환해 주는 토크나이져</p>
 */
public class ExprTokenizer extends Tokenizer {

	/**
	 * The last token returned, used to decide whether + or - is a sign. It is null at the start
	 * and right after a comma.
	 */
	private ExprToken _prevToken;
	private IExternalData _externalData;

	public ExprTokenizer(String expr, IExternalData externalData) {
		super(expr);
		_externalData = externalData;
		skipSpace();
	}

	/*******************************************************************************************
	 * Public Methods
	 *******************************************************************************************/
	public void startToken(String token) {
		// Reuses this tokenizer on a new string and clears the previous token, so a leading minus
		// is read as unary.
		_curPos = 0;
		_expr = token;
		_prevToken = null;
		skipSpace();
	}

	public boolean hasNextToken() {
		if (_curPos < _expr.length())
			return true;
		else
			return false;
	}

	public ExprToken getNextToken() throws Exception {
		if (_curPos >= _expr.length())
			return null;
		boolean prevSet = true;
		ExprToken retToken = null;
		char ch = _expr.charAt(_curPos);

		switch (ch) {
		case '!':
			// A lone '!' leaves retToken null and is then looked up in the gallery below as a
			// single character.
			if (_curPos + 1 < _expr.length() && '=' == _expr.charAt(_curPos + 1)) {
				_curPos++;
				retToken = ExprTokenGallery.getExprToken("<>");
			}
			break;

		case '<':
			if (isNextChar('>')) {
				_curPos++;
				retToken = ExprTokenGallery.getExprToken("<>");
				break;
			}
			// Not to add break Purposely
		case '>':
			if (isNextChar('=')) {
				_curPos++;
				retToken = ExprTokenGallery.getExprToken(ch + "=");
				break;
			}
			retToken = ExprTokenGallery.getExprToken(ch + "");
			break;

		case ':':
			if (isNextChar('=')) {
				_curPos++;
				retToken = ExprTokenGallery.getExprToken(":=");
			}
			break;

		case ',':
			// A comma clears _prevToken, so in MAX(1, -2) the minus after it becomes the unary
			// '-M' token.
			prevSet = false;
			retToken = new EtcToken(ExprTokenType.ArgumentSeparator, ",");
			break;

		case '"':
		case '\'':
			_curPos++;
			retToken = new ValueToken(ValueType.Text, getExpr(ch));
			_curPos++;
			break;

		case '#':
			_curPos++;
			retToken = new ValueToken(ValueType.DateTime, getExpr(ch));
			_curPos++;
			break;

		case '@':
			_curPos++;
			String macroName = getExpr();
			// Macro names are matched case-insensitively. Without external data, both macros
			// become the constant 0.
			if ("ROWNUM".equalsIgnoreCase(macroName)) {
				if (_externalData == null)
					retToken = new ValueToken(new Double(0));
				else
					retToken = _externalData.newRowNumToken();
			} else if ("ROWSIZE".equalsIgnoreCase(macroName) || "DATASIZE".equalsIgnoreCase(macroName)) {
				if (_externalData == null)
					retToken = new ValueToken(new Double(0));
				else
					retToken = _externalData.newRowSizeToken();
			} else
				throw new ParserException(macroName + " is a invalid macro.");
			break;

		case '{':
			// Column references only make sense with external data, so a '{' without it is
			// rejected outright.
			if (_externalData == null) {
				throw new ParserException("Invalid Character '{' Found.");
			}

			_curPos++;
			int relIdx = 0;
			String colName = getExpr('}');
			_curPos += 2;

			// An optional [n] after the column name gives a relative row offset. For example,
			// {A}[-1] yields relIdx -1, and a non-integer inside the brackets is rejected.
			if (skipSpace() && isCurrentChar('[')) {
				_curPos++;
				String relPos = getExpr(']');
				_curPos++;

				if (!isCurrentChar(']')) {
					throw new ParserException("']' missing.");
				}

				try {
					relIdx = Integer.parseInt(relPos);
				} catch (Exception e) {
					throw new ParserException("'[#]' operator needs integer value.");
				}
			} else {
				// Steps back one to offset the shared _curPos++ at the end of the method when no
				// [n] follows.
				_curPos--;
			}

			retToken = _externalData.newToken(colName, relIdx);
			break;

		default:
			break;
		}

		if (retToken == null) {
			// A + or - is a sign when nothing precedes it or when it follows an operator, '(', a
			// Continue token or an assignment. For example, in 3*-2 the minus becomes '-M'.
			if ((ch == '+' || ch == '-')
					&& (_prevToken == null || _prevToken.isOperatorType()
							|| _prevToken.isTokenTypeOf(ExprTokenType.LeftParenthesis)
							|| _prevToken.isTokenTypeOf(ExprTokenType.Continue) || _prevToken
							.isTokenTypeOf(ExprTokenType.Assignment))) {
				// Not to add Unary sign for plus sign
				if (ch != '-') {
					// A unary plus has no effect, so it is skipped and the following token is
					// returned in its place.
					_curPos++;
					skipSpace();
					return getNextToken();
				}
				retToken = ExprTokenGallery.getExprToken("-M");
			}

			if (retToken == null) {
				retToken = ExprTokenGallery.getExprToken(String.valueOf(ch));
			}

			if (retToken == null) {
				// A multi-character word is tried first as a gallery entry, then as a number, then
				// as a variable.
				String tokenString = getExpr();
				if (tokenString == null || tokenString.isEmpty()) {
					throw new ParserException("invalid character");
				}

				retToken = ExprTokenGallery.getExprToken(tokenString);
				if (retToken == null) {
					try {
						retToken = new ValueToken(new Double(Double.parseDouble(tokenString)));
					} catch (Exception e) {
						// If no function was found, try variable token.
						retToken = VariableTokenList.getInstance().getToken(tokenString);
					}
				}
			}
		}

		// Moves past the token's last character; skipSpace then keeps trailing blanks from making
		// hasNextToken report another token.
		_curPos++;
		skipSpace();

		if (prevSet)
			_prevToken = retToken;
		else
			_prevToken = null;

		return retToken;
	}
}
