/*
 * Presents a window of another ITabularData as its own table: each row index is shifted by
 * _startIndex before it reaches the source, and _length is reported as the row count. Column calls
 * and writes pass straight through, so changes show in the source.
 */
package lib.turbok.data;

import lib.turbok.common.DiosLogs;
import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;

/**
 * Partial Tablular data implementation
 * 
 */
public class PartialSequenceStore implements ITabularData
{
	private ITabularData _dataSource = null;
	private long _startIndex = -1;
	private long _length = 0;

	/**
	 * construct
	 * @param data
	 * @param startIndex
	 * @param length
	 */
	public PartialSequenceStore(ITabularData data, long startIndex, long length)
	{
		_dataSource = data;
		_startIndex = startIndex;
		// Stored as given; row is never compared with _length, so callers keep row below
		// getRowSize(). With startIndex 100, row 5 reads source row 105.
		_length = length;
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#clear()
	 */
	@Override
	public void clear()
	{
		// Only the reference is dropped; the source stays intact, and RowIndexerManager is told
		// that this view is closed.
		_dataSource = null;
		RowIndexerManager.onDataClosed(this);
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getCell(long, long)
	 */
	@Override
	public Object getCell(long col, long row) throws Exception
	{
		return _dataSource.getCell(col, row + _startIndex);
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#isNull(long, long)
	 */
	@Override
	public boolean isNull(long col, long row)
	{
		try
		{
			return _dataSource.isNull(col, row + _startIndex);			
		}
		catch(Exception e)
		{
			// Any exception from the source is logged, and the cell counts as null.
			DiosLogs.trace(e);
			return true;
		}
	}

	/**
	 * Writes through to the underlying data source.
	 * 
	 */
	@Override
	public void setCell(long col, long row, Object value) throws Exception
	{
		_dataSource.setCell(col, row + _startIndex, value);
	}

	@Override
	public long getColumnSize()
	{
		return _dataSource.getColumnSize();
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getRowSize()
	 */
	@Override
	public long getRowSize()
	{
		return _length;
	}


	@Override
	public String getColumnName(long col)
	{
		return _dataSource.getColumnName(col);
	}

	@Override
	public void setColumnName(long col, String colName)
	{
		_dataSource.setColumnName(col, colName);
	}
	
	@Override
	public long getColumnIndex(String colName)
	{
		return _dataSource.getColumnIndex(colName);
	}

	@Override
	public ValueType getColumnType(long col)
	{
		return _dataSource.getColumnType(col);
	}

	@Override
	public Object getColumnProperty(long col, String propName)
	{
		return _dataSource.getColumnProperty(col, propName);
	}
}
