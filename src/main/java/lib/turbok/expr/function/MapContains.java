/*
 * Reports whether a Text key is present in the static map ExprParser._storedValue, which the other
 * Map functions also read and change.
 */
package lib.turbok.expr.function;

import java.util.Map;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ExprParser;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class MapContains implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		Map<String,String> store=ExprParser._storedValue;
		ValueToken firstArg=params.get(0);
		if(firstArg.getValueType()!=ValueType.Text) throw new ParserException("Arguments Type Mismatch.");
		String keyStr=(String)firstArg.getValue();
		ValueToken returnValue=new ValueToken();
		returnValue.setValueType(ValueType.Bool);
		// Bool results are carried as doubles, 1.0 for true and 0.0 for false; a null key gives
		// 0.0 without touching the map.
		returnValue.setValue((keyStr!=null && store.containsKey(keyStr))?1.0:0.0);
		return returnValue;
	}
}
