/*
 * Reports as a Bool whether a SQL query returns at least one row. It takes five Text arguments:
 * the query, a driver name, a server, a user name and a password. A DBConnection is opened for the
 * call, the query runs once, and the finally block closes whichever of the statement, result set
 * and connection were created. Any exception while connecting or querying sets 0.0 instead of
 * propagating.
 */
package lib.turbok.expr.function;

import java.sql.ResultSet;
import java.sql.Statement;

import lib.turbok.common.ICalculatable;
import lib.turbok.common.ValueType;
import lib.turbok.db.DBConnection;
import lib.turbok.expr.ParserException;
import lib.turbok.expr.ValueToken;
import lib.turbok.expr.ValueTokenList;

public class ExistDB implements ICalculatable {

	@Override
	public Object doCalc(ValueTokenList params) throws Exception {
		ValueToken first = params.get(0);
		ValueToken second = params.get(1);
		ValueToken third = params.get(2);
		ValueToken fourth = params.get(3);
		ValueToken fifth = params.get(4);
		ValueToken returnValue = new ValueToken();

		if (!(first.getValueType() == ValueType.Text
				&& second.getValueType() == ValueType.Text
				&& third.getValueType() == ValueType.Text
				&& fourth.getValueType() == ValueType.Text && fifth
						.getValueType() == ValueType.Text)) {
			throw new ParserException("Arguments Type Mismatch.");
		}

		String query = (String) first.getValue();
		String driver = (String) second.getValue();
		String server = (String) third.getValue();
		String userName = (String) fourth.getValue();
		String passWord = (String) fifth.getValue();
		DBConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			// The driver text is checked for the substring mysql to decide whether to stream rows.
			boolean isMySQL = driver.contains("mysql");
			conn = DBConnection
					.newInstance(driver, server, userName, passWord);
			stmt = conn.getConnection().createStatement();
			if (isMySQL) {
				// With the MySQL driver, a fetch size of Integer.MIN_VALUE streams rows one at a
				// time instead of loading the whole result.
				stmt.setFetchSize(Integer.MIN_VALUE);
			}
			rs = stmt.executeQuery(query);
			// Only the first row is fetched: the value is 1.0 when that row exists and 0.0
			// otherwise.
			returnValue.setValue(rs.next() ? 1.0 : 0.0);
		} catch (Exception xe) {
			returnValue.setValue(0.0);
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (rs != null) {
				rs.close();
			}
			if (conn != null) {
				conn.close();
			}
		}

		returnValue.setValueType(ValueType.Bool);

		return returnValue;
	}

}
