/*
 * A value token that holds a sub-queue of postfix tokens, which ExprParser builds for a function
 * argument made of more than one token. Its value and type are worked out on demand by passing
 * that queue to ExprParser.evaluate. getValue evaluates in normal mode on every call and keeps
 * nothing. getValueType runs a check-mode evaluation only while the stored type is Unknown, then
 * stores the result's type. Any failure is traced, so the value is null or the type stays Unknown.
 */
package lib.turbok.expr;

import java.util.Iterator;
import java.util.List;

import lib.turbok.common.DiosLogs;
import lib.turbok.common.ValueType;

/**
 * <p> ExprQueueToken is recursively defined.
 */
public class ExprQueueToken extends ValueToken {

    private List<ExprToken> _queue = null; //subqueue stores argument's token

    public ExprQueueToken() {
    }

    public ExprQueueToken(List<ExprToken> exprQueue) {
        _queue = exprQueue;
    }

    @Override
    public ExprTokenType getTokenType() {
        return ExprTokenType.TokenQueue;
    }

    @Override
    public String getTokenString() {
        if (getValue() != null)
            return getValue().toString();
        return super.getTokenString();
    }

    //infer from argument derived token
    @Override
    public ValueType getValueType() {
        ValueType type = super.getValueType();
        if (type == ValueType.Unknown) {
            try {
                // Check mode swaps a null function result for a placeholder of the expected type,
                // so the type can be inferred without real data.
                ValueToken result = ExprParser.evaluate(getExprQueue(), true);
                setValueType(result.getValueType());
            } catch (Exception e) {
                DiosLogs.trace(e);
            }
        }
        return super.getValueType();
    }

    @Override
    public Object getValue() {
        try {
            ValueToken result = ExprParser.evaluate(getExprQueue(), false);
            return result.getValue();
        } catch (Exception e) {
            DiosLogs.trace(e);
        }
        return null;
    }

    /**
     * Ignoring writes keeps the value always derived from the queue.
     */
    @Override
    public void setValue(Object value) {
        // do nothing. because this is not a raw value token.
    }

    @Override
    public boolean isVariant() {
        // A single variant token anywhere in the sub-queue makes the whole queue variant.
        Iterator<ExprToken> iterator = _queue.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isVariant()) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        List<ExprToken> q = getExprQueue();
        String queueStr = "ExprQToken(" + (q == null ? 0 : q.size());
        if (q != null) {
            for (ExprToken token : q)
                queueStr += ", " + token.toString();
        }
        queueStr += ")";
        return queueStr;
    }

    public void setExprQueue(List<ExprToken> exprQueue) {
        _queue = exprQueue;
    }

    public List<ExprToken> getExprQueue() {
        return _queue;
    }
}
