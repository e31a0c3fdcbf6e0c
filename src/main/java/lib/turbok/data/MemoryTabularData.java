/*
 * Holds a whole table in a two-dimensional array sized at construction, with column names and
 * types kept in Columns. The two newInstance methods build such a table by copying cell references
 * from any ITabularData, either every column or a chosen list.
 */
package lib.turbok.data;

import java.util.List;

import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;

/**
 * Memory Table
 * 
 */
public class MemoryTabularData implements ITabularData
{
	private Columns _columns;
	private long _rowSize;

	private Object[][] _dataBuffer = null;
	public MemoryTabularData(Columns columns, long rowSize)
	{
		_columns = columns;
		_rowSize = rowSize;		
		// Every row is allocated here and every cell starts null; rowSize is cast to int, and the
		// row count never changes afterwards.
		_dataBuffer = new Object[(int)rowSize][_columns.size()];
	}
	@Override
	public void clear()
	{
		// With the array dropped, cell methods cannot be used after clear; RowIndexerManager is
		// told that this table is closed.
		_dataBuffer = null;
		RowIndexerManager.onDataClosed(this);
	}

	@Override
	public Object getCell(long col, long row) throws Exception
	{
		return _dataBuffer[(int)row][(int)col];
	}

	@Override
	public boolean isNull(long col, long row)
	{
		if(_dataBuffer[(int)row][(int)col] == null) return true; 
		else return false;
	}

	@Override
	public void setCell(long col, long row, Object value) throws Exception
	{
		_dataBuffer[(int)row][(int)col] = value;
	}

	@Override
	public long getColumnSize()
	{
		return _columns.size();
	}

	@Override
	public long getRowSize()
	{
		return _rowSize;
	}

	@Override
	public String getColumnName(long col)
	{
		return _columns.getColumnName((int)col);
	}
	
	@Override
	public void setColumnName(long col, String colName)
	{
		_columns.getColumn((int)col).setName(colName);
	}
	
	@Override
	public long getColumnIndex(String colName)
	{
		return _columns.getIndex(colName);
	}

	@Override
	public ValueType getColumnType(long col)
	{
		return _columns.getColumnType((int)col);
	}

	@Override
	public Object getColumnProperty(long col, String propName)
	{
		return _columns.getColumn((int)col).getProperty(propName);
	}
	
	/**
	 * New column i copies source column columnIdx.get(i): for [2, 0], new column 0 comes from
	 * source column 2 and new column 1 from source column 0. Values are copied as references, one
	 * cell at a time.
	 */
	public static MemoryTabularData newInstance(ITabularData data, List<Integer> columnIdx) throws Exception
	{
		Columns columns = new Columns();
		for(int idx : columnIdx)
		{
			columns.addColumn(data.getColumnName(idx), data.getColumnType(idx));
		}
		
		MemoryTabularData newData = new MemoryTabularData(columns, data.getRowSize());
		for(long row = 0; row < data.getRowSize(); row++)
		{
			for(long col = 0; col < columnIdx.size(); col++)
			{
				newData.setCell(col, row, data.getCell(columnIdx.get((int)col), row));
			}
		}
		return newData;
	}
	
	/**
	 * Copies every row and column, keeping the source's names, types and column order.
	 */
	public static MemoryTabularData newInstance(ITabularData data) throws Exception
	{
		Columns columns = new Columns();
		for(long col = 0; col < data.getColumnSize(); col++)
		{
			columns.addColumn(data.getColumnName(col), data.getColumnType(col));
		}
		
		MemoryTabularData newData = new MemoryTabularData(columns, data.getRowSize());
		for(long row = 0; row < data.getRowSize(); row++)
		{
			for(long col = 0; col < columns.size(); col++)
			{
				newData.setCell(col, row, data.getCell(col, row));
			}
		}
		return newData;
	}
}
