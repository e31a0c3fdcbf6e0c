package lib.turbok.data;

import lib.turbok.common.DiosLogs;
import lib.turbok.common.IIndexer;

/**
 * IIndexer 인터페이스의 메모리 기반 두번째 구현체.<br>
 * 데이터 로우의 인덱스를 관리하는 메모리 기반의 구현체로 long형 배열로 데이터를 관리한다.<br>
 * long 배열의 크기는 int 범위로 제한된다.<br>
 * RowMemoryIndexer은 데이터 보관에 메모리를 사용하므로 크기에 주의한다.<br>
 * 별도의 배열을 사용하여 컨버트 된 로케이션 값을 가진다. 이 기능은 선택이 가능하며<br>
 * 변환 값이 사용되는 경우 인덱스 설정 시 속도가 다소 떨어질 수 있으므로 주의한다.<br>
 * 
 * @see lib.turbok.common.IIndexer
 *
 */
public class RowMemoryIndexer implements IIndexer {

	/** 전체 로우의 개수 */
	private long _rowSize = 0;
	/** 인덱스 값을 저장하는 배열. */
	private long[] _indexBuffer = null;
	/** 변환 인덱스를 저장하는 배열. */
	private long[] _convBuffer = null;
	/** 정렬된 컬럼 정보를 저장하는 배열 */
	private int[] _sortedColIdx = null;

	/**
	 * 배열을 생성함. 
	 * @param rowSize - 로우의 크기
	 * @param useConvertIndex - 변환 인덱스를 사용할 것인지 여부, true : 사용함, false : 사용안함.
	 */
	public RowMemoryIndexer(long rowSize, boolean useConvertIndex) {
		this._rowSize = rowSize;
		// Sizes are cast to int, so above Integer.MAX_VALUE rows the value wraps and the
		// allocation fails or comes out wrong.
		_indexBuffer = new long[(int)rowSize];

		if(useConvertIndex) {
			_convBuffer = new long[(int)rowSize];
		}

		try {
			// Starts as identity, row r mapped to r; an exception here is only logged, so the
			// constructor still returns.
			initIndex();
		}
		catch (Exception e) {
			DiosLogs.trace(e);
		}
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.IIndexer#close()
	 */
	@Override
	public void close() {
		_indexBuffer = null;
		_convBuffer = null;

		// 매니저에 닫힘 사실을 전달
		RowIndexerManager.onDataClosed(this);
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.IIndexer#initIndex()
	 */
	@Override
	public void initIndex() throws Exception {
		// Only the first _rowSize entries are reset; after shrinkRowSize, slots past that keep
		// their old values.
		for(int r=0; r<(int)_rowSize; r++) {
			_indexBuffer[r] = r;
		}

		if(_convBuffer != null) {
			for(int r=0; r<(int)_rowSize; r++) {
				_convBuffer[r] = r;
			}
		}
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.IIndexer#setIndex(long, long)
	 */
	@Override
	public void setIndex(long orgIndex, long convertedIndex) throws Exception {
		_indexBuffer[(int)orgIndex] = convertedIndex;

		if(_convBuffer != null) {
			// The reverse array is written at convertedIndex, so that value must be within
			// 0..rowSize-1 whenever conversion is on.
			_convBuffer[(int)convertedIndex] = orgIndex;
		}
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.IIndexer#getRowSize()
	 */
	@Override
	public long getRowSize() {
		return _rowSize;
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.IIndexer#getIndex(long)
	 */
	@Override
	public long getIndex(long index) throws Exception {
		return _indexBuffer[(int)index];
	}

	/**
	 * 가리키는 변환된 위치 정보를 반환.
	 * 
	 * @param orgIndex - 원본 위치 정보
	 * @return 위치 정보. 변환 인덱스를 사용하지 않으면 -1
	 * @throws Exception
	 */
	public long getConvertedIndex(long orgIndex) throws Exception {
		return _convBuffer != null ? _convBuffer[(int)orgIndex] : -1;
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.IIndexer#swapIndex(long, long)
	 */
	@Override
	public void swapIndex(long idx1, long idx2) throws Exception {
		if(idx1 == idx2) return;

		// Swap
		long o1 = getIndex(idx1);
		long o2 = getIndex(idx2);
		// Both values are read before either write, so the second setIndex does not see the first
		// one's change.
		setIndex(idx2, o1);
		setIndex(idx1, o2);
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.IIndexer#shrinkRowSize(long)
	 */
	@Override
	public long shrinkRowSize(long rowSize) {
		// 사이즈가 커지는 변경은 허용하지 않음
		long prevRow = _rowSize;
		// Growing is refused and the current size is returned; shrinking keeps the arrays and only
		// lowers the count.
		if(rowSize > _rowSize) return _rowSize;

		_rowSize = rowSize;

		return prevRow;
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.IIndexer#setSortedIndex(int[])
	 */
	@Override
	public void setSortedIndex(int []sortColIdx) {
		_sortedColIdx = sortColIdx;
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.IIndexer#getSortedIndex()
	 */
	@Override
	public int[] getSortedIndex() {
		return _sortedColIdx;
	}
}
