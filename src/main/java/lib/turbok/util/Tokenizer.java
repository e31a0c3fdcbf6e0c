/*
 * A cursor over one string that callers drive step by step: skip whitespace, peek or take single
 * characters, and cut out identifier-like runs or text up to a delimiter. Every operation reads
 * and moves the one shared position, so results depend on call order. The plain getExpr variants
 * leave the position on the last character they consumed, and the AndMove variants step past it.
 */
package lib.turbok.util;

public class Tokenizer {

    protected String     _expr;
    /**
     * Index into _expr; some methods leave it at -1 or past the end, and the character readers do
     * not check it.
     */
    protected int        _curPos;

    /******************************************************************************************
     * Constructors
     */

    //===========================================================
    public Tokenizer(String expr) {
        this(expr, 0);
    }

    //===========================================================
    public Tokenizer(String expr, int curPos) {
        _expr = expr;
        _curPos = curPos;
    }

    /******************************************************************************************
     * Instrument method
     */

    //===========================================================
    public int getCurPos() {
        return _curPos;
    }

    //===========================================================
    public void setCurPos(int curPos) {
        _curPos = curPos;
    }

    //===========================================================
    public boolean skipSpace() {
        // Stops on the first non-whitespace character and returns whether one exists.
        while (_curPos < _expr.length()) {
            char ch = _expr.charAt(_curPos);
            if (Character.isWhitespace(ch)) {
                _curPos++;
                continue;
            }
            break;
        }
        if (_curPos < _expr.length()) {
            return true;
        }
        return false;
    }

    //===========================================================
    public int backSpace() {
        // Only space, CR, LF and tab are skipped backwards here, a narrower set than skipSpace
        // uses; the result is 0 when nothing is left, while the position itself stays at -1.
        _curPos--;
        if (_curPos >= _expr.length()) _curPos = _expr.length() - 1;
        char ch;
        while (_curPos >= 0 && (((ch = _expr.charAt(_curPos)) == ' ') || ('\r' == ch) || ('\n' == ch) || ('\t' == ch))) {
            _curPos--;
        }
        return (_curPos < 0) ? 0 : _curPos;
    }

    //===========================================================
    public boolean skipTo(char ch) {
        // Stops on ch without consuming it; if ch is absent, the position ends at the length and
        // false is returned.
        while (_curPos < _expr.length() && ch != _expr.charAt(_curPos)) {
            _curPos++;
        }
        if (_curPos < _expr.length()) {
            return true;
        }
        return false;
    }

    //===========================================================
    public String getExpr() {
        int sPos = _curPos;
        char ch;
        while (_curPos < _expr.length()) {
            ch = _expr.charAt(_curPos);
            // Dots count as part of the run, so "ab.c+1" read from 0 yields "ab.c".
            if (('_' == ch) || ('.' == ch) || Character.isLetterOrDigit(ch)) {
                _curPos++;
                continue;
            }
            break;
        }
        // since we are always increasing the pos in the above else loop that we need to take care of.
        return (_expr.substring(sPos, _curPos--));
    }

    //===========================================================
    public String getExprAndMove() {
        String rStr = getExpr();
        // Moves from the run's last character onto the one that ended it, e.g. from 3 to 4 ('+').
        _curPos++;
        return rStr;
    }

    //===========================================================
    public char getChar() {
        // No bounds check: at or past the end this throws StringIndexOutOfBoundsException, so test
        // hasNextToken first.
        return _expr.charAt(_curPos);
    }

    //===========================================================
    public char getCharAndMove() {
        return _expr.charAt(_curPos++);
    }

    //===========================================================
    public String getExpr(char endCh) {
        int sPos = _curPos;
        while (_curPos < _expr.length() && endCh != _expr.charAt(_curPos)) {
            _curPos++;
        }
        // The delimiter is excluded and the position left just before it; for "key=val" with '=',
        // "key" is returned at position 2.
        return (_expr.substring(sPos, _curPos--));
    }

    //===========================================================
    public String getExprAndMove(char endCh) {
        String rStr = getExpr(endCh);
        // From 2 this lands on 4, the 'v' after '='; if endCh was absent it ends one past the
        // length.
        _curPos += 2; // another increase to get out of the endCh, and get rid of the endCh itself.
        return rStr;
    }

    //===========================================================
    public void moveTo(char endCh) {
        while (_curPos < _expr.length() && endCh != _expr.charAt(_curPos)) {
            _curPos++;
        }
    }

    //===========================================================
    public String getPrevExpr(char startCh) {
        int sPos = _curPos;
        // Walks back until the preceding character is startCh or the start is reached; for "a,bc"
        // at position 3 with ',', it stops at 2 and returns "b". Nothing moves when the position
        // is already at or past the end.
        while (_curPos < _expr.length() && (0 != _curPos && startCh != _expr.charAt(_curPos - 1))) {
            _curPos--;
        }
        return (_expr.substring(_curPos, sPos--));
    }

    //===========================================================
    public boolean isCurrentChar(char ch) {
        if (_curPos < _expr.length() && ch == _expr.charAt(_curPos)) return true;
        return false;
    }

    //===========================================================
    public boolean isNextChar(char ch) {
        if (_curPos + 1 < _expr.length() && ch == _expr.charAt(_curPos + 1)) return true;
        return false;
    }

    //===========================================================
    public boolean hasNextToken() {
        if (_curPos < _expr.length()) return true;
        return false;
    }

    //===========================================================
    public boolean doneToRead() {
        if (_curPos >= _expr.length()) return true;
        return false;
    }
}
