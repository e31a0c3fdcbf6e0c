/*
 * Finds the 1-based position of the n-th occurrence of the second Text argument, counting back
 * from the end of the first, and returns it as a Real.
 */
package lib.turbok.expr.function;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class ReverseFind implements ICalculatable {
	public Object doCalc(ValueTokenList params) throws Exception {
		// 获取三个参数
		ValueToken p1 = params.get(0);
		ValueToken p2 = params.get(1);
		ValueToken p3 = params.get(2);

		// 类型校验
		if ((p1.getValueType() != ValueType.Text)
				|| (p2.getValueType() != ValueType.Text)
				|| (p3.getValueType() != ValueType.Real)) {

			throw new ParserException("Arguments Type Mismatch.");
		}

		ValueToken returnValue = new ValueToken();

		String basicStr = (String) p1.getValue();
		String checkStr = (String) p2.getValue();

		int count = ((Double) p3.getValue()).intValue();
		// A count below 1 is raised to 1, so zero or a negative count means the last occurrence.
		if(count <= 0) count = 1;
		int pos = -1;// 位置
		int fromIndex = basicStr.length() - 1;
		int foundNum = -1;
		// Each pass searches leftward from just before the previous hit; the count test comes
		// first, so no extra search runs once enough hits are found. Example: "abcabc", "bc",
		// count 2 finds index 4, then 1, giving 2. If fewer hits exist, pos ends at -1.
		while(++ foundNum < count
				&& -1 != (pos = basicStr.lastIndexOf(checkStr, fromIndex))){
			fromIndex = pos - 1;
		}
		

		// 设置类型和值
		returnValue.setValue(Integer.valueOf(pos + 1).doubleValue());
		returnValue.setValueType(ValueType.Real);

		return returnValue;
	}
}
