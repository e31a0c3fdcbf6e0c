/*
 * Presents several tables as one grid by placing each on a rectangle of cells and forwarding cell
 * reads and writes to the table covering that cell. The first table sits at the origin. Later ones
 * go either to the right of the current columns, from row 0 with their own height, or below the
 * current rows, across the current width. Column metadata is merged into one list, and the row
 * count grows only with vertical additions.
 */
package lib.turbok.data;

import java.util.ArrayList;
import java.util.List;

import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;

public class TiledTabularData implements ITabularData {
	/**
	 * One placed table and its half-open cell rectangle: columns _x1 up to but not including _x2,
	 * rows _y1 up to but not including _y2.
	 */
	private class TiledElement {
		private long _x1 = 0, _y1 = 0, _x2 = 0, _y2 = 0;
		
		private ITabularData _data = null;
		
		public TiledElement(ITabularData data, long x1, long y1, long x2, long y2) {
			_data = data;
			_x1 = x1; _y1 = y1; _x2 = x2; _y2 = y2;
		}
		
		/**
		 * Upper bounds are exclusive, so tiles placed edge to edge never both claim a cell; for a
		 * tile spanning rows 10 to 15, row 15 already falls outside.
		 */
		public boolean cellInRect(long col, long row) {
			if (_x1 <= col && col < _x2 && _y1 <= row && row < _y2)
				return true;
			return false;
		}
		
		public ITabularData getData() { return _data; }
		public long getStartX() { return _x1; }
		public long getStartY() { return _y1; }
	}
	
	private Columns _columns = null;
	private List<TiledElement> _dataList;

	private long _rowTotalNum = 0;
	
	/**
	 * Tile that answered the last lookup, so runs of reads inside one tile skip the list scan;
	 * reset by clear.
	 */
	private TiledElement _lastElem = null;

	public TiledTabularData() {
		_columns = new Columns();
		_dataList = new ArrayList<TiledElement>();
	}

	public TiledTabularData(ITabularData data) {
		this();
		addFirst(data);
	}
	
	private boolean addFirst(ITabularData data) {
		for (long col=0; col<data.getColumnSize(); ++col) {
			_columns.addColumn(new Column(data.getColumnName(col), data.getColumnType(col)));
		}
		_dataList.add(new TiledElement(data, 0, 0, data.getColumnSize(), data.getRowSize()));
		_rowTotalNum = data.getRowSize();
		return true;
	}
	
	public boolean addHorizontalTabularData(ITabularData data) {
		if (_dataList.isEmpty())
			return addFirst(data);
		
		// Placed to the right of the existing columns with its own data's height, so it must be
		// added before its columns, while getColumnSize still returns the old width.
		// _rowTotalNum is not changed.
		_dataList.add(new TiledElement(data, getColumnSize(), 0, getColumnSize()+data.getColumnSize(), data.getRowSize()));
		
		for (long col=0; col<data.getColumnSize(); ++col) {
			_columns.addColumn(new Column(data.getColumnName(col), data.getColumnType(col)));
		}
		return true;
	}
	
	public boolean addVerticalTabularData(ITabularData data) {
		if (_dataList.isEmpty())
			return addFirst(data);

		// A table is stacked only if its column count and each column type match by position;
		// names are not compared, and on a mismatch nothing is added and false is returned.
		boolean isOk = data.getColumnSize() == getColumnSize();
		for (long col=0; isOk && col<data.getColumnSize(); ++col)
			isOk = data.getColumnType(col) == this.getColumnType(col);
		
		if (isOk) {
			// Example: with 3 columns and 10 rows, a 5-row table is placed at columns 0 to 3, rows
			// 10 to 15, and the row total becomes 15.
			_dataList.add(new TiledElement(data, 0, getRowSize(), getColumnSize(), getRowSize()+data.getRowSize()));
			_rowTotalNum += data.getRowSize();
		}
		return isOk;
	}

	@Override
	public void clear() {
		_columns.clear();
		_dataList.clear();
		_rowTotalNum = 0;
		_lastElem = null;
		RowIndexerManager.onDataClosed(this);
	}
	
	/**
	 * Null when no tile covers the cell, such as rows below a shorter tile added horizontally.
	 */
	private TiledElement getElement(long col, long row) {
		if (_lastElem != null && _lastElem.cellInRect(col, row))
			return _lastElem;
		
		for (TiledElement elem : _dataList) {
			if (elem.cellInRect(col, row)) {
				_lastElem = elem;
				return elem;
			}
		}
		return null;
	}
	
	@Override
	public Object getCell(long col, long row) throws Exception {
		TiledElement elem = getElement(col, row);
		if (elem != null)
			return elem.getData().getCell(col-elem.getStartX(), row-elem.getStartY());
		return null;
	}

	@Override
	public boolean isNull(long col, long row) {
		TiledElement elem = getElement(col, row);
		if (elem != null)
			return elem.getData().isNull(col-elem.getStartX(), row-elem.getStartY());
		// Cells covered by no tile count as null, and setCell below ignores them.
		return true;
	}

	@Override
	public void setCell(long col, long row, Object value) throws Exception {
		TiledElement elem = getElement(col, row);
		if (elem != null)
			elem.getData().setCell(col-elem.getStartX(), row-elem.getStartY(), value);
	}

	@Override
	public long getColumnSize() {
		if (_columns == null)
			return 0;
		return _columns.size();
	}

	@Override
	public long getRowSize() {
		return _rowTotalNum;
	}

	@Override
	public String getColumnName(long col) {
		if (_columns == null)
			return null;
		return _columns.getColumn((int)col).getName();
	}

	@Override
	public void setColumnName(long col, String colName) {
		if (_columns == null)
			return;
		_columns.getColumn((int)col).setName(colName);
	}
	
	@Override
	public long getColumnIndex(String colName) {
		return (_columns == null) ? -1 : _columns.getIndex(colName);
	}

	@Override
	public ValueType getColumnType(long col) {
		if (_columns == null)
			return null;
		return _columns.getColumn((int)col).getValueType();
	}
	
	public void setColumnType(long col, ValueType valueType) {
		if (_columns == null)
			return;
		_columns.getColumn((int)col).setValueType(valueType);
	}
	
	@Override
	public Object getColumnProperty(long col, String propName) {
		return _columns.getColumn((int)col).getProperty(propName);
	}
}
