/*
 * Removes a Text key from the shared map ExprParser._storedValue and returns the value it held in
 * a Text token.
 */
package lib.turbok.expr.function;

import java.util.Map;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ExprParser;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class MapGetDelValue implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		Map<String,String> store=ExprParser._storedValue;
		ValueToken firstArg=params.get(0);
		if(firstArg.getValueType()!=ValueType.Text) throw new ParserException("Arguments Type Mismatch.");
		String keyStr=(String)firstArg.getValue();
		ValueToken returnValue=new ValueToken();
		returnValue.setValueType(ValueType.Text);
		if(keyStr==null) returnValue.setValue(null);
		else returnValue.setValue(store.remove(keyStr));
		return returnValue;
	}
}
