/*
 * Two small demonstrations: main prints the Levenshtein distance for three string pairs, and
 * makeFileMapStore builds a four-column table store, writes one value per column, reads the first
 * back and then calls clearAndDelete on it.
 */
package lib.turbok.sample;

import java.util.Date;

import lib.turbok.common.ValueType;
import lib.turbok.data.Columns;
import lib.turbok.data.FileMapStore;
import lib.turbok.data.TabularDataCreator;
import lib.turbok.expr.function.LevenshteinDist;

public class DiosSample {

	
	public static void main(String[] args) {
		String[] X = new String[] { "spam", "ham", "hyundai" };
		String[] Y = new String[] { "ham", "ham", "honda" };
		for (int i = 0; i < X.length; i++) {
			// Pairs are matched by index, so X and Y must have the same length.
			System.out.println(X[i] + " and " + Y[i]  + " --> " + LevenshteinDist.calculate(X[i], Y[i]));
		}

	}
	
	
	public static void makeFileMapStore() throws Exception {
		Columns cols = new Columns();
		cols.addColumn("ROWNUM", ValueType.Integer);
		cols.addColumn("C_TEXT", ValueType.Text);
		cols.addColumn("C_NUMBER", ValueType.Real);
		cols.addColumn("C_DATE", ValueType.DateTime);
		
		long initRowNum = 0;
		FileMapStore fileMap = TabularDataCreator.newTabularData(cols, initRowNum);
		// The four values follow the declared column order and types, all with second index 1.
		fileMap.setCell(0, 1, 1);
		fileMap.setCell(1, 1, "TEXT");
		fileMap.setCell(2, 1, 2.1d);
		fileMap.setCell(3, 1, new Date());
		Object oValue = fileMap.getCell(0, 1);
		if (oValue != null) {
			// The store gives an Integer column's value as a Long.
			long value = (Long) oValue;
			System.out.println("Value: " + value);
		}
		fileMap.clearAndDelete(true);
	}
}
