package lib.turbok.data;

import java.util.ArrayList;
import java.util.List;

import lib.turbok.common.DiosLogs;
import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;

/**
 * Data object having both memory and file represenation
 * 
 */
public class MemoryFileTabularData implements ITabularData
{
	/**
	 * Columns
	 */
	private Columns _columns = null;

	/**
	 * Memory Limit
	 */
	private int _memoryLimit = 1024;
	
	/**
	 * File path to store rest of data
	 */
	private String _dataFilePath = null;
	
	/**
	 * In memory Data Buffer
	 */
	private List<Object[]> _dataBuffer = null;
	
	/**
	 * Created when a row beyond the memory limit is written
	 */
	private FileMapStore _fileStore = null;
	
	/**
	 * constructor
	 * @param columns
	 */
	public MemoryFileTabularData(Columns columns)
	{
		// Uses a default limit of 1024 in-memory rows and a fresh unique file path.
		this(columns, 1024, TabularDataCreator.getUniqueDataFilePath(true));
	}
	/**
	 * constructor
	 * @param columns
	 * @param memoryLimit
	 */
	public MemoryFileTabularData(Columns columns, int memoryLimit)
	{
		this(columns, memoryLimit, TabularDataCreator.getUniqueDataFilePath(true));
	}
	/**
	 * constructor
	 * @param columns
	 * @param memoryLimit
	 * @param dataFilePath
	 */
	public MemoryFileTabularData(Columns columns, int memoryLimit, String dataFilePath)
	{
		_columns = columns;
		_memoryLimit = memoryLimit;
		_dataFilePath = dataFilePath;
		_dataBuffer = new ArrayList<Object[]>();
	}
	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#clear()
	 */
	@Override
	public void clear()
	{
		// clear memory data
		if(_dataBuffer != null)
		{
			_dataBuffer.clear();
		}
		// After clear the buffer is null, so any later cell or row-size call throws.
		_dataBuffer = null;
		
		// clear file store
		if(_fileStore != null)
		{
			_fileStore.clearAndDelete(true);
		}
		_fileStore = null;
		RowIndexerManager.onDataClosed(this);
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getCell(long, long)
	 */
	@Override
	public Object getCell(long col, long row) throws Exception
	{
		// Rows below the limit are read from memory and the rest from the file store, shifted
		// down, e.g. with limit 1024 row 1030 is file row 6. Reading a file row before any was
		// written throws because the store is null.
		if(row < _memoryLimit)
		{
			Object[] buf = _dataBuffer.get((int)row);
			// Reading an in-memory row that was never written throws, since the buffer only grows
			// on setCell.
			return buf == null ? null : buf[(int)col];
		}
		else
		{
			return _fileStore.getCell(col, row - _memoryLimit);
		}
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#isNull(long, long)
	 */
	@Override
	public boolean isNull(long col, long row)
	{
		try
		{
			return getCell(col, row) == null ? true : false;			
		}
		catch(Exception xe)
		{
			DiosLogs.trace(xe);
			return true; 
		}
	}

	private void ensureBuffer(long row) throws Exception
	{
		// Grows the buffer with empty rows up to the requested row, but never beyond the memory
		// limit.
		int minSize = (int)Math.min(row + 1, _memoryLimit);
		while(_dataBuffer.size() < minSize)
		{
			_dataBuffer.add(new Object[_columns.size()]);
		}
	}
	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#setCell(long, long, java.lang.Object)
	 */
	@Override
	public void setCell(long col, long row, Object value) throws Exception
	{
		// rows past the memory limit go to the file store
		if(row >= _memoryLimit)
		{
			if(_fileStore == null)
			{
				// The file store is created lazily on the first write past the limit.
				_fileStore = new FileMapStore(_columns, _dataFilePath);
			}
			_fileStore.setCell(col, row - _memoryLimit, value);
		}
		else
		{
			ensureBuffer(row);
			Object[] buf = _dataBuffer.get((int)row);
			buf[(int)col] = value;
		}
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getColumnSize()
	 */
	@Override
	public long getColumnSize()
	{
		return _columns.size();
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getRowSize()
	 */
	@Override
	public long getRowSize()
	{
		// The count includes every buffered row, even padding rows that were only added by
		// ensureBuffer; once a row went to the file, the memory part counts in full.
		return _fileStore == null ? _dataBuffer.size() : _memoryLimit + _fileStore.getRowSize();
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
}
