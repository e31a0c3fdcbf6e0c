package lib.turbok.expr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import lib.turbok.common.ValueType;
import lib.turbok.data.Columns;
import lib.turbok.data.MemoryTabularData;
import lib.turbok.util.ExprTool;

public class ExprParserTest {

	private static Object eval(String expr) throws Exception {
		return new ExprParser(expr).evaluate().getValue();
	}

	@Test
	public void operatorsAndPrecedence() throws Exception {
		assertEquals(7.0, eval("1 + 2 * 3"));
		assertEquals(-1.0, eval("(1 - 2) * 4 / 4"));
		assertEquals(1.0, eval("7 % 3"));
		assertEquals(64.0, eval("2 ^ 3 ^ 2"));
		assertEquals(-6.0, eval("-3 * 2"));
		assertEquals(1.0, eval("1 < 2 AND NOT 3 = 4"));
		assertEquals(0.0, eval("2 >= 3 OR 1 <> 1"));
	}

	@Test
	public void functionsOfEachFamily() throws Exception {
		assertEquals("ABC", eval("UPPER('abc')"));
		assertEquals("ab", eval("LEFT('abcd', 2)"));
		assertEquals(3.0, eval("LEN('abc')"));
		assertEquals(2.0, eval("ABS(-2)"));
		assertEquals(3.0, eval("SQRT(9)"));
		assertEquals(2014.0, eval("GETYEAR(#2014-04-15 13:02:03#)"));
		assertEquals("b", eval("IIF(1 > 2, 'a', 'b')"));
		assertEquals("x", eval("DECODE(2, 'z', 1, 'y', 2, 'x')"));
		assertEquals("w", eval("CASE('e', 1 > 2, 'v', 2 > 1, 'w')"));
		assertEquals("d", eval("NVL('', 'd')"));
		assertEquals(5.0, eval("MAX(1, 5, 3)"));
		assertEquals(1.0, eval("MIN(4, 1, 3)"));
		assertEquals(3.0, eval("LEVENSHTEIN('hyundai', 'honda')"));
		assertThrows(ParserException.class, () -> eval("LEN(3)"));
		assertThrows(ParserException.class, () -> eval("1 / 0"));
	}

	@Test
	public void variablesAcrossStatements() throws Exception {
		assertEquals(6.0, eval("x := 1 + 2; x * 2"));
		assertEquals(3.0, eval("x := 1 + 2; x"));
	}

	@Test
	public void perRowOfATable() throws Exception {
		Columns cols = new Columns();
		cols.addColumn("V", ValueType.Integer);
		cols.addColumn("T", ValueType.Text);
		MemoryTabularData data = new MemoryTabularData(cols, 3);
		for (int r = 0; r < 3; r++) {
			data.setCell(0, r, (long) (r + 1) * 10);
			data.setCell(1, r, "r" + r);
		}
		ExternalTabularData ext = new ExternalTabularData(data);
		ExprParser parser = new ExprParser("{V} - {V}[-1] + @ROWNUM", ext);
		ext.setRowPosition(2);
		assertEquals(13.0, parser.evaluate().getValue());
		ext.setRowPosition(1);
		assertEquals(12.0, parser.evaluate().getValue());

		OneValueExternalData one = new OneValueExternalData(ValueType.Integer);
		ExprParser neg = new ExprParser("-{v} * 2", one);
		one.setValue(4L);
		assertEquals(-8.0, neg.evaluate().getValue());
	}

	@Test
	public void checkExpressionType() throws Exception {
		Columns cols = new Columns();
		cols.addColumn("A", ValueType.Real);
		cols.addColumn("S", ValueType.Text);
		assertEquals(ValueType.Real, ExprTool.CheckExpression("$(A) * 2 + {A}", cols));
		assertEquals(ValueType.Text, ExprTool.CheckExpression("UPPER({S})", cols));
	}

	@Test
	public void storedValuesAcrossStatements() throws Exception {
		assertEquals("v", eval("MAPSETVALUE('k', 'v'); MAPGETVALUE('k')"));
		assertEquals(1.0, eval("MAPCONTAINS('k')"));
		assertEquals("v", eval("MAPGETANDDEL('k')"));
		assertEquals(0.0, eval("MAPCONTAINS('k')"));
	}

	@Test
	public void mendedRules() throws Exception {
		assertEquals(3.0, eval(" 1 + 2"));
		assertEquals(1.0, eval("COS(0)"));
		assertEquals(1.0, eval("COSH(0)"));
		assertEquals(5.0, eval("EVEN(3) + 1"));
		assertEquals(4.0, eval("ODD(2) + 1"));
		assertEquals(1.0, eval("FACT(0)"));
		assertEquals(120.0, eval("FACT(5)"));
		assertEquals("7.5", eval("STR(7.5)"));
		assertEquals("007", eval("STR(7, 3)"));
		assertEquals(3.0, eval("CEILING(2.1)"));
		Object year = eval("GETYEAR(x := NOW())");
		assertEquals((double) (1900 + new Date().getYear()), year);
		assertThrows(ParserException.class, () -> eval("1 + (2; 3"));
	}

	@Test
	public void functionRules() throws Exception {
		assertEquals(-2.0, eval("EVEN(-1)"));
		assertEquals(-3.0, eval("ODD(-2)"));
		assertEquals(1.0, eval("ISLIKE('a.b(c)', 'a.b(?)')"));
		assertEquals(0.0, eval("ISLIKE('axb', 'a.b')"));
		// half-open intervals that only touch do not overlap, in either order
		String first = "#2014-04-15 10:00:00#, #2014-04-15 11:00:00#", second = "#2014-04-15 11:00:00#, #2014-04-15 12:00:00#";
		assertEquals(0.0, eval("ISOVERLAPPED(" + first + ", " + second + ")"));
		assertEquals(0.0, eval("ISOVERLAPPED(" + second + ", " + first + ")"));
		assertEquals("", eval("EXTRACTSTRING('abcdef', 'x', 'e')"));
	}
}
