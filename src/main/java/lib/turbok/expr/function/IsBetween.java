/*
 * Tests whether the first argument lies in the inclusive range given by the next two, and returns
 * a Bool token holding 1.0 or 0.0.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;
import lib.turbok.util.TabularDataTool;

public class IsBetween implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		ValueToken arg1 = params.get(0);
		ValueToken r1 = params.get(1);
		ValueToken r2 = params.get(2);
		
		// All three arguments must share one value type, or ParserException is thrown; the
		// ordering itself comes from TabularDataTool.compareValue.
		if( arg1.getValueType() != r1.getValueType() || arg1.getValueType() != r2.getValueType() ) {
			throw new ParserException("Value Arguments Type Mismatch.");
		}
		
		ValueToken returnValue = new ValueToken();
		// Both ends are inclusive, so 5 with bounds 1 and 5 gives 1.0.
		boolean comp = ( TabularDataTool.compareValue(arg1.getValue(),r1.getValue()) >= 0 &&
				( TabularDataTool.compareValue(arg1.getValue(),r2.getValue()) <= 0 ) );
		returnValue.setValueType(ValueType.Bool);
		returnValue.setValue(comp ? 1.0 : 0.0);
		
		return returnValue;
	}

}
