package lib.turbok.data;

import java.util.ArrayList;
import java.util.List;

import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;

/**
 * 내부 데이터의 전부 또는 일부만 포함하는 테이블 데이터 관리 클래스.<br>
 * 수정은 원본으로 반영된다.<br>
 * 스키마 변경 기능을 가짐.<br>
 * 
 * @see lib.turbok.common.ITabularData
 *
 */
public class SchemedTabularData implements ITabularData {
	/** 실제 데이터를 참조하는 데이터 소스 */
	private ITabularData _dataSource = null;
	/** 이 데이터 소스에 포함된 컬럼 목록 */
	private Columns _columns = null;
	/** 내부 데이터의 컬럼 참조 번호 배열 */
	private List<Long> _columnDataIdx = null;
	
	/**
	 * DataSource를 지정하여 생성.
	 */
	public SchemedTabularData(ITabularData data) {
		_dataSource = data;
	}
	
	/**
	 * 데이타 소스 지정.
	 * 
	 * @param data
	 */
	public void setDataSource(ITabularData data) {
		_dataSource = data;
	}
	
	/**
	 * 데이타 소스 반환.
	 * @return 데이타 소스
	 */
	public ITabularData getDataSource() {
		return _dataSource;
	}
	
	/**
	 * 컬럼 정보 추가
	 * 
	 * @param colName - 컬럼 이름
	 * @param valueType - 컬럼 타입
	 * @param dataIdx - 참조 컬럼
	 * @return 추가된 컬럼
	 */
	public Column addColumn(String colName, ValueType valueType, long dataIdx) {
		// Both lists are created lazily and filled side by side, so index i in each refers to the
		// same column.
		if(_columns == null) _columns = new Columns();
		if(_columnDataIdx == null) _columnDataIdx = new ArrayList<Long>();
		
		Column column = new Column(colName, valueType);
		_columns.addColumn(column);
		_columnDataIdx.add(dataIdx);
		
		return column;
	}
	
	/**
	 * 데이터 소스의 dataIdx 컬럼을 colName 이름으로 추가함.
	 * 
	 * @param colName - 추가할 컬럼 이름
	 * @param dataIdx - 참조 컬럼
	 * @return 추가된 컬럼
	 * @throws NullPointerException
	 */
	public Column addColumn(String colName, long dataIdx) throws NullPointerException {
		if(_dataSource == null) throw new NullPointerException("DataSource Not Set.");
		// The type is copied from the source at add time; later changes in the source are not
		// followed.
		return addColumn(colName, _dataSource.getColumnType(dataIdx), dataIdx);
	}
	
	/**
	 * 데이터 소스의 dataIdx 컬럼을 추가함.
	 * 
	 * @param dataIdx - 추가할 컬럼
	 * @return 추가된 컬럼
	 * @throws NullPointerException
	 */
	public Column addColumn(long dataIdx) throws NullPointerException {
		if(_dataSource == null) throw new NullPointerException("DataSource Not Set.");
		return addColumn(_dataSource.getColumnName(dataIdx), _dataSource.getColumnType(dataIdx), dataIdx);
	}
	
	/**
	 * col에 해당하는 실제 참조 컬럼 값을 반환함.
	 * 
	 * @param col - 참조할 컬럼
	 * @return 실제 컬럼
	 */
	private long getConvertedDataIndex(long col) {
		// Maps a visible column position to the source column; throws if col is outside the added
		// columns.
		return _columnDataIdx.get((int)col);
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#clear()
	 */
	@Override
	public void clear() {
		// The source itself is left open; only this view's schema is dropped.
		_columns = null;
		_columnDataIdx = null;
		
		// 매니저에 닫힘 사실을 전달
		RowIndexerManager.onDataClosed(this);
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getCell(long, long)
	 */
	@Override
	public Object getCell(long col, long row) throws Exception {
		// Rows pass through unchanged; only the column is remapped.
		return _dataSource.getCell(getConvertedDataIndex(col), row);
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#isNull(long, long)
	 */
	@Override
	public boolean isNull(long col, long row) {
		return _dataSource.isNull(getConvertedDataIndex(col), row);
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#setCell(long, long, java.lang.Object)
	 */
	@Override
	public void setCell(long col, long row, Object value) throws Exception {
		_dataSource.setCell(getConvertedDataIndex(col), row, value);
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getColumnSize()
	 */
	@Override
	public long getColumnSize() {
		// Throws NullPointerException if no column was ever added or after clear().
		return _columns.size();
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getRowSize()
	 */
	@Override
	public long getRowSize() {
		return _dataSource.getRowSize();
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getColumnName(long)
	 */
	@Override
	public String getColumnName(long col) {
		return _columns.getColumnName((int)col);
	}
	
	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#setColumnName(long, java.lang.String)
	 */
	@Override
	public void setColumnName(long col, String colName) {
		// Renames only this view's column; the source column name stays unchanged.
		_columns.getColumn((int)col).setName(colName);
	}
	
	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getColumnIndex(java.lang.String)
	 */
	@Override
	public long getColumnIndex(String colName) {
		return _columns.getIndex(colName);
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getColumnType(long)
	 */
	@Override
	public ValueType getColumnType(long col) {
		return _columns.getColumnType((int)col);
	}
	
	/* (non-Javadoc)
	 * @see lib.turbok.common.ITabularData#getColumnProperty(long, java.lang.String)
	 */
	@Override
	public Object getColumnProperty(long col, String propName) {
		return _columns.getColumn((int)col).getProperty(propName);
	}
}
