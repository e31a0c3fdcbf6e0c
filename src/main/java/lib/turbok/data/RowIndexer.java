package lib.turbok.data;

import lib.turbok.archive.ArchiveElement;
import lib.turbok.archive.XMLArchive;
import lib.turbok.common.IIndexer;
import lib.turbok.util.FileHandleTool;
import lib.turbok.util.UsefulTool;

/**
 * IIndexer 인터페이스의 첫번째 구현체.<br>
 * 데이터 로우의 인덱스를 관리하는 구현체로 long형 값으로 데이터를 관리한다.<br>
 * 값은 매핑된 블록 단위로 내부 관리된다.<br>
 * RowIndexer는 MappedBlockElem을 이용하므로 .dmap 파일이 사용됨에 유의한다.<br>
 * 
 * @see lib.turbok.common.IIndexer
 *
 */
public class RowIndexer implements IIndexer {
	/** 로우의 개수 */
	private long _rowSize = 0;
	/** 변경 전 로우의 개수. initIndex 시 로우의 개수를 이 값으로 되돌림. */
	private long _rowSizeOriginal = 0;
	/** 인덱스 정보를 저장하는 블록 핸들 */
	private MappedBlockElem _blockHandle = null;
	/** 블록 사이즈. 64k로 고정됨. */
	private final int _blockSize = 64 * 1024;
	/** 블록 하나에 입력될 로우의 개수. 블록의 앞 절반은 원본 인덱스, 뒤 절반은 변환 인덱스 */
	private final int _rowNumInBlock = (_blockSize >> 1) / 8;
	/** 정렬이 된 상태일 경우, 정렬된 컬럼의 배열. 이 컬럼 정보를 이용하여 다시 정렬 작업 진행 시 중복 작업을 방지함 */
	private int[] _sortedColIdx = null;
	
	/** 데이터가 저장된 파일 정보. 백업/복원 작업을 위해 보관 */
	private String _storedFile = null;
	
	/**
	 * _blockHandle를 생성하기 위해 최초로 필요한 로우 개수를 주고 생성하는 것과 빈 정보를 생성할 것인지 여부를 선택하여 생성함.
	 * 
	 * @param rowSize - 필요한 로우 개수
	 * @param dataFilePath - 데이터 파일 절대경로
	 * @param init - 빈 값을 채울지 여부
	 * @throws Exception
	 */
	public void open(long rowSize, String dataFilePath, boolean init) throws Exception {
		// 블록 핸들 생성
		_blockHandle = MappedBlockHelper.newInstance(rowSize << 4);
		_blockHandle.open(dataFilePath);

		// 원래 행의 개수 보관
		_rowSizeOriginal = rowSize;
		
		// 초기화 작업 진행
		if(init) {
			initIndex();
		}
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.IIndexer#close()
	 */
	@Override
	public void close() {
		if(_blockHandle == null) {
			return;
		}
		
		// 블록 핸들 닫기
		_blockHandle.close();
		_blockHandle = null;
		
		// 매니저에 닫힘 사실을 전달
		RowIndexerManager.onDataClosed(this);
	}
	
	/**
	 * 사용된 데이터 파일들을 포함하여 삭제함.
	 */
	public void closeAndDelete() {
		if(_blockHandle == null) {
			return;
		}
		
		String idxMapFile = _blockHandle.getFilePath();

		// 블록 핸들 닫기
		_blockHandle.close();
		_blockHandle = null;

		// 인덱스 정보 파일 삭제
		FileHandleTool.FileHandleTool.DeleteFile(idxMapFile);
		
		// 데이터 정보 파일 삭제
		if(_storedFile != null && !_storedFile.isEmpty()) {
			FileHandleTool.FileHandleTool.DeleteFile(_storedFile);
		}
		
		// 매니저에 닫힘 사실을 전달
		RowIndexerManager.onDataClosed(this);
	}
	
	/**
	 * 블록 핸들을 닫을 수 있는 상태인지 반환.
	 * 
	 * @return true - 닫을 수 있음
	 */
	public boolean isPossibleToClose() {
		if(_blockHandle != null && !_blockHandle.isPossibleToClose()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 관련된 데이타 파일들의 목록을 반환.
	 * 
	 * @return 파일목록 배열
	 */
	public String[] getDataFileList() {
		if(_blockHandle == null) {
			return new String[]{_storedFile};
		}
		else {
			return new String[]{_storedFile, _blockHandle.getFilePath()};
		}
	}
	
	/* (non-Javadoc)
	 * @see lib.turbok.common.IIndexer#initIndex()
	 */
	@Override
	public void initIndex() throws Exception {
		long prevBlockIndex = -1;
		MappedBlock viewPtr = null;
		this._rowSize = this._rowSizeOriginal;
		
		for(long r=0; r<_rowSize; r++) {
			int segIndex = (int)(r / _rowNumInBlock);

			// 블록이 변경되었다면 새 블록을 가져옴.
			if(viewPtr == null || prevBlockIndex != segIndex) {
				if (viewPtr != null) {
					viewPtr.release();
				}
				
				viewPtr = MappedBlockHelper.getBlock(_blockHandle, segIndex);
				if(viewPtr == null) throw new NullPointerException("Can not get a data block.");
				
				prevBlockIndex = segIndex;
			}

			int offset = 0;
			offset = (int)(r - segIndex * _rowNumInBlock) * 8;
			
			// 초기값은 동일한 번호로 채움.
			viewPtr.putLong(segIndex, offset, r);
			
			// 변환된 인덱스는 오프셋에 32768가 추가 됨.
			offset += _blockSize >> 1;
			viewPtr.putLong(segIndex, offset, r);
		}
		
		if(viewPtr != null) {
			viewPtr.release();
		}
	}

	/**
	 * 인덱스 값을 설정하는 내부 메소드.<br>
	 * 원본 인덱스와 변환 인덱스 양쪽 모두 설정이 필요하기 때문에<br> 
	 * 그 작업을 하나의 메소드로 합침.
	 * 
	 * @param srcIndex - 좌변
	 * @param dstIndex - 우변
	 * @param isOrigin - 좌변이 원본 인덱스일 경우 true로 설정.
	 * @throws Exception
	 */
	private void setIndexInternal(long srcIndex, long dstIndex, boolean isOrigin) throws Exception {
		int blockIndex = (int)(srcIndex / _rowNumInBlock);
		
		// 블록을 가져옴
		MappedBlock viewPtr = MappedBlockHelper.getBlock(_blockHandle, blockIndex);
		if(viewPtr == null) throw new NullPointerException("Can not make Mapped Buffer.");

		// 오프셋 값 설정
		int offset = (int)(srcIndex - blockIndex * _rowNumInBlock) * 8;
		if(!isOrigin) {
			offset += _blockSize >> 1;
		}
		
		// 값 put
		viewPtr.putLong(blockIndex, offset, dstIndex);
		
		viewPtr.release();
	}
	
	/**
	 * 인덱스 값을 설정함. 양방향 모두 설정
	 * @see lib.turbok.common.IIndexer#setIndex(long, long)
	 */
	@Override
	public void setIndex(long orgIndex, long convertedIndex) throws Exception {

		// org || convert 설정함.
		setIndexInternal(orgIndex, convertedIndex, true);
		setIndexInternal(convertedIndex, orgIndex, false);
	}

	/* (non-Javadoc)
	 * @see lib.turbok.common.IIndexer#getRowSize()
	 */
	@Override
	public long getRowSize() {
		return this._rowSize;
	}
	
	/* (non-Javadoc)
	 * @see lib.turbok.common.IIndexer#shrinkRowSize(long)
	 */
	@Override
	public long shrinkRowSize(long rowSize) {
		// 사이즈가 커지는 변경은 허용하지 않음
		long prevRow = _rowSize;
		if(rowSize > _rowSize) return _rowSize;
		
		_rowSize = rowSize;
		
		return prevRow;
	}
	
	/**
	 * 가리키는 원본 위치 정보를 반환.
	 * @see lib.turbok.common.IIndexer#getIndex(long)
	 */
	@Override
	public long getIndex(long index) throws Exception {
		int blockIndex = (int)(index / _rowNumInBlock);
		MappedBlock viewPtr = MappedBlockHelper.getBlock(_blockHandle, blockIndex);
		if(viewPtr == null) throw new NullPointerException("Can not make Mapped Buffer.");

		int offset = (int)(index - blockIndex * _rowNumInBlock) * 8;
		long retIdx = viewPtr.getLong(blockIndex, offset);
		
		viewPtr.release();
		return retIdx;
	}
	
	/**
	 * 가리키는 변환된 위치 정보를 반환.
	 * 
	 * @param orgIndex - 원본 위치 정보
	 * @return 위치 정보
	 * @throws Exception
	 */
	public long getConvertedIndex(long orgIndex) throws Exception {
		int blockIndex = (int)(orgIndex / _rowNumInBlock);
		MappedBlock viewPtr = MappedBlockHelper.getBlock(_blockHandle, blockIndex);
		if(viewPtr == null) throw new NullPointerException("Can not make Mapped Buffer.");

		int offset = (int)((orgIndex - blockIndex * _rowNumInBlock) + _rowNumInBlock) * 8;
		long retIdx = viewPtr.getLong(blockIndex, offset);
		
		viewPtr.release();
		return retIdx;
	}
	
	/**
	 * 인덱스의 참조를 변경함. 즉 데이터가 움직인 것으로 처리됨.
	 * 
	 * 예) 현재 
	 * idx1 -> org1
	 * idx2 -> org2
	 * => swapIndex(idx1, idx2) 처리 이후
	 * idx1 -> org2
	 * idx2 -> org1
	 * 
	 * @see lib.turbok.common.IIndexer#swapIndex(long, long)
	 */
	@Override
	public void swapIndex(long idx1, long idx2) throws Exception {
		if(idx1 == idx2) return;

		// Swap
		long o1 = getIndex(idx1);
		long o2 = getIndex(idx2);
		setIndex(idx2, o1);
		setIndex(idx1, o2);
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
	
	/**
	 * 데이터를 역직렬화 할 수 있는 형태로 storedFile에 저장함.
	 * 
	 * @param storedFile - 저장될 파일 이름
	 * @param copyFile - 데이터 파일이 존재 할 경우 이를 파일로 복사할지 여부.
	 * @throws Exception
	 */
	public void store(String storedFile, boolean copyFile) throws Exception {
		if(_blockHandle == null || !_blockHandle.isOpen()) throw new IllegalStateException("Not Opened");
		String storedFolder = UsefulTool.getPathFromPathName(storedFile);
		String storedName = UsefulTool.getNameFromPathName(storedFile);
		
		// 파일 생성
		XMLArchive ar = new XMLArchive(storedFile, false);
		ar.write("<!-- DO NOT EDIT MANUALLY!!! -->\n");
		ar.write("<indexData type=\"RowIndexer\" version=\"1.0\">\n");
			ar.write("\t<dataInfo>\n");
			
			// config 정보
			ar.write("\t\t<blockLimit>-1</blockLimit>\n");
			ar.write("\t\t<totalRowNum>"+this.getRowSize()+"</totalRowNum>\n");
			if(_sortedColIdx != null) {
				ar.write("\t\t<sortedCol>");
				ar.write(_sortedColIdx[0]+"");
				for(int i=1; i<_sortedColIdx.length; i++) {
					ar.write(","+_sortedColIdx[i]);
				}
				ar.write("</sortedCol>\n");
			}

			// 개별 데이터 저장
			_blockHandle.flush();
			if(copyFile) { // 파일로 복사 작업
				String newDataFile = storedFile+".data";

				try {
					_blockHandle.copyTo(newDataFile);
					ar.write("\t\t<dataFile><![CDATA[./"+storedName+".data]]></dataFile>\n");
				}
				catch (Exception err) {
					throw err;
				}
			}
			else {
				// 데이터 파일 패스 설정. 현재 저장되는 파일과 상대 파일 경로로 조정.
				String tmpStr = _blockHandle.getFilePath();
				if(tmpStr.startsWith(storedFolder)) {
					tmpStr = "./"+tmpStr.substring(storedFolder.length() + 1);
				}
				ar.write("\t\t<dataFile><![CDATA["+tmpStr+"]]></dataFile>\n");
			}
			
		// 모두 종료
			ar.write("\t</dataInfo>\n");
		ar.write("</indexData>\n");
		ar.close();
	}
	
	/**
	 * 파일에서 데이터를 읽어오는 값을 채움.
	 * 
	 * @param storedFile - 백업된 데이터 파일 정보
	 * @throws Exception
	 */
	public void restore(String storedFile) throws Exception {
		String storedFolder = UsefulTool.getPathFromPathName(storedFile);
		XMLArchive ar = new XMLArchive(storedFile, true);
		ArchiveElement arElem = null;
		String versionStr = "";
		String sortedColNames = null;

		while((arElem = ar.readElement()) != null) {
			String tagPath = arElem.getTagPath();
			
			if(!tagPath.endsWith("/indexData")) {
				if(arElem.isReadFinished()) {
					if(tagPath.endsWith("/dataInfo/blockLimit")) {
						this._blockHandle = MappedBlockHelper.newInstance(_blockSize);
					}
					else if(tagPath.endsWith("/dataInfo/totalRowNum")) {
						this._rowSize = this._rowSizeOriginal = Long.parseLong(arElem.getTextValue());
					}
					else if(tagPath.endsWith("/dataInfo/dataFile")) {
						String tmpPath = arElem.getTextValue();
						tmpPath = UsefulTool.getAbsolutePath(storedFolder, tmpPath);
						
						// 로딩 처리
						this._blockHandle.open(tmpPath, false);
					}
					else if(tagPath.endsWith("/dataInfo/sortedCol")) {
						sortedColNames = arElem.getTextValue();
					}
				}
				continue;
			}
			else if(arElem.isReadFinished()) {
				break;
			}
			
			versionStr = UsefulTool.NVLEX(arElem.getAttribute("version"), arElem.getLine());
			if(!versionStr.equals("1.0")) {
				throw new IllegalStateException("Invalid Version.");
			}
		}
		
		ar.close();

		if(sortedColNames != null) {
			_sortedColIdx = UsefulTool.ParseIndexString(sortedColNames, false);
		}
		
		_storedFile = storedFile;
	}
	
	/**
	 * 파일로 부터 복원 처리
	 * 
	 * @param storedFile
	 * @return
	 * @throws Exception
	 */
	public static RowIndexer newInstance(String storedFile) throws Exception {
		RowIndexer indexer = new RowIndexer();
		indexer.restore(storedFile);
		
		return indexer;
	}
	
	/**
	 * 파일로 부터 데이터 파일 정보를 추출함.
	 * 
	 * @param storedFile
	 * @return 데이터 파일 정보
	 * @throws Exception
	 */
	public static String extractDataFile(String storedFile) throws Exception {
		String storedFolder = UsefulTool.getPathFromPathName(storedFile);
		XMLArchive ar = new XMLArchive(storedFile, true);
		ArchiveElement arElem = null;
		String versionStr = "";
		String indexFile = null;

		while((arElem = ar.readElement()) != null) {
			String tagPath = arElem.getTagPath();
			
			if(!tagPath.endsWith("/indexData")) {
				if(arElem.isReadFinished() && tagPath.endsWith("/dataInfo/dataFile")) {
					String tmpPath = arElem.getTextValue();
					tmpPath = UsefulTool.getAbsolutePath(storedFolder, tmpPath);
					
					indexFile = tmpPath;
				}
				continue;
			}
			else if(arElem.isReadFinished()) {
				break;
			}
			
			versionStr = UsefulTool.NVLEX(arElem.getAttribute("version"), arElem.getLine());
			if(!versionStr.equals("1.0")) {
				throw new IllegalStateException("Invalid Version.");
			}
		}
		
		ar.close();
		
		return indexFile;
	}
}
