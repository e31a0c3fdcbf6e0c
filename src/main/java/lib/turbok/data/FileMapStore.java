package lib.turbok.data;

import java.io.IOException;
import java.util.Date;

import lib.turbok.archive.ArchiveElement;
import lib.turbok.archive.XMLArchive;
import lib.turbok.common.DiosLogs;
import lib.turbok.common.IIndexer;
import lib.turbok.common.ITabularData;
import lib.turbok.common.ValueType;
import lib.turbok.util.DataFileManager;
import lib.turbok.util.FileHandleTool;
import lib.turbok.util.UsefulTool;

public class FileMapStore extends FileUsingStore {
	private long _rowSize = -1;
	private Columns _columns = null;
	private MappedBlockElem _blockHandle = null;
	private FileMapString _stringStore = null;
	private String _storedFile = null;
	private int _columnSize = 0;
	private int[] _bornSortCol = null;
	
	public FileMapStore() {}
	public FileMapStore(Columns columns, String dataFilePath) throws IOException {
		this(columns, dataFilePath, 0);
	}
	public FileMapStore(Columns columns, String dataFilePath, String stringFilePath) throws IOException {
		this(columns, dataFilePath);
		
		if (stringFilePath != null && !stringFilePath.isEmpty()) {
			_stringStore = new FileMapString();
			_stringStore.open(stringFilePath);
		}
	}
	public FileMapStore(Columns columns, String dataFilePath, long initRowNum) throws IOException {
		open(columns, dataFilePath, initRowNum);
	}
	
	public void open(Columns columns, String dataFilePath) throws IOException {
		open(columns, dataFilePath, 32);
	}
	
	public void open(Columns columns, String dataFilePath, long initRowNum) throws IOException {
		if (initRowNum == 0) initRowNum = (1 << 10);	// 1024
		
		_blockHandle = MappedBlockHelper.newInstance(8 * columns.size() * initRowNum);
		_blockHandle.open(dataFilePath);
		_columns = columns;
		_rowSize = -1;
		_columnSize = columns.size();
	}
	
	public String getRestoredFile() { return _storedFile; }
	
	public String getDataFilePath() {
		return _blockHandle == null ? "" : _blockHandle.getFilePath();
	}
	public String getStringFilePath() {
		return _stringStore == null ? "" : _stringStore.getFilePath();
	}
	
	@Override
	public void close() {
		if (_stringStore != null) {
			_stringStore.close();
			_stringStore = null;
		}
		if (_blockHandle != null) {
			_blockHandle.close();
		}
		_blockHandle = null;
		RowIndexerManager.onDataClosed(this);
	}
	@Override
	public void cleanUpUnusedBlock() {
		if (_blockHandle != null) MappedBlockHelper.cleanUpUnusedBlock(_blockHandle);
		if (_stringStore != null) _stringStore.cleanUpUnusedBlock();
	}
	@Override
	public boolean isPossibleToClose() {
		if (_blockHandle != null && !_blockHandle.isPossibleToClose() ||
			_stringStore != null && !_stringStore.isPossibleToClose())
			return false;
		
		return true;
	}
	
	@Override
	public void clear() {
		close();
	}
	@Override
	public void clearAndDelete(boolean includeRestoreFile) {
		FileMapStore data = this;
		String[] dataFiles = new String[3];
        dataFiles[0] = data.getDataFilePath();
        dataFiles[1] = data.getRestoredFile();
        dataFiles[2] = data.getStringFilePath();
        data.close();
        if (includeRestoreFile == false && (dataFiles[1] != null && !dataFiles[1].isEmpty())) return;
		for (String dataPath : dataFiles) {
	        if (dataPath != null && !dataPath.isEmpty()) {
	        	FileHandleTool.FileHandleTool.DeleteFile(dataPath);
	        }
        }
	}
	public void resetData() {
		_rowSize = -1;
		if (_stringStore != null) _stringStore.resetData();
	}
	
	@Override
	public Object getCell(long col, long row) throws Exception {
		int segIndex = (int)((col >>> 3) + ((row >>> 10) * ((_columnSize + 7) >>> 3)));
		MappedBlock viewPtr = MappedBlockHelper.getBlock(_blockHandle, segIndex); 
		if (viewPtr == null) return null;
		int offset = (int)(((col % 8) * 1024) + (row % 1024)) * 8;
		long longVal;
		try {
			longVal = viewPtr.getLong(segIndex, offset);
			if (longVal == Long.MAX_VALUE) return null;
			
			switch (getColumnType(col)) {
			case Integer:
				return longVal;
			case Real:
				return Double.longBitsToDouble(longVal);
			case Text:
				if (_stringStore != null && longVal != 0)
					return _stringStore.getString(longVal);
				return null;
			case DateTime:
				return new java.util.Date(longVal);
			case Unknown:
				return null;
			}
		} finally {
			viewPtr.release();
		}
		return null;
	}
	
	public void getCellAsByte(long col, long row, byte[] byteArray, int startPos, int len) throws Exception {
		if (_blockHandle	== null || !_blockHandle.isOpen()) return;

		int segIndex = (int)((col / 8) + (row / 1024) * ((getColumnSize() + 7) / 8));
		MappedBlock viewPtr = MappedBlockHelper.getBlock(_blockHandle, segIndex);
		if (viewPtr == null) return;
		
		int offset = (int)(((col % 8) * 1024) + (row % 1024)) * 8;
		for (int i = 0; i < len; i++) {
			byteArray[startPos + i] = viewPtr.get(segIndex, offset + i);
		}
		viewPtr.release();
	}
	
	@Override
	public boolean isNull(long col, long row) {
		try {
			if (getCell(col, row) == null) 
				return true;
			return false;
		} catch (Exception e) {
			DiosLogs.trace(e);
			return true;
		}
	}
	
	@Override
	public void setCell(long col, long row, Object value) throws Exception {
		if (col < 0 || col >= getColumnSize()) 
			throw new IndexOutOfBoundsException("Column Index Out of Bound.");
		
		if (_blockHandle == null || !_blockHandle.isOpen())
			throw new NullPointerException("The File for Data Map is Not Opened.");
		
		int segIndex = (int)((col >>> 3) + ((row >>> 10) * ((getColumnSize() + 7) >>> 3)));
		MappedBlock viewPtr = MappedBlockHelper.getBlock(_blockHandle, segIndex);
		if (viewPtr == null) throw new NullPointerException("Failed to Create MapView!");
		
		int offset = (int)(((col % 8) << 10) + (row % 1024)) << 3;
		if (_rowSize < row) _rowSize = row;
		
		long posKey;
		
		try {
			if (value == null) {
				viewPtr.putLong(segIndex, offset, Long.MAX_VALUE);
				return;
			}
			
			switch (getColumnType(col)) {
			case Text:
				if (_stringStore == null) {
					_stringStore = new FileMapString();
					_stringStore.open(DataFileManager.generateUniqueFile("_strd", "dmap", true));
				}
				posKey = _stringStore.addString((String)value);
				if (posKey == -1) posKey = Long.MAX_VALUE;
				viewPtr.putLong(segIndex, offset, posKey);
				break;
			case Integer:
				if (value instanceof String)
					viewPtr.putLong(segIndex, offset, Long.valueOf((String)value));
				else if (value instanceof Integer)
					viewPtr.putLong(segIndex, offset, ((Integer)value).longValue());
				else if (value instanceof Long)
					viewPtr.putLong(segIndex, offset, (Long)value);
				break;
			case Real:
				if (value instanceof String)
					viewPtr.putDouble(segIndex, offset, Double.valueOf((String)value));
				else if (value instanceof Double)
					viewPtr.putDouble(segIndex, offset, (Double)value);
				else if (value instanceof Integer)
					viewPtr.putDouble(segIndex, offset, ((Integer)value).doubleValue());
				else if (value instanceof Long)
					viewPtr.putDouble(segIndex, offset, ((Long)value).doubleValue());
				break;
			case DateTime:
				if (value instanceof String) {
					String strVal = (String)value;
					java.util.Date dateVal = UsefulTool.ConvertStringToDate((strVal.length() > 19) ? strVal.substring(0, 19) : strVal);
					if (dateVal == null) {
						viewPtr.putLong(segIndex, offset, Long.MAX_VALUE);
					} else {
						viewPtr.putLong(segIndex, offset, dateVal.getTime());
					}
				} else if (value instanceof java.util.Date) {
					viewPtr.putLong(segIndex, offset, ((java.util.Date)value).getTime());
				} else {
					viewPtr.putLong(segIndex, offset, Long.MAX_VALUE);
				}
				break;
			}
		} catch (Exception e) {
			DiosLogs.trace(e);
			throw new Exception(UsefulTool.concat(
					"Failed to set ", value, " at (", row, ", ", col, "). Cause: ", e));
		} finally {
			viewPtr.release();
		}
	}

	@Override
	public long getColumnSize() {
		return _columnSize;
	}

	@Override
	public long getRowSize() {
		return _rowSize + 1;
	}
	
	@Override
	public String getColumnName(long col) {
		if (_columns == null) return null;
		return _columns.getColumn((int)col).getName();
	}
	
	@Override
	public void setColumnName(long col, String colName) {
		if (_columns == null) return;
		_columns.getColumn((int)col).setName(colName);
	}
	
	public void setColumnType(long col, ValueType valueType) {
		if (_columns == null) return;
		_columns.getColumn((int)col).setValueType(valueType);
	}
	
	@Override
	public long getColumnIndex(String colName) {
		return _columns == null ? -1 : _columns.getIndex(colName);
	}
	
	@Override
	public ValueType getColumnType(long col) {
		if (_columns == null) return null;
		return _columns.getColumn((int)col).getValueType();
	}
	
	public void changeColumnType(long col, ValueType valueType, boolean forced) throws IllegalStateException {
		if (getColumnType(col) == valueType) return;
		if (valueType == ValueType.Unknown) {
			try {
				for (long r = 0; r < getRowSize(); r++)
					setCell(col, r, null);
			} catch (Exception e) {
				DiosLogs.trace(e);
			}
		}
		_columns.getColumn((int)col).setValueType(valueType);
	}

	public Column getColumn(long col) {
		if (_columns == null) return null;
		return _columns.getColumn((int)col);
	}
	
	@Override
	public Object getColumnProperty(long col, String propName) {
		return _columns.getColumn((int)col).getProperty(propName);
	}
	
	public void store(String storedFile) throws Exception {
		store(storedFile, true);
	}
	@Override
	public void store(String storedFile, boolean copyFile) throws Exception {
		if (_blockHandle == null || !_blockHandle.isOpen())
			throw new IllegalStateException("Not Opened");
		String storedFolder = UsefulTool.getPathFromPathName(storedFile);
		String storedName =  UsefulTool.getNameFromPathName(storedFile);
		
		XMLArchive ar = new XMLArchive(storedFile, false);
		
		ar.write("<!-- DO NOT EDIT MANUALLY!!! -->\n");
		ar.write("<tabularData type=\"FileMapStore\" version=\"1.0\">\n");
		ar.write("\t<dataInfo>\n");
		ar.write("\t\t<blockLimit>-1</blockLimit>\n");
		ar.write(UsefulTool.concat("\t\t<totalRowNum>", getRowSize(), "</totalRowNum>\n"));
		ar.write(UsefulTool.concat("\t\t<stringLastPos>", 
				_stringStore == null ? 0 : _stringStore.getLastAccessPosition(),
				 "</stringLastPos>\n"));
		if (_bornSortCol != null) {
			ar.write("\t\t<sortedCol>");
			ar.write(_columns.getColumnName(_bornSortCol[0]));
			for (int i = 1; i < _bornSortCol.length; i++) {
				ar.write(",");
				ar.write(_columns.getColumnName(_bornSortCol[i]));
			}
			ar.write("</sortedCol>\n");
		}
		
		_blockHandle.flush();
		if (_stringStore != null) _stringStore.flush();
		
		if (copyFile) {
			String newDataFile = UsefulTool.concat(storedFile, ".data");
			String newStringFile = UsefulTool.concat(storedFile, ".string");
			try {
				_blockHandle.copyTo(newDataFile);
				ar.write(UsefulTool.concat("\t\t<dataFile><![CDATA[", "./", storedName, ".data", "]]></dataFile>\n"));
			} catch (Exception xe) {
				DiosLogs.trace(xe);
				ar.close();
				throw xe;
			}
			if (_stringStore != null) {
				try {
					_stringStore.copyTo(newStringFile);
					ar.write(UsefulTool.concat("\t\t<stringFile><![CDATA[", "./", storedName, ".string", "]]></stringFile>\n"));
				} catch (Exception xe) {
					DiosLogs.trace(xe);
					ar.close();
					throw xe;
				}
			}
		} else {
			String tmpStr = _blockHandle.getFilePath();
			if (tmpStr.startsWith(storedFolder)) {
				tmpStr = UsefulTool.concat("./", tmpStr.substring(storedFolder.length() + 1));
			}
			ar.write(UsefulTool.concat("\t\t<dataFile><![CDATA[", tmpStr, "]]></dataFile>\n"));
			if (_stringStore != null) {
				tmpStr = _stringStore.getFilePath();
				if (tmpStr.startsWith(storedFolder))
					tmpStr = UsefulTool.concat("./", tmpStr.substring(storedFolder.length() + 1));
				ar.write(UsefulTool.concat("\t\t<stringFile><![CDATA[", tmpStr,	"]]></stringFile>\n"));
			}
		}
		ar.write("\t</dataInfo>\n");
		ar.write("\n");
		_columns.save(ar, "\t");
		ar.write("</tabularData>\n");
			
		ar.close();
		
		if (!copyFile)
			_storedFile = storedFile;
	}
		
	@Override
	public void restore(String storedFile) throws Exception {
		String storedFolder = UsefulTool.getPathFromPathName(storedFile);
		XMLArchive ar = new XMLArchive(storedFile, true);
		ArchiveElement arElem = null;
		String tagPath;
		long lastPos = 0;
		String versionStr = "";
		String sortedColNames = null;
		try {
			while ((arElem = ar.readElement()) != null) {
				tagPath = arElem.getTagPath();
				if (tagPath.endsWith("/tabularData")) {
					if (arElem.isReadFinished()) {			// </tabularData>
						break;
					}
					if (!"FileMapStore".equals(UsefulTool.NVLEX(arElem.getAttribute("type"), arElem.getLine()))) {
						throw new IllegalStateException("Invalid Type.");
					}
					versionStr = UsefulTool.NVLEX(arElem.getAttribute("version"), arElem.getLine());
					if (!versionStr.equals("1.0")) {
						throw new IllegalStateException("Invalid Version.");
					}
				} else if (tagPath.endsWith("/tabularData/columns")) {
					_columns = new Columns();
					_columns.load(ar);
					this._columnSize = _columns.size();
				} else if (!arElem.isReadFinished()) {		// <element ...>
					// only completed elements carry a text value
				} else if (tagPath.endsWith("/dataInfo/blockLimit")) {
					_blockHandle = MappedBlockHelper.newInstance(64 * 1024);
				} else if (tagPath.endsWith("/dataInfo/totalRowNum")) {
					_rowSize = Long.parseLong(arElem.getTextValue()) - 1;
				} else if (tagPath.endsWith("/dataInfo/stringLastPos")) {
					lastPos = Long.parseLong(arElem.getTextValue());
				} else if (tagPath.endsWith("/dataInfo/dataFile")) {
					String tmpPath = arElem.getTextValue();
					tmpPath = UsefulTool.getAbsolutePath(storedFolder, tmpPath);
					_blockHandle.open(tmpPath, false);
				} else if (tagPath.endsWith("/dataInfo/stringFile")) {
					String tmpPath = arElem.getTextValue();
					tmpPath = UsefulTool.getAbsolutePath(storedFolder, tmpPath);
					if (_stringStore == null)
						_stringStore = new FileMapString();
					_stringStore.open(tmpPath, lastPos, false);
				} else if (tagPath.endsWith("/dataInfo/sortedCol")) {
					sortedColNames = arElem.getTextValue();
				}
			}
		} finally {
			ar.close();
		}
		
		if (sortedColNames != null) {
			_bornSortCol = UsefulTool.GenerateColumnIndexArray(sortedColNames, _columns);
		}
		
		_storedFile = storedFile;
	}
	
	public static Columns extractColumns(String storedFile) throws Exception {
		Columns columns = null;
		
		XMLArchive ar = new XMLArchive(storedFile, true);
		ArchiveElement arElem = null;
		String tagPath;
		String versionStr = "";
		try {
			while ((arElem = ar.readElement()) != null) {
				tagPath = arElem.getTagPath();
				if (tagPath.endsWith("/tabularData")) {
					if (arElem.isReadFinished()) {			// </tabularData>
						break;
					}
					versionStr = UsefulTool.NVLEX(arElem.getAttribute("version"), arElem.getLine());
					if (!versionStr.equals("1.0")) {
						throw new IllegalStateException("Invalid Version.");
					}
				} else if (tagPath.endsWith("/tabularData/columns")) {
					columns = new Columns();
					columns.load(ar);
				}
			}
		} finally {
			ar.close();
		}
		
		return columns;
	}

	public static String[] extractDataFile(String storedFile) throws Exception {
		String storedFolder = UsefulTool.getPathFromPathName(storedFile);
		XMLArchive ar = new XMLArchive(storedFile, true);
		ArchiveElement arElem = null;
		String tagPath;
		String versionStr = "";
		String dataFile = "", stringFile = "";
		try {
			while ((arElem = ar.readElement()) != null) {
				tagPath = arElem.getTagPath();
				if (tagPath.endsWith("/tabularData")) {
					if (arElem.isReadFinished()) {			// </tabularData>
						break;
					}
					versionStr = UsefulTool.NVLEX(arElem.getAttribute("version"), arElem.getLine());
					if (!versionStr.equals("1.0")) {
						throw new IllegalStateException("Invalid Version.");
					}
				} else if (!arElem.isReadFinished()) {		// <element ...>
					// only completed elements carry a text value
				} else if (tagPath.endsWith("/dataInfo/dataFile")) {
					String tmpPath = arElem.getTextValue();
					dataFile = UsefulTool.getAbsolutePath(storedFolder, tmpPath);
				} else if (tagPath.endsWith("/dataInfo/stringFile")) {
					String tmpPath = arElem.getTextValue();
					stringFile = UsefulTool.getAbsolutePath(storedFolder, tmpPath);
				}
			}
		} finally {
			ar.close();
		}
		return new String[]{ dataFile, stringFile };
	}
	
	public static void renameDataFileTo(String storedFile, String renameFile, 
			String dataFile, String stringFile) throws Exception {
		String storedFolder = UsefulTool.getPathFromPathName(renameFile);
		XMLArchive ar = new XMLArchive(storedFile, true);
		ArchiveElement arElem = null;
		String tagPath;
		String versionStr = "";
		String blockLimit = "", rowSize = "", lastPos = "";
		String sortedColumn = "";
		Columns columns = new Columns();
		try {
			while ((arElem = ar.readElement()) != null) {
				tagPath = arElem.getTagPath();
				if (tagPath.endsWith("/tabularData")) {
					if (arElem.isReadFinished()) {			// </tabularData>
						break;
					}
					versionStr = UsefulTool.NVLEX(arElem.getAttribute("version"), arElem.getLine());
					if (!versionStr.equals("1.0")) {
						throw new IllegalStateException("Invalid Version.");
					}
				} else if (tagPath.endsWith("/tabularData/columns")) {
					columns.load(ar);
				} else if (!arElem.isReadFinished()) {		// <element ...>
					// only completed elements carry a text value
				} else if (tagPath.endsWith("/dataInfo/blockLimit")) {
					blockLimit = arElem.getTextValue();
				} else if (tagPath.endsWith("/dataInfo/totalRowNum")) {
					rowSize = arElem.getTextValue();
				} else if (tagPath.endsWith("/dataInfo/stringLastPos")) {
					lastPos = arElem.getTextValue();
				} else if (tagPath.endsWith("/dataInfo/sortedCol")) {
					sortedColumn = arElem.getTextValue();
				}
			}
		} finally {
			ar.close();
		}
		
		ar = new XMLArchive(renameFile, false);
		
		ar.write("<!-- DO NOT EDIT MANUALLY!!! -->\n");
		ar.write("<tabularData type=\"FileMapStore\" version=\"1.0\">\n");
		ar.write("\t<dataInfo>\n");
		ar.write(UsefulTool.concat("\t\t<blockLimit>", blockLimit, "</blockLimit>\n"));
		ar.write(UsefulTool.concat("\t\t<totalRowNum>", rowSize, "</totalRowNum>\n"));
		ar.write(UsefulTool.concat("\t\t<stringLastPos>", lastPos, "</stringLastPos>\n"));
		if (sortedColumn != null && !sortedColumn.isEmpty()) {
			ar.write(UsefulTool.concat("\t\t<sortedCol>", sortedColumn, "</sortedCol>\n"));
		}
		
		if (dataFile.startsWith(storedFolder))
			dataFile = UsefulTool.concat("./", dataFile.substring(storedFolder.length() + 1));
			
		ar.write(UsefulTool.concat("\t\t<dataFile><![CDATA[", dataFile, "]]></dataFile>\n"));
		if (stringFile != null && !stringFile.isEmpty()) {
			if (stringFile.startsWith(storedFolder))
				stringFile = UsefulTool.concat("./", stringFile.substring(storedFolder.length() + 1));
				
			ar.write(UsefulTool.concat("\t\t<stringFile><![CDATA[", stringFile, "]]></stringFile>\n"));
		}
		ar.write("\t</dataInfo>\n");
		ar.write("\n");
		columns.save(ar, "\t");
		ar.write("</tabularData>\n");
			
		ar.close();
	}

	public static FileMapStore newInstance(String storedFile) throws Exception {
		FileMapStore store = new FileMapStore();
		store.restore(storedFile);
		return store;
	}
	public static FileMapStore newInstance(ITabularData orgData, String dataFilePath, String stringFilePath) throws Exception {
		if (orgData instanceof FileMapStore)
			throw new IllegalArgumentException("입력된 데이터 객체는 이미 FileMapStore임.");
		
		Columns columns = new Columns();
		ValueType valueType;
		for (long col = 0; col < orgData.getColumnSize(); col++) {
			valueType = orgData.getColumnType(col);
			if (valueType == ValueType.Unknown)
				break;
			columns.addColumn(new Column(orgData.getColumnName(col), valueType));
		}
		
		if (dataFilePath == null || dataFilePath.isEmpty())
			dataFilePath = TabularDataCreator.getUniqueDataFilePath(true);
		FileMapStore store = new FileMapStore(columns, dataFilePath, stringFilePath);
		
		for (long row = 0; row < orgData.getRowSize(); row++) {
			for (long col = 0; col < columns.size(); col++) {
				store.setCell(col, row, orgData.getCell(col, row));
			}
		}
		if (orgData instanceof RowOperatedStore) {
			IIndexer indexer = ((RowOperatedStore)orgData).getIndexer();
			int[] sortedIndex = indexer.getSortedIndex();
			if (sortedIndex != null) {
				store.setNaturalBornIndex(sortedIndex);
			}
		}
		return store;
	}
	@Override
	public Columns getColumns() {
		return _columns;
	}
	
	@Override
	public void setNaturalBornIndex(int[] sortColIdx) {
		_bornSortCol = sortColIdx;
	}
	
	@Override
	public int[] getNatualBornIndex() {
		return _bornSortCol;
	}
	@Override
	public String[] getDataFileList() {
		return new String[] { getRestoredFile(), getDataFilePath(), getStringFilePath() };
	}
}
