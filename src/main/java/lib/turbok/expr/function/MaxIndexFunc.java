/*
 * Returns the 1-based position of the greatest argument in a Real token, comparing with
 * TabularDataTool.compareValue and skipping null tokens and tokens with null values.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;
import lib.turbok.util.TabularDataTool;

public class MaxIndexFunc implements ICalculatable
{
	@Override
	public Object doCalc(ValueTokenList params) throws Exception
	{
		int index=0;
		ValueToken compValue=null;
		for(int i=0;i<params.size();i++){
			ValueToken item=params.get(i);			
			if(item==null) continue;
			else if(item.getValue()==null) continue;
			if(compValue==null){
				index=i;compValue=item;
			}else{
				// Every usable argument must have the same value type as the first usable one.
				if(item.getValueType()!=compValue.getValueType()) throw new
						ParserException("Value Arguments Type Mismatch.");				
				// Strict greater-than keeps the earliest maximum: for values 3, 7, 7 the index
				// stays 1 and the result is 2.0.
				if(TabularDataTool.compareValue(item.getValue(),compValue.getValue())>0){
					index=i;compValue=item;
				}
			}
		}
		ValueToken result=new ValueToken();
		result.setValueType(ValueType.Real);
		// When no argument is usable, index stays 0 and the result is 1.0, the same as when the
		// first argument is the largest.
		result.setValue(new Double(index+1));
		return result;
	}
}
