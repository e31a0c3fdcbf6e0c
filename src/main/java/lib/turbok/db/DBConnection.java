/*
 * Wraps one JDBC connection, opened as soon as an instance is built, and runs SQL over it: plain
 * commands, column discovery, and tab-delimited text export and import. newInstance loads the
 * driver and connects; every query method after that first checks isConnected, except
 * importFromFile. Each method opens its own Statement on the shared connection and closes it
 * itself. When the driver name contains "mysql", each such Statement gets a fetch size of
 * Integer.MIN_VALUE, which makes that driver stream rows one at a time instead of loading the
 * whole result. close drops the connection for good.
 */
package lib.turbok.db;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import lib.turbok.common.DiosLogs;
import lib.turbok.common.ValueType;
import lib.turbok.data.Column;
import lib.turbok.data.Columns;
import lib.turbok.util.TextFileLineReader;
import lib.turbok.util.UsefulTool;

public class DBConnection
{
	private String _driver;
	private String _server;
	private String _userName;
	private String _passWord;
	private Connection _conn =null;
	private String _commonParam;

	/**
	 * Loads the driver class by name before calling DriverManager, so the driver can register
	 * itself; any failure to load or connect is thrown out of newInstance, so no instance exists
	 * without a connection.
	 */
	private DBConnection(String driver, String server, String userName, String passWord) throws Exception
	{
		_driver   = driver;
		_server   = server;
		_userName = userName;
		_passWord = passWord;

		Class.forName(_driver);
		_conn = DriverManager.getConnection(_server, _userName, _passWord);
	}
	public static DBConnection newInstance(String driver, String server, String userName, String passWord) throws Exception
	{
		return new DBConnection(driver, server, userName, passWord);
	}
	
	public String getDriverName()
	{
		return _driver;
	}
	public String getServerName()
	{
		return _server;
	}
	public String getUserName()
	{
		return _userName;
	}
	public String getPassword()
	{
		return _passWord;
	}
	public Connection getConnection()
	{
		return _conn;
	}
	@Override
	public String toString()
	{
		return _userName + "/" + _passWord + "@" + _server + " [" + _driver + "]";
	}
	/**
	 * The failure of a close is only logged. Clearing _conn afterwards makes isConnected return
	 * false and makes a second close return at once.
	 */
	public void close()
	{
		if (_conn == null)
		{
			return;
		}
		
		try
		{
			_conn.close();
		}
		catch(SQLException e)
		{
			
			DiosLogs.trace(e);
		}
		_conn = null;
	}
	/**
	 * An SQLException from isClosed is logged and reported as not connected.
	 */
	public boolean isConnected()
	{
		boolean opened = false;
		try
		{
			opened = (((_conn != null) && (_conn.isClosed() == false)));
		}
		catch(SQLException e)
		{
			
			DiosLogs.trace(e);
		}
		return opened;
	}
	/**
	 * Runs any SQL statement and discards its results.
	 */
	public void executeCommand(String sql) throws Exception
	{
		if (!isConnected())
		{
			throw new Exception("Not Connected.");
		}
		Statement stmt = _conn.createStatement();
		if (isMySQL())
		{
			stmt.setFetchSize(Integer.MIN_VALUE);
		}
		stmt.execute(sql);
		stmt.close();
	}
	/**
	 * The condition 1 = 2 matches no rows, so only the table's column metadata comes back.
	 */
	public Columns getTableColumns(String  tableName) throws Exception
	{
		return getColumns( "SELECT * FROM " + tableName + " WHERE 1 = 2" );
	}

	/**
	 * Builds one Column per result column, in result order, using the column label and the value
	 * type mapped from the JDBC type code.
	 */
	public Columns getColumns(String selectQry) throws Exception
	{
		if (!isConnected())
		{
			throw new Exception("Not Connected.");
		}
		Statement stmt = _conn.createStatement();
		if (isMySQL())
		{
			stmt.setFetchSize(Integer.MIN_VALUE);
		}

		ResultSet rs = stmt.executeQuery(selectQry);
		ResultSetMetaData colInfos = rs.getMetaData();
		Columns columns = new Columns();
		for( int c = 1; c <= colInfos.getColumnCount(); c++)
		{
			Column column = new Column( colInfos.getColumnLabel(c), ValueType.getTypeFromJDBCTypes(colInfos.getColumnType(c)) );
			// Only Text columns carry a LEN property, taken from the driver's display size; other
			// types get none.
			if(column.getValueType() == ValueType.Text)
			{
				column.setProperty("LEN", colInfos.getColumnDisplaySize(c));
			}
			columns.addColumn(column);
		}
		rs.close();
		stmt.close();
		
		return columns;		
	}

	/**
	 * Writes the query result as UTF-8 text: one header line of column labels, then one line per
	 * row, fields separated by tabs and lines ended by "\n". With makeOneLine, each value first
	 * goes through UsefulTool.MakeSingleLine.
	 */
	public void exportToFile(String query, String filePath, boolean makeOneLine) throws Exception
	{	
		String charEncoding = "UTF8";
		String delimiter = "\t";
		
		if (!isConnected())
		{
			throw new Exception("not opened.");
		}
		Statement stmt = null;
		ResultSet rs = null;
		BufferedWriter out = null;
		stmt = _conn.createStatement();
		try
		{
			if (isMySQL())
			{
				stmt.setFetchSize(Integer.MIN_VALUE);
			}

			rs = stmt.executeQuery(query);
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(filePath)), charEncoding));

			ResultSetMetaData colInfos = rs.getMetaData();
			int colSize= colInfos.getColumnCount();
			// A result with no columns is rejected before anything is written, so the loops below
			// can always write column 1 before the first tab.
			if (colSize == 0)
			{
				throw new Exception("No Columns");
			}
			out.write(colInfos.getColumnLabel(1));
			for(int c = 2; c <= colSize; c++)
			{
				out.write(delimiter);
				out.write(colInfos.getColumnLabel(c));
			}
			out.write("\n");
			while (rs.next()) 	
			{
				String colValue = rs.getString(1);
				if(makeOneLine)
				{
					colValue = UsefulTool.MakeSingleLine( colValue );
				}
				// Values are written as read, NULL as an empty field; a value that itself holds a tab
				// or, without makeOneLine, a newline shifts the columns of that row.
				out.write(colValue == null ? "" : colValue);
				for(int c = 2; c <= colSize; c++)
				{
					out.write(delimiter);
					colValue = rs.getString(c);
					if(makeOneLine)
					{
						colValue = UsefulTool.MakeSingleLine( colValue );
					}
					out.write(colValue == null ? "" : colValue);
				}
				out.write("\n");
			}
		
			out.flush();
		}
		finally
		{
			// The file, the result set and the statement are closed on failure too.
			if (out != null)
			{
				out.close();
			}
			if (rs != null)
			{
				rs.close();
			}
			stmt.close();
		}
	}
	/**
	 * Same as the three-argument form with makeOneLine set to true.
	 */
	public void exportToFile(String query, String filePath) throws Exception
	{			
		exportToFile(query, filePath, true);
	}
	
	/**
	 * Inserts one row per tab-separated line of a UTF-8 file into insTable, after dropping the
	 * first skipLine lines. The column list names every table column in table order, while the
	 * placeholders follow each line's field count. So each line needs exactly one field per
	 * column, in that order, or its insert fails. All values are bound as strings.
	 */
	public void importFromFile(String filePath, String insTable, int skipLine) throws Exception
	{	
		TextFileLineReader in = new TextFileLineReader(filePath, "UTF-8");
		for(; skipLine > 0; skipLine--)
		{
			in.getNextLine();
		}

		String insFields = "";
		String checkQry = "SELECT * FROM " + insTable + " WHERE 1 = 2";
		Statement stmt = _conn.createStatement();
		if (isMySQL())
		{
			stmt.setFetchSize(Integer.MIN_VALUE);
		}
		ResultSet rs = stmt.executeQuery(checkQry);
		ResultSetMetaData colInfos = rs.getMetaData();
		int colSize= colInfos.getColumnCount();
		if (colSize == 0)
		{
			throw new Exception("No Columns");
		}
		// The names come from a query that returns no rows. For a table with columns id, name and
		// age this gives "id, name, age".
		insFields = colInfos.getColumnName(1);
		for(int c = 2; c <= colSize; c++)
		{
			insFields += ", " + colInfos.getColumnName(c);
		}

		rs.close();
		stmt.close();
		String[] lineText = null;
		while ((lineText = in.getNextLine('\t')) != null)
		{
			// A fresh statement is prepared for each line, because the number of placeholders
			// depends on that line. Three fields give "values (?, ?, ?)".
			String sql = "INSERT INTO " + insTable + "(" + insFields + ") values (?";
			for (int c = 1; c < lineText.length; c++)
			{
				sql += ", ?";
			}
			sql += ")";
			PreparedStatement pstmt = _conn.prepareStatement(sql);
			try
			{
				for (int c = 0; c < lineText.length; c++)
				{
					pstmt.setString(c + 1, lineText[c]);
				}
				pstmt.execute();
			}
			finally
			{
				pstmt.close();
			}
		}
		in.close();
	}

	/**
	 * A null driver name counts as not MySQL.
	 */
	public boolean isMySQL()
	{
		return _driver != null && _driver.contains("mysql");
	}
	
	public String getCommonParam()
	{
		return _commonParam;
	}
	public void setCommonParam(String value)
	{
		_commonParam = value;
	}

}
