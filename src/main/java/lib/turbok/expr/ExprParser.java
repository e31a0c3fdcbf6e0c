package lib.turbok.expr;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentSkipListMap;

import lib.turbok.common.ValueType;

/**
 * Shunting-yard parser that turns an infix expression into postfix token queues, one queue per
 * ';'-separated statement, and evaluates them with a value stack.
 */
public class ExprParser {

    /**
     * Static and shared by every parser instance and thread; the skip-list map keeps concurrent
     * access consistent and keys sorted.
     */
    public static Map<String, String> _storedValue = new ConcurrentSkipListMap<String, String>();
    private ArrayList<ExprToken> _queue = null;
    private ArrayList<ArrayList<ExprToken>> _queueList = null;
    private IExternalData _externalData = null;

    //------------------------------------------------ constructor

    public ExprParser() {
    }

    public ExprParser(String expr) throws Exception {
        this(expr, null);
    }

    public ExprParser(String expr, IExternalData externalData) throws Exception {
        parseExpr(expr, externalData);
    }

    //------------------------------------------------ basic utility
    public IExternalData getExternalDataObject() {
        return _externalData;
    }

    public void parseExpr(String expr) throws Exception {
        parseExpr(expr, null);
    }

    /**
     * Each call replaces the external data and starts a fresh queue list, so earlier statements
     * are dropped. The last statement is parsed last and is stored last in _queueList.
     */
    public void parseExpr(String expr, IExternalData externalData) throws Exception {
        _externalData = externalData;
        _queueList = new ArrayList<ArrayList<ExprToken>>();
        _queue = doParsing(expr, externalData);
        _queueList.add(_queue);
    }

    /**
     * Returns the postfix queue of the last statement. Queues of earlier statements are appended
     * to _queueList as each ';' is met.
     */
    private ArrayList<ExprToken> doParsing(String expr, IExternalData externalData) throws Exception { //expression parsing functionality
        ExprTokenizer tokenizer = new ExprTokenizer(expr, externalData); //tokenizer service
        Stack<ExprToken> tokenStack = new Stack<ExprToken>(); //stack base key feature
        ArrayList<ExprToken> tokenQueue = new ArrayList<ExprToken>(); //queue base
        // Each function call pushes the enclosing queue here, so nested calls such as f(g(x))
        // collect their arguments in separate queues.
        Stack<ArrayList<ExprToken>> queueStack = new Stack<ArrayList<ExprToken>>(); //queue Stack where the top is the receiver of arguments
        ExprToken exprToken = null;
        ExprToken prevToken = null;
        OperatorToken o1 = null;
        OperatorToken o2 = null;

        //1. give a tokenString to tokenizer
        //2. loop with hasNext() method
        //3. get a token with getNext() method
        //4. Then, parse by following algorithm
        while (tokenizer.hasNextToken()) {
            exprToken = tokenizer.getNextToken();
            if (exprToken == null) break;

            //-- token linkability check, prevToken could be null
            if (prevToken != null) {
                // A function name must be followed directly by '('. Without this check, the
                // right-parenthesis branch would pop a function that never got its argument queue.
                if (prevToken.hasArgument() && !exprToken.isTokenTypeOf(ExprTokenType.LeftParenthesis)) //follow only ( after any func name
                    throw new ParserException("Round parenthesis must come after " + prevToken.getTokenString());

                if (prevToken.isOperatorType() && exprToken.isOperatorType()) { //an operator followed by another operator
                    // Only a right-associative (unary) operator may follow another operator. For
                    // example, 5*-3 is read as 5*(-3), while 5*+3 is rejected unless '+' is
                    // right-associative.
                    if (!exprToken.isRightAssoc()) //could you understand 5*-3 is evaluated 5*(-3)
                        throw new ParserException("A operator can not be followed by another operator.");
                }

                if (prevToken.isTokenTypeOf(ExprTokenType.Operand) && !( //Operand = Oprt | ArgSep | R-Paren | Cont | EOL
                    exprToken.isOperatorType() ||
                    exprToken.isTokenTypeOf(ExprTokenType.ArgumentSeparator) ||
                    exprToken.isTokenTypeOf(ExprTokenType.RightParenthesis) ||
                    exprToken.isTokenTypeOf(ExprTokenType.Continue))) {
                    throw new ParserException("Operator, argument separator or right parenthesis must come after operand");
                }

                if (exprToken.isTokenTypeOf(ExprTokenType.Operand) && !( //Operand Oprt | ArgSep | L-Paren | Cont | BOL
                    prevToken.isOperatorType() ||
                    prevToken.isTokenTypeOf(ExprTokenType.ArgumentSeparator) ||
                    prevToken.isTokenTypeOf(ExprTokenType.LeftParenthesis) ||
                    prevToken.isTokenTypeOf(ExprTokenType.Continue))) {

                    throw new ParserException("Operator, argument separator or left parenthesis must come before operand");
                }
            }
            if (exprToken.isTokenTypeOf(ExprTokenType.Operand)) {
                tokenQueue.add(exprToken);
            } else if (exprToken.isTokenTypeOf(ExprTokenType.Function)) {
                tokenStack.push(exprToken);
            } else if (exprToken.isTokenTypeOf(ExprTokenType.ArgumentSeparator)) {
                //pop all mid-parentheses diposits of stack
                while (!tokenStack.empty() && !tokenStack.peek().isTokenTypeOf(ExprTokenType.LeftParenthesis))
                    tokenQueue.add(tokenStack.pop());

                if (tokenStack.empty())
                    throw new ParserException("Seperator is misplaced or parentheses is mismatched.");

                // A separator is legal only inside a function's argument list. Plain parentheses
                // such as (1,2) leave queueStack empty.
                if (queueStack.empty())
                    throw new ParserException("Seperator(,) is misplaced.");

                //A token queue constructed returned to the top tokenQueue
                ExprQueueToken queueToken = new ExprQueueToken();

                // The tokens collected since the last '(' or ',' become one argument, wrapped as a
                // queue token in the caller's queue.
                queueToken.setExprQueue(tokenQueue); //now a ExprToken parse complete within context of inner queue
                queueStack.peek().add(queueToken); //a completed argument are put on the queue

                //again the new tokenQueue starts over for the seperator
                tokenQueue = new ArrayList<ExprToken>(); //this is necessary whether you like it or not
            } else if (exprToken.isOperatorType()) {

                o1 = (OperatorToken) exprToken;

                //(tokenStack 는 항상 funciton, 왼쪽괄호 혹은 operator 만 담게 되고, 오른쪽 괄호를 만났을 때는 operator를 다 대기열에 넣어 버리므로
                //다음과 같이 peek()해서 ( 가 아닌 놈을 그냥 억지로 연산자 운운할 수 있다
                while (!tokenStack.empty() && tokenStack.peek().isOperatorType()) {

                    o2 = (OperatorToken) tokenStack.peek();
                    // Left-associative operators pop equal precedence, so 8-3-2 gives 8 3 - 2 -.
                    // Right-associative operators pop only strictly higher precedence.
                    if (o1.getAssoc() == OperatorAssoc.LeftAssoc && o1.getPrecedence() <= o2.getPrecedence() ||
                        o1.getPrecedence() < o2.getPrecedence()) {

                        tokenQueue.add(tokenStack.pop());
                    } else {
                        break;
                    }
                }
                tokenStack.push(exprToken);
            } else if (exprToken.isTokenTypeOf(ExprTokenType.LeftParenthesis)) { // left parenthesis、 then prepare a new queue
                tokenStack.push(exprToken);
                // Following does the support of @functinon(@function())
                // function paramters shift up stack, new tokenQueue also need to construct before leaving here
                if (prevToken != null && prevToken.hasArgument()) {
                    // Only a function's '(' starts a new queue. A grouping '(' keeps writing into
                    // the current queue.
                    queueStack.push(tokenQueue);
                    tokenQueue = new ArrayList<ExprToken>();
                }
            } else if (exprToken.isTokenTypeOf(ExprTokenType.RightParenthesis)) { //finding right parenthesis
                //pop all resident of mid-parentheses out to tokenQueue, including operators too.
                while (!tokenStack.empty() &&
                    !tokenStack.peek().isTokenTypeOf(ExprTokenType.LeftParenthesis))
                    tokenQueue.add(tokenStack.pop());

                if (tokenStack.empty())
                    throw new ParserException("Parentheses is mismatched.");
                tokenStack.pop(); //removing left parenthesis

                if (!tokenStack.empty() && tokenStack.peek().hasArgument() == true) {
                    if (queueStack.empty())
                        throw new ParserException(tokenStack.peek().toString() + ": invalid usage");

                    //if tokenQueue hasn't anything, it means no queueToken was constructed
                    //so, tokenQueue should return to the previous queue.
                    if (tokenQueue.isEmpty()) {
                        tokenQueue = queueStack.pop();
                    } else {
                        //first, constuct an ExprQueueToken
                        ExprQueueToken queueToken = new ExprQueueToken(tokenQueue);

                        //then returns to previous queue context and add the above queue token to it.
                        tokenQueue = queueStack.pop();

                        //Now, merge
                        tokenQueue.add(queueToken);
                        // prevToken becomes the queue token, which has no argument list, so the
                        // linkability checks accept an operator after ')'.
                        exprToken = queueToken;
                    }

                    //for ArgumentToken retrieved above.(like if arg is a ExprQueueToken instance)
                    //here, we need to consider the pushing back operation...
                    FunctionToken funcTok = (FunctionToken) tokenStack.pop();
                    ExprListToken argTokens = new ExprListToken();

                    //collect the trailing ExprQueueTokens as the function's arguments
                    for (int index = tokenQueue.size() - 1; index >= 0; --index) {
                        ExprToken argToken = tokenQueue.get(index);

                        if (!(argToken instanceof ExprQueueToken))
                            break;
                        ExprQueueToken qToken = (ExprQueueToken) argToken;

                        // A single-token argument is unwrapped, so f(3) stores the value 3 and not
                        // a queue of length one.
                        if (qToken.getExprQueue().size() == 1)
                            argTokens.addToken(qToken.getExprQueue().get(0));
                        else
                            argTokens.addToken(argToken); //add ExprQueueToken( 1+2 ) nothing to merge here.

                        tokenQueue.remove(index);
                    }
                    // The backward scan collected f(a,b,c) as c,b,a; reversing restores a,b,c.
                    argTokens.reverseToken();   // restore order of tokens differing above while operation

                    //here, tokenQueue has only both primitive ValueTokens and ExprQueueToken/Variable Token
                    //that means, we can do unified functional argument validation
                    //if function has no flexible argument slot, at least check arg-count..
                    if (argTokens.sizeOfToken() < funcTok.getMinimumArgNum())
                        throw new ParserException(funcTok.getTokenString() + ": Insufficient Arguments.");

                    if (!funcTok.hasFlexArgument()) {
                        FunctionParam[] funcArg = funcTok.getArguments(); //if function func arguments are not flexible
                        if (argTokens.sizeOfToken() > funcTok.getArgumentNum()) //if it has more arguments than required
                            throw new ParserException(funcTok.getTokenString() + ": Too Many Arguments.");

                        //if it has sufficeint argument but not equal to whole, set default value to it
                        for (int index = argTokens.sizeOfToken(); index < funcTok.getArgumentNum(); ++index) {
                            if (funcArg[index].getDefatulValue() == null) //expception will be occured if it has no default value
                                throw new ParserException(funcTok.getTokenString() + ": Insufficient Arguments.");
                            else
                                argTokens.addToken(funcArg[index].getDefatulValue()); //actually, it is just ValueToken
                        }
                    }
                    // The argument list sits directly before the function in postfix order, so
                    // evaluate pops exactly one list per function.
                    tokenQueue.add(argTokens); //the function's argument list token, followed by the function itself
                    tokenQueue.add(funcTok);
                }
            } else if (exprToken.isTokenTypeOf(ExprTokenType.Continue)) {
                moveStackToQueue(tokenStack, tokenQueue);   // first, move every pending operator to the queue
                _queueList.add(tokenQueue);
                tokenQueue = new ArrayList<ExprToken>();    // reset targetQueue for next query(multi queries case)
            } else { //there showed up unexpected unknown token(nontypical)
                printQueue(_queue);
            }
            prevToken = exprToken;
        }

        // Any leftover '(' means it was never closed. Operators still on the stack go out in stack
        // order, highest precedence last pushed first.
        moveStackToQueue(tokenStack, tokenQueue);
        return tokenQueue;
    }

    private static void moveStackToQueue(Stack<ExprToken> tokenStack, List<ExprToken> tokenQueue) throws ParserException {
        while (!tokenStack.empty()) {   //just add all of the resided token to tokenQueue
            if (tokenStack.peek().isTokenTypeOf(ExprTokenType.LeftParenthesis))
                throw new ParserException("Pentheses are mismatched.");
            else
                tokenQueue.add(tokenStack.pop());
        }
    }

    /**
     * Placeholder values used in check mode so that type inference can go on when a function
     * yields null. Integer and Real both map to the double 1.0.
     */
    public static ValueToken genArbitraryValue(ValueType type) {
        switch (type) {
            case Integer:
            case Real:
                return new ValueToken(1.0d);
            case DateTime:
                return new ValueToken(new Date());
        }
        return new ValueToken("ABC DEF GHI JKL");  //default : Text, Bool, Unknown
    }

    public static boolean isNullValue(ExprToken token) {
        return token == null || ((token instanceof ValueToken) && (((ValueToken) token).getValue() == null));
    }

    //is it better to put it into ValueToken Class ?
    private static ExprToken checkNullValue(ExprToken token, FunctionToken relatedFunc) throws Exception {
        // Null passes only for variable tokens or for functions that declare they allow null;
        // operators never accept null.
        if (isNullValue(token) && (relatedFunc == null || !relatedFunc.isAllowNull()) &&
                !(token instanceof VariableToken)) { //variable tokens may hold null
            throw new ParserException("NULL Value Found.");
        }
        return token;
    }

    private static ExprToken popStackHelper(Stack<ExprToken> tokenStack, String functionName) throws ParserException {
        if (tokenStack.isEmpty())
            throw new ParserException("Insufficient operand or parameter" + (functionName != null ? " in " + functionName : ""));
        return tokenStack.pop();
    }

    //Evaluate Postfix Array
    public static ValueToken evaluate(List<ExprToken> exprQueue, boolean checkMode) throws Exception {
        if (exprQueue == null || exprQueue.isEmpty()) return null;
        Stack<ExprToken> tokenStack = new Stack<ExprToken>();

        for (ExprToken exprToken : exprQueue) {
            if (exprToken.isOperatorType()) { //if it is operator?
                OperatorToken oprToken = (OperatorToken) exprToken;  //oprToken keeps operator context
                // Right-associative operators are treated as unary and pop one operand. All others
                // are binary: the first pop is the right operand, placed at index 1.
                if (oprToken.getAssoc() == OperatorAssoc.RightAssoc) {
                    ValueTokenList param = new ValueTokenList();
                    param.add((ValueToken) checkNullValue(popStackHelper(tokenStack, null), null)); //unary: single operand
                    tokenStack.push((ExprToken) oprToken.getFunc().doCalc(param));
                } else {
                    ValueTokenList param = new ValueTokenList(2);
                    param.set(1, (ValueToken) checkNullValue(popStackHelper(tokenStack, null), null));
                    param.set(0, (ValueToken) checkNullValue(popStackHelper(tokenStack, null), null));
                    tokenStack.push((ExprToken) oprToken.getFunc().doCalc(param));
                }
            } else if (exprToken.hasArgument()) {
                FunctionToken funcToken = (FunctionToken) exprToken;
                ExprListToken listToken = (ExprListToken) popStackHelper(tokenStack, funcToken.getTokenString()); //anyway, always add ExprToken

                // IIF is evaluated lazily: only the chosen branch is computed, so the other branch
                // may hold an invalid or null expression.
                if (funcToken.isTokenString("IIF")) {
                    if (listToken.sizeOfToken() < 3) //it should be in order of three arguments...
                        throw new ParserException("Insufficient operand or parameter - IIF");

                    ValueToken condTokens = (ValueToken) listToken.get(0);
                    ValueToken tmpVal = null;
                    // Check mode ignores the condition and takes the first branch whose type is
                    // known, falling back to the else branch.
                    if (checkMode) { //check the query validation
                        ValueToken vToken = null;
                        for (int i = 1; i <= 2; ++i) {
                            vToken = (ValueToken) listToken.get(i);
                            if (vToken instanceof ExprQueueToken) {
                                tmpVal = evaluate(((ExprQueueToken) vToken).getExprQueue(), checkMode);
                            } else tmpVal = vToken;

                            if (tmpVal.getValueType() != ValueType.Unknown) break;
                        }
                    } else { //evaluate the condition and pick the matching branch
                        if (condTokens instanceof ExprQueueToken)
                            tmpVal = evaluate(((ExprQueueToken) condTokens).getExprQueue(), checkMode);
                        else tmpVal = condTokens;

                        ValueToken vToken = null;
                        if (tmpVal.isTrue())
                            vToken = (ValueToken) listToken.get(1);
                        else
                            vToken = (ValueToken) listToken.get(2);

                        if (vToken instanceof ExprQueueToken) {
                            tmpVal = evaluate(((ExprQueueToken) vToken).getExprQueue(), checkMode);
                        } else tmpVal = vToken;
                    }
                    tokenStack.push(tmpVal); //if there's empty queue, "null" will be added the stack
                } else {
                    int argNum = listToken.sizeOfToken();
                    ValueType firstParamType = ValueType.Unknown;

                    // With zero arguments, param stays null and is passed to doCalc as null.
                    ValueTokenList param = (argNum == 0) ? null : new ValueTokenList(argNum);

                    // Arguments are evaluated from last to first, so firstParamType ends with the
                    // type of argument 0, and that type is used when the return type is Unknown.
                    for (int i = argNum - 1; i >= 0; --i) { //the reason of reverse is that each arguments are 'pushed' in the order of a standard function arguements

                        ValueToken qValue = null;
                        ValueToken token = (ValueToken) listToken.get(i);

                        if (token instanceof ExprQueueToken) { //nested expression is evaluated first
                            ExprQueueToken queueToken = (ExprQueueToken) token;
                            qValue = evaluate(queueToken.getExprQueue(), checkMode);
                        } else if (token instanceof ValueToken) {
                            qValue = token;
                        }

                        param.set(i, (ValueToken) checkNullValue(qValue, funcToken)); //param(complex) <- listToken(simple)
                        if (qValue instanceof ValueToken) firstParamType = qValue.getValueType();
                    }

                    ExprToken result = (ExprToken) funcToken.getFunc().doCalc(param);
                    // In check mode a null result is replaced by a dummy value of the expected
                    // type, so validating a whole expression does not stop on missing data.
                    if (checkMode && isNullValue(result)) { // in checkMode, substitute an arbitrary value of the expected type
                        ValueType funcReturnType = funcToken.getReturnType();
                        if (funcReturnType == ValueType.Unknown) funcReturnType = firstParamType;
                        result = genArbitraryValue(funcReturnType);
                    }

                    tokenStack.push(result);
                }
            } else {
                tokenStack.push(exprToken);
            }
        }
        // Exactly one value must remain. For example, "1 2" would leave two values and fail.
        if (1 != tokenStack.size()) throw new ParserException("Invalid Expression.");
        return (ValueToken) tokenStack.pop();
    }

    public ValueToken evaluate() throws Exception {
        // evaluate each multiple queue consecutively
        ValueToken token = null;
        // Statements run in order and only the last result is returned. Earlier statements matter
        // only through their side effects, such as assignments.
        for (ArrayList<ExprToken> queue : _queueList) {
            token = evaluate(queue, false);
        }
        // The shared variable state is cleared after every run, so variables do not persist
        // between evaluations.
        VariableTokenList.getInstance().setVariable(null);
        return token;
    }

    public ValueToken evaluateCheck() throws Exception {
        ValueToken token = null;
        // evaluate each multiple queue consecutively
        for (ArrayList<ExprToken> queue : _queueList) {
            token = evaluate(queue, true);
        }
        VariableTokenList.getInstance().setVariable(null);
        return token;
    }

    public void printQueue(List<ExprToken> exprQueue) {
        if (exprQueue == null) exprQueue = _queue;
        if (exprQueue != null) {
            int i = 0;
            System.out.println("\nTOKEN CHECK:");
            for (ExprToken exprToken : exprQueue) {
                System.out.println("[" + (++i) + "] " + exprToken.toString());
            }
        } else
            System.out.println("not expr parser queue.");
    }
}
