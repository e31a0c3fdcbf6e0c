package lib.turbok.data;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import lib.turbok.common.IIndexer;
import lib.turbok.common.ITabularData;
import lib.turbok.util.DataFileManager;

/**
 * RowIndexer를 관리하는 매니저 클래스. 이 클래스를 이용하여 정렬된 인덱서를 검색하고<br>
 * 생성된 인덱서를 관리한다.<br>
 * 싱글톤으로 구현되어 있음.
 * 
 * @see lib.turbok.common.IIndexer
 *
 */
public enum RowIndexerManager {
	/**
	 * Enum singleton: the JVM creates this one constant once, so both maps below exist before any
	 * static method runs.
	 */
	Me;

	/** 정렬된 인덱스가 등록된 맵 */
	private Map<String, IndexerElem> _sortedIndexer = null;
	/** 생성된 인덱스의 역 맵 */
	private Map<String, Object[]> _indexerList = null;
	
	private RowIndexerManager() {
		_sortedIndexer = new ConcurrentSkipListMap<String, IndexerElem>();
		_indexerList = new ConcurrentSkipListMap<String, Object[]>();
	}
	
	/**
	 * source에 행 정보로 사용할 IIndexer를 생성함.
	 * 
	 * @param sourceData - 데이타 소스
	 * @return IIndexer
	 * @throws Exception
	 */
	public static IIndexer newIndexer(ITabularData sourceData) throws Exception {
		RowIndexer rowIndexer = new RowIndexer();
		// The row count is taken from the source once; later growth of the source is not reflected
		// in this indexer.
		rowIndexer.open(sourceData.getRowSize(), DataFileManager.generateUniqueFile("_rowIdx", "dmap", true), true);
		
		return rowIndexer;
	}

	/**
	 * sortColIdx, sortOrder로 만들어낸 키 값을 반환. 
	 * @param sourceData - 원본 데이터
	 * @param sortColIdx - 정렬 컬럼
	 * @param sortOrder - 정렬 순서. -1이면 역순
	 * @return 키 값
	 */
	public static String genKey(ITabularData sourceData, int[] sortColIdx, int[] sortOrder) {
		// Each column adds ",<index>", with "-" before the comma for descending order; columns
		// {2,5} and orders {1,-1} give ",2-,5".
		StringBuilder sb = new StringBuilder();

		for(int i=0; i<sortColIdx.length; i++) {
			// A null sortOrder means every column is ascending; a non-null sortOrder shorter than
			// sortColIdx throws ArrayIndexOutOfBoundsException.
			if(sortOrder != null && sortOrder[i] == - 1) {
				sb.append("-");
			}
			sb.append(",");
			sb.append(sortColIdx[i]);
		}
		
		return sb.toString();
	}
	
	/**
	 * 이미 생성된 Indexer를 등록함.
	 * 
	 * @param indexer - 등록될 인덱서
	 * @param sourceData - 원본 데이터
	 * @param sortColIdx - 정렬 컬럼
	 */
	public static void registerSortedIndex(IIndexer indexer, ITabularData sourceData, int[] sortColIdx, int []sortOrder) {
		// 등록할 키 생성
		String key = genKey(sourceData, sortColIdx, sortOrder);
		if(key == null) {
			return;
		}

		// Entries are grouped by sourceData.toString(), so two sources that print the same string
		// share one IndexerElem.
		IndexerElem indexElem = Me._sortedIndexer.get(sourceData.toString());
		if(indexElem == null) {
			indexElem = new IndexerElem();
			// Only the first of two concurrent registrations puts its element; the other joins it.
			IndexerElem putBefore = Me._sortedIndexer.putIfAbsent(sourceData.toString(), indexElem);
			if(putBefore != null) {
				indexElem = putBefore;
			}
		}
		
		indexElem.addIndexer(key, indexer);
		
		// 역 목록 설정
		if(indexer != null) {
			// Reverse entry keyed by the indexer's toString() holds {key, elem}, letting
			// onDataClosed(IIndexer) find its slot without knowing the source.
			Me._indexerList.put(indexer.toString(), new Object[] {key, indexElem});
		}
	}

	/**
	 * 해당 키를 가진 정렬된 인덱서가 존재하는지를 반환.
	 * 
	 * @param sourceData
	 * @param sortColIdx
	 * @return true - 존재
	 * @throws Exception
	 */
	public static boolean hasSortedIndexer(ITabularData sourceData, int[] sortColIdx, int []sortOrder) throws Exception {
		String key = genKey(sourceData, sortColIdx, sortOrder);
		if(key == null) {
			return false;
		}

		IndexerElem indexElem = Me._sortedIndexer.get(sourceData.toString());
		if(indexElem == null) {
			return false;
		}
		else {
			return indexElem.contains(key);
		}
	}
	
	/**
	 * sourceData, sortColIdx로 부터 정렬된 RowIndexer를 반환함.
	 * 
	 * 반환되는 인덱서는 내부에서 생성하여 사용하므로 해제시 인덱서 체크를 통해 삭제 될 수 있으므로 임시적인 사용만 권장함.
	 * 
	 * @param sourceData
	 * @param sortColIdx
	 * @return null이면 등록된 인덱서가 없음을 의미
	 * @throws Exception
	 */
	public static IIndexer getSortedIndexer(ITabularData sourceData, int[] sortColIdx, int []sortOrder) throws Exception {
		IIndexer rowIndexer = null;

		String key = genKey(sourceData, sortColIdx, sortOrder);
		if(key == null) {
			return null;
		}

		IndexerElem indexElem = Me._sortedIndexer.get(sourceData.toString());
		if(indexElem != null) {
			rowIndexer = indexElem.getIndexer(key);
		}

		return rowIndexer;
	}
	
	/**
	 * 자원이 소멸되는 데이타를 전달받았을 때 처리함.
	 * 
	 * 주의! 해당 소스가 가진 인덱서도 모두 삭제됨.
	 * 
	 * @param sourceData - 소멸한 데이터
	 */
	public static void onDataClosed(ITabularData sourceData) {
		IndexerElem indexElem = Me._sortedIndexer.get(sourceData.toString());
		if(indexElem == null) {
			return;
		}
		
		// Only the indexers under this source are cleared; the map entry and the reverse entries
		// in _indexerList stay.
		indexElem.clearAll();
		return;
	}
	
	/**
	 * 소멸된 indexer 정보를 해제함.
	 * 
	 * @param indexer
	 */
	public static void onDataClosed(IIndexer indexer) {
		if(indexer == null) {
			return;
		}
		
		Object []info = Me._indexerList.get(indexer.toString());
		if(info == null) {
			return;
		}
		IndexerElem indexElem = (IndexerElem)info[1];
		
		// info[0] is the genKey string and info[1] the IndexerElem, in the order
		// registerSortedIndex stores them.
		indexElem.removeIndexer((String)info[0]);
		return;
	}
}
