/*
 * Returns the argument token with the smallest value, ordered by TabularDataTool.compareValue,
 * skipping null tokens and tokens with null values.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;
import lib.turbok.util.TabularDataTool;

public class MinFunc implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		ValueToken result=null;		
		for(int i=0;i<params.size();i++){
			ValueToken item=params.get(i);			
			if(item==null) continue;
			else if(item.getValue()==null) continue;			
			// The first usable token seeds the result; if no token is usable the method returns
			// null.
			if(result==null) result=item;
			else{
				if(item.getValueType()!=result.getValueType()) throw new ParserException("Value Arguments Type Mismatch.");				
				// The strict comparison keeps the earliest of equal minima, and the argument token
				// itself is returned.
				if(TabularDataTool.compareValue(item.getValue(),result.getValue())<0) result=item;
			}
		}
		return result;
	}
}
