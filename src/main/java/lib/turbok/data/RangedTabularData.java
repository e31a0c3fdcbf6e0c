/*
 * Exposes a row range of another ITabularData, shifting each row by _startRow, with the range
 * clamped to the source's rows when it is built; column calls delegate unchanged.
 */
package lib.turbok.data;

import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;

/**
 * Ranged Tabular Data. Subset of object
 * 
 */
public class RangedTabularData implements ITabularData
{
	private ITabularData _data = null;
	private long _startRow = -1;
	private long _length = 0;

	/**
	 * 
	 * @param data
	 * @param startRow
	 * @param length
	 */
	public RangedTabularData(ITabularData data, long startRow, long length)
	{
		_data = data;
		_startRow = startRow;
		_length = length;
		// With 50 source rows, a start of 50 or more gives an empty range (start -1, length 0),
		// and start 40 with length 20 would end at 60, so it is cut to 10 rows.
		if(_data.getRowSize() <= _startRow)
		{
			_startRow = -1;
			_length = 0;
		}
		else if(_data.getRowSize() <= _startRow + _length)
		{
			_length = data.getRowSize() - _startRow;
		}
		
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#clear()
	 */
	@Override
	public void clear()
	{
		_data = null;
		// After clear, _data is null, so only getRowSize, which returns 0, still works.
		_startRow = 0;
		_length = 0;
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getCell(long, long)
	 */
	@Override
	public Object getCell(long col, long row) throws Exception
	{
		return _data.getCell(col, row + _startRow);
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#isNull(long, long)
	 */
	@Override
	public boolean isNull(long col, long row)
	{
		// Runtime exceptions from the source's isNull pass straight to the caller.
		return _data.isNull(col, row + _startRow);
	}
	
	@Override
	public void setCell(long col, long row, Object value) throws Exception
	{
		_data.setCell(col, row + _startRow, value);
	}
	
	@Override
	public long getRowSize()
	{
		return _length;
	}

	@Override
	public long getColumnSize()
	{
		return _data.getColumnSize();
	}

	@Override
	public String getColumnName(long col)
	{
		return _data.getColumnName(col);
	}

	@Override
	public void setColumnName(long col, String colName)
	{
		_data.setColumnName(col, colName);
	}
	
	@Override
	public long getColumnIndex(String colName)
	{
		return _data.getColumnIndex(colName);
	}

	@Override
	public ValueType getColumnType(long col)
	{
		return _data.getColumnType(col);
	}

	@Override
	public Object getColumnProperty(long col, String propName)
	{
		return _data.getColumnProperty(col, propName);
	}
}
