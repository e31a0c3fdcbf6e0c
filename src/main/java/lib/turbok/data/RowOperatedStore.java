package lib.turbok.data;

import lib.turbok.common.DiosLogs;
import lib.turbok.common.IIndexer;
import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;

/**
 * IIndexer가 적용된 ITabularData 구현체.<br>
 * 기능은 제한적이며 인덱서를 적용하여 행 순서를 바꿔 접근하는 클래스로<br> 
 * 편집 기능이 변경되면 정상적으로 동작하지 않으므로 주의한다.
 * 
 * @see lib.turbok.common.ITabularData
 * @see lib.turbok.common.IIndexer
 *
 */
public class RowOperatedStore implements ITabularData {
	/** 데이타 소스 */
	private ITabularData _dataSource = null;
	/** 인덱서 */
	private IIndexer _rowOpr = null;
	/** 클리어시 인덱서를 해제할 것인지 여부. 기본으로 false */
	private boolean _closeRowOpr = false;
	
	public RowOperatedStore(ITabularData data, IIndexer rowOpr) {
		this(data, rowOpr, false);
	}
	
	public RowOperatedStore(ITabularData data, IIndexer rowOpr, boolean closeRowOpr) {
		_dataSource = data;
		_rowOpr = rowOpr;
		_closeRowOpr = closeRowOpr;
	}
	
	/**
	 * Without an indexer, row numbers pass straight through to the source.
	 */
	private long adjustRowIdx(long row) throws Exception {
		return _rowOpr == null ? row : _rowOpr.getIndex(row);
	}
	
	/**
	 * 설정된 인덱서를 기반으로 원본 값을 반환함.
	 * 
	 * @param row - 인덱스
	 * @return -1일 경우 오류.
	 */
	public long getOriginalRowIndex(long row) {
		try {
			// A lookup failure gives -1 rather than an exception, so callers must check for it.
			return adjustRowIdx(row);
		}
		catch (Exception e) {
			DiosLogs.trace(e);
			return -1;
		}
	}
	
	/**
	 * 인덱서 반환.
	 * 
	 * @return 인덱서
	 */
	public IIndexer getIndexer() { return _rowOpr; }
	/**
	 * 데이터 반환.
	 * 
	 * @return 원본 데이터
	 */
	public ITabularData getSourceData() {
		return _dataSource;
	}
	
	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#clear()
	 */
	@Override
	public void clear() {
		// The source is dropped but not cleared; its owner still controls it.
		_dataSource = null;
		
		// The indexer is closed only if this store was built to own it; otherwise it is just
		// released.
		if(_closeRowOpr && _rowOpr != null) {
			_rowOpr.close();
		}
		
		_rowOpr = null;
		
		// 매니저에 닫힘 사실을 전달
		RowIndexerManager.onDataClosed(this);
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getCell(long, long)
	 */
	@Override
	public Object getCell(long col, long row) throws Exception {
		return _dataSource.getCell(col, adjustRowIdx(row));
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#isNull(long, long)
	 */
	@Override
	public boolean isNull(long col, long row) {
		try {
			return _dataSource.isNull(col, adjustRowIdx(row));
		}
		catch (Exception e) {
			DiosLogs.trace(e);
			// When the row lookup fails the cell is reported as null, not as an error.
			return true;
		}
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#setCell(long, long, java.lang.Object)
	 */
	@Override
	public void setCell(long col, long row, Object value) throws Exception {
		_dataSource.setCell(col, adjustRowIdx(row), value);
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getColumnSize()
	 */
	@Override
	public long getColumnSize() {
		return _dataSource.getColumnSize();
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getRowSize()
	 */
	@Override
	public long getRowSize() {
		// The indexer's row count wins, so a shrunk indexer hides trailing source rows.
		return _rowOpr == null ? _dataSource.getRowSize() : _rowOpr.getRowSize();
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getColumnName(long)
	 */
	@Override
	public String getColumnName(long col) {
		return _dataSource.getColumnName(col);
	}
	
	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#setColumnName(long, java.lang.String)
	 */
	@Override
	public void setColumnName(long col, String colName) {
		_dataSource.setColumnName(col, colName);
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getColumnIndex(java.lang.String)
	 */
	@Override
	public long getColumnIndex(String colName) {
		return _dataSource.getColumnIndex(colName);
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getColumnType(long)
	 */
	@Override
	public ValueType getColumnType(long col) {
		return _dataSource.getColumnType(col);
	}
	
	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getColumnProperty(long, java.lang.String)
	 */
	@Override
	public Object getColumnProperty(long col, String propName) {
		return _dataSource.getColumnProperty(col, propName);
	}
}
