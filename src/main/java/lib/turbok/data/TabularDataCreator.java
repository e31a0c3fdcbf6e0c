package lib.turbok.data;

import lib.turbok.common.DiosLogs;
import lib.turbok.common.IIndexer;
import lib.turbok.common.ITabularData;
import lib.turbok.util.DataFileManager;
import lib.turbok.util.UsefulTool;

/**
 * ITabularData 계열 구현체들을 생성하는 팩토리 클래스.<br>
 * 
 * @see lib.turbok.common.ITabularData
 *
 */
public enum TabularDataCreator {
	Instance;
	
	/**
	 * 유니크한 데이타 파일 경로를 반환.
	 * 
	 * @return 파일이름
	 */
	public static String getUniqueDataFilePath(boolean autoDel) {
		return DataFileManager.generateUniqueFile("_data", "dmap", autoDel);
	}
	
	/**
	 * 신규 데이터 관리자 생성
	 * 
	 * @param dataName - 데이터 이름
	 * @param columns - 테이블 스키마
	 * @param initRowNum - 초기 데이터 행의 개수
	 * @return ITabularData 구현체
	 * @throws Exception
	 */
	public static FileMapStore newTabularData(String dataName, Columns columns, long initRowNum) throws Exception {
		// Each store gets its own fixed and string files, both flagged for automatic deletion.
		String datFilePath = DataFileManager.generateUniqueFile("_data", "dmap", true);
		String strFilePath = DataFileManager.generateUniqueFile("_string", "dmap", true);
		
		// dataName and initRowNum are not passed on; the store starts from the schema and file
		// paths only.
		return new FileMapStore(columns, datFilePath, strFilePath);
	}
	
	/**
	 * 신규 데이터 관리자 생성. 자동으로 데이터 이름을 생성함.
	 * 
	 * @param columns - 테이블 스키마
	 * @param initRowNum - 초기 데이터 행의 개수
	 * @return ITabularData 구현체
	 * @throws Exception
	 */
	public static FileMapStore newTabularData(Columns columns, long initRowNum) throws Exception {
		return newTabularData(UsefulTool.GenerateUniqueString("__AUTO", "TMP"), columns, initRowNum);
	}
	
	/**
	 * 신규 데이터 생성 또는 기존 데이터를 전환.
	 * 
	 * @param dataName - 데이터 명칭
	 * @param columns - 컬럼 정보
	 * @param initRowNum - 신규 데이터일 경우 최초로 생성할 데이터의 개수
	 * @return - 생성 또는 전환된 ITabularData 구현체
	 * @throws Exception
	 */
	public static FileMapStore newOrSwitchTabularData(String dataName, Columns columns, long initRowNum) throws Exception {
		// There is no switching step: this always builds a new store.
		return newTabularData(dataName, columns, initRowNum);
	}
	
	/**
	 * MemoryFileTabularData를 생성함.
	 * @param columns - 컬럼 정보.
	 * @param memoryLimit - 사용할 메모리 사이즈
	 * @return
	 * @throws Exception
	 */
	public static MemoryFileTabularData newMemFileTabularData(Columns columns, int memoryLimit) throws Exception {
		return new MemoryFileTabularData(columns, memoryLimit, getUniqueDataFilePath(true));
	}
	
	/**
	 * TiledTabularData 생성
	 * 
	 * @param dataName - 데이터의 이름
	 * @return ITabularData 구현체
	 */
	public static TiledTabularData newTiledTabularData(String dataName) {
		// dataName is ignored; every call returns a fresh empty instance.
		return new TiledTabularData();
	}
	
	/**
	 * TiledTabularData 생성 또는 전환.
	 * 
	 * @param dataName - 데이터의 이름
	 * @return ITabularData 구현체
	 */
	public static TiledTabularData newOrSwitchTiledTabularData(String dataName) {
		return newTiledTabularData(dataName);
	}
	
	/**
	 * SchemedTabularData 신규 생성.
	 * 
	 * @param dataName - 데이타 명칭
	 * @param sourceData - 데이타 소스
	 * @return ITabularData 구현체
	 */
	public static SchemedTabularData newSchemedTabularData(String dataName, ITabularData sourceData) {
		return new SchemedTabularData(sourceData);
	}
	
	/**
	 * SchemedTabularData 신규 생성. 자동으로 데이타 명칭을 생성함.
	 * 
	 * @param sourceData - 데이타 소스
	 * @return ITabularData 구현체
	 */
	public static SchemedTabularData newSchemedTabularData(ITabularData sourceData) {
		// The generated name is passed on but not used by the overload that receives it.
		return newSchemedTabularData(UsefulTool.GenerateUniqueString("__AUTO", "TMP"), sourceData);
	}
	
	/**
	 * RowOperatedStore 생성
	 * 
	 * @param dataName - 데이타 명칭
	 * @param sourceData - 데이타 소스
	 * @param rowIdx - 인덱서
	 * @return ITabularData 구현체
	 */
	public static RowOperatedStore newRowOperatedStore(String dataName, ITabularData sourceData, IIndexer rowIdx) {
		// Built without owning the indexer, so clear() on the store will not close it.
		return new RowOperatedStore(sourceData, rowIdx);
	}
	
	/**
	 * FlexibleTabularData 생성
	 * 
	 * @param filePrefix - 관련 파일명의 접두사
	 * @return ITabularData 구현체. 생성 실패 시 null
	 */
	public static FlexibleTabularData newFlexibleTabularData(String dataName, String filePrefix) {
		try {
			// A construction failure is logged and turned into null, so callers must test the
			// result.
			return new FlexibleTabularData(filePrefix);
		}
		catch (Exception e) {
			DiosLogs.trace(e);
			return null;
		}
	}
}
