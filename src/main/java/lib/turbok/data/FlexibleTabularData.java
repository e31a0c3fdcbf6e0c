/*
 * Spreads one table's columns across a list of FileMapStore objects, each holding a fixed block of
 * _columnBaseNum columns. A table column index is split into a store number (index /
 * _columnBaseNum) and a local column (index % _columnBaseNum), and every cell, name and type call
 * is forwarded to that store. The table widens only through setCell, which appends stores until
 * the column exists. Width is the store count times the block size, and the row count is the
 * longest store's. After clear the store list is null, and most calls return null, 0, -1 or do
 * nothing.
 */
package lib.turbok.data;

import java.util.ArrayList;
import java.util.List;

import lib.turbok.common.DiosLogs;
import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;
import lib.turbok.util.DataFileManager;

/**
 * Flexible tabular data manages series of FileMapStore. Each of them has the
 * same number of rows and the same number of columns (16 by default).<br>
 * 
 * If the number of columns exceeds the columns available, a new FileMapStore
 * will be create and the created columns will be filled with null.
 *<br>
 */
public class FlexibleTabularData implements ITabularData {

	/**
	 * Columns per internal store; it is the divisor that maps a table column to its store and the
	 * modulus that gives the local column.
	 */
	private long _columnBaseNum = 16;
	
	private String _filePrefix = "";
	
	private List<FileMapStore> _internalData = null;
	
	public FlexibleTabularData(String filePrefix) throws Exception{
		this(filePrefix, 16);
	}
	public FlexibleTabularData(String filePrefix, long basisColumnNum) throws Exception{
		_filePrefix = filePrefix;
		_columnBaseNum = basisColumnNum;
		
		this._internalData = new ArrayList<FileMapStore>();
		// Creating the first store here means getColumnSize starts at _columnBaseNum instead of 0.
		appendNewStore();
	}
	
	public void appendNewStore() throws Exception{
		String fileName = DataFileManager.generateUniqueFile(_filePrefix,"dmap",true);
		Columns columns = new Columns();
		// Names continue the table-wide numbering: with base 16 and two stores present
		// getColumnSize is 32, so the new store's columns are COL33 to COL48.
		long cno = getColumnSize() + 1;
		for(long i=0;i<_columnBaseNum;i++,cno++){
			String colName = "COL" + cno;
			columns.addColumn(new Column(colName));
		}
		
		FileMapStore fms = new FileMapStore(columns, fileName);
		synchronized (_internalData) {
			if(!this._internalData.isEmpty()){
				// When stores already exist, a null is written into each new cell for every row
				// the first store holds, for example 10 rows by 16 columns gives 160 writes.
				long len = this._internalData.get(0).getRowSize();
				if(len >= 0){
					for(long col=0;col<fms.getColumnSize();col++) {
						for(long row=0;row<len;row++) {
							fms.setCell(col, row, null);
						}
					}
				}
			}
			_internalData.add(fms);
		}
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void clear() {
		if(_internalData!=null){
			synchronized (_internalData) {
				for(FileMapStore fms : _internalData)
					fms.clear();
				_internalData.clear();
			}
		}
		// Once the list is null, getters return null, 0, -1 or Unknown and setCell returns without
		// writing.
		_internalData = null;
		
		/** Removing record when closed */
		RowIndexerManager.onDataClosed(this);
	}

	private FileMapStore getInternalStore(long col) {
		if(_internalData == null)
			return null;
		// With base 16, column 37 gives store 2 and local column 37 % 16 = 5. An index past the
		// last store makes get throw; only setCell grows the list.
		int fileNo = (int) (col / _columnBaseNum);
		synchronized (_internalData) {
			return _internalData.get(fileNo);
		}
	}
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Object getCell(long col, long row)
		throws Exception
	{
		FileMapStore fms = getInternalStore(col);
		if(fms == null)
			return null;
		return fms.getCell(col % _columnBaseNum, row);		
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public boolean isNull(long col, long row){
		try{
			Object value = getCell(col,row);
			if(value==null)
				return true;
			else
				return false;
		}catch(Exception xe){
			DiosLogs.trace(xe);
			return true;
		}
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void setCell(long col, long row, Object value)
		throws Exception
	{
		if(_internalData == null) return;
		

		int fileNo = (int) (col / _columnBaseNum);
		FileMapStore fms = null;
		synchronized (_internalData) {
			// Writing past the current width appends stores until the column exists, for example
			// column 40 with one store appends two more. The monitor is reentrant, so the lock
			// taken inside appendNewStore does not block here.
			while(fileNo >= _internalData.size())
				appendNewStore();
			
			fms = _internalData.get(fileNo);
		}
		if(fms == null)
			return;

		fms.setCell(col % _columnBaseNum, row, value);

	}
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public long getColumnSize(){
		if(_internalData == null) return 0;
		
		synchronized (_internalData) {
			return _internalData.size() * _columnBaseNum;			
		}
	}
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public long getRowSize(){
		if(_internalData == null) return 0;
		
		synchronized (_internalData) {
			// A cell written in a later store can make that store longer than the first, so the
			// longest store gives the row count.
			long rowSize = 0;
			for(FileMapStore fms : _internalData)
				rowSize = Math.max(rowSize, fms.getRowSize());
			return rowSize;
		}
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public String getColumnName(long index){
		FileMapStore fms = getInternalStore(index);
		if(fms == null)
			return null;
		return fms.getColumnName(index % _columnBaseNum);
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void setColumnName(long index, String columnName){
		FileMapStore fms = getInternalStore(index);
		if(fms == null)
			return;
		fms.setColumnName(index % _columnBaseNum, columnName);
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public long getColumnIndex(String columnName){
		if(_internalData == null) return -1;
		
		synchronized (_internalData) {
			// col is the table index of each store's first column, so a match at local 3 in the
			// second store returns 16 + 3 = 19. The first store that knows the name wins.
			long col = 0;
			for(FileMapStore fms : _internalData){
				long tmpCol = fms.getColumnIndex(columnName);
				if(tmpCol != -1)
					return tmpCol + col;
				col += _columnBaseNum;
			}
			return -1;			
		}
	}
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public ValueType getColumnType(long index){
		FileMapStore fms = getInternalStore(index);
		if(fms == null)
			return ValueType.Unknown;
		return fms.getColumnType(index % _columnBaseNum);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public Column getColumn(long index){
		FileMapStore fms = getInternalStore(index);
		if(fms == null)
			return null;
		return fms.getColumn(index % _columnBaseNum);
	}
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Object getColumnProperty(long index, String name)
	{
		Column column = getColumn(index);
		return column == null ? null : column.getProperty(name);
	}
	/**
	 * Setting all the values within a row to null.
	 * @param row
	 * @throws Exception
	 */
	public void setRowToNull(long row) throws Exception{
		// setCell on existing columns adds no stores, so the width read on each pass stays the
		// same.
		for(long col=0;col<getColumnSize();col++)
			setCell(col, row, null);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void changeColumnType(long col, ValueType valueType, boolean forced)
			throws IllegalStateException {
		
		FileMapStore fms = getInternalStore(col);
		if(fms == null)
			return;
		ValueType oldType = fms.getColumnType(col % _columnBaseNum);
		// A matching type returns before the store's conversion is called at all.
		if(oldType == valueType)
			return;
		fms.changeColumnType(col % _columnBaseNum, valueType, forced);
	}

}
