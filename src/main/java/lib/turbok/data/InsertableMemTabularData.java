/*
 * Keeps a table in memory as a list of row arrays whose width matches a shared Columns
 * description. Cell reads and writes index into that list, and column metadata calls are forwarded
 * to Columns. Rows can be inserted at a position or appended, and setCell pads the table with
 * empty rows to reach a row. The static factories build a new table by copying rows from another
 * ITabularData, either every column or a chosen list of columns.
 */
package lib.turbok.data;

import java.util.LinkedList;
import java.util.List;

import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;

public class InsertableMemTabularData implements ITabularData 
{
	private Columns _columns;
	/**
	 * Each element is one row. Rows added by insertAt or by setCell padding have exactly
	 * _columns.size() entries. Because this is a LinkedList, every get by row index walks the
	 * list.
	 */
	private List<Object[]> _recordBuffer = null;
	
	public InsertableMemTabularData(final Columns columns)
	{
		_columns = columns;
		_recordBuffer = new LinkedList<Object []>();
	}
	
	public synchronized void insertAt(final long row, Object[] columnValues) throws IllegalArgumentException
	{
		if(columnValues.length != _columns.size())
			throw new IllegalArgumentException("columnValues has same number of values as Columns.");
		
		// A row index inside the current list inserts there and shifts later rows down. An index
		// at or past the end appends instead, so row 7 on a 3-row table becomes row 3.
		if(!_recordBuffer.isEmpty() && row<_recordBuffer.size())
			_recordBuffer.add((int)row, columnValues);
		else
			_recordBuffer.add(columnValues);
	}
	
	@Override
	public void clear() 
	{
		_recordBuffer = null;
		RowIndexerManager.onDataClosed(this);
	}

	@Override
	public synchronized Object getCell(final long col, final long row) throws Exception
	{
		return _recordBuffer.get((int)row)[(int)col];
	}
	
	@Override
	public synchronized boolean isNull(final long col, final long row)
	{
		if(_recordBuffer.get((int)row)[(int)col]==null)
			return true;
		return false;
	}
	
	@Override
	public synchronized void setCell(final long col, final long row, final Object value) throws Exception
	{
		if(row >= _recordBuffer.size())
		{
			// Pads with rows of nulls until the list holds row+1 entries. For example, setting row
			// 4 on a 2-row table adds rows 2, 3 and 4.
			while(_recordBuffer.size() < row+1)
				_recordBuffer.add(new Object[_columns.size()]);
		}
		_recordBuffer.get((int)row)[(int)col] = value;
	}

	@Override
	public long getColumnSize() 
	{
		return _columns.size();
	}

	@Override
	public synchronized long getRowSize() 
	{
		return _recordBuffer.size();
	}

	@Override
	public String getColumnName(final long col)
	{
		return _columns.getColumnName((int)col);
	}

	@Override
	public void setColumnName(final long col, final String colName) 
	{
		_columns.getColumn((int)col).setName(colName);
	}

	@Override
	public long getColumnIndex(final String colName) 
	{
		return _columns.getIndex(colName);
	}

	@Override
	public ValueType getColumnType(final long col) 
	{
		return _columns.getColumnType((int)col);
	}
	
	@Override
	public Object getColumnProperty(final long col, final String propName) 
	{
		return _columns.getColumn((int)col).getProperty(propName);
	}
	
	public static InsertableMemTabularData newInstance(final ITabularData data, final List<Integer> columnIdx) throws Exception
	{
		Columns columns = new Columns();
		// Column k of the new table is source column columnIdx.get(k), so an index repeated in the
		// list copies that column twice.
		for(int idx : columnIdx)
		{
			columns.addColumn(data.getColumnName((long)idx), data.getColumnType((long)idx));
		}
		
		InsertableMemTabularData newData = new InsertableMemTabularData( columns );
		for(long row=0;row<data.getRowSize();row++)
		{
			Object[] columnValues = new Object[ columns.size() ];
			for(int col=0;col<columnIdx.size();col++)
				columnValues[col] = data.getCell(columnIdx.get(col), row);
			// The loop index always equals the current row count here, so every insertAt call
			// appends.
			newData.insertAt(row, columnValues);
		}
		return newData;
	}
	
	public static InsertableMemTabularData newInstance(final ITabularData data) throws Exception
	{
		Columns columns = new Columns();
		for(long col=0;col<data.getColumnSize();col++)
		{
			columns.addColumn(data.getColumnName(col), data.getColumnType(col));
		}
		
		InsertableMemTabularData newData = new InsertableMemTabularData( columns );
		for(long row=0;row<data.getRowSize();row++)
		{
			Object[] columnValues = new Object[ columns.size() ];
			for(int col=0;col<columns.size();col++)
				columnValues[col] = data.getCell(col, row);
			newData.insertAt(row, columnValues);
		}
		return newData;
	}
}
