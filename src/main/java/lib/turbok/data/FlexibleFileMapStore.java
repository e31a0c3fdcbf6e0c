package lib.turbok.data;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lib.turbok.archive.ArchiveElement;
import lib.turbok.archive.XMLArchive;
import lib.turbok.common.DiosLogs;
import lib.turbok.common.ValueType;
import lib.turbok.util.FileHandleTool;
import lib.turbok.util.UsefulTool;

/**
 * This class perform the actual storage of column data in Turbok<br>
 * 
 * Features:<br>
 * 1. Same as FileMapStore, except this class spreads the records over a
 * series of internal FileMapStore objects. Configuration is required for
 * this class to work. (recordLimitPower, storeLimit)<br>
 */
public class FlexibleFileMapStore extends FileUsingStore {

	/**
	 * The maximum number of data records can hold by each internal
	 * FileMapStore is defined as (1 << _recordLimitPower).
	 */
	private int _recordLimitPower = 24;	// 24: 16M, 18:256K, 12: 4K, 16:64k

	/**
	 * The storeLimit*(1<<_recordLimitPower) defines the boundary for adding /
	 * deleting FileMapStore. Whenever a record is added when storeLimit is
	 * reached, the first FileMapStore is removed (along with the files) and a new
	 * FileMapStore is created for the remaining storage
	 *
	 */
	private int _storeLimit = 4;
	
	/**
	 * _realRowNum is the row index for the last record added into the
	 * file. Those records in buffer does not affect the value of this
	 * property. This value is used for determining whether records stored
	 * in buffer or stored in file.
	 */
	private long _realRowNum = -1;
	
	/** Simply the columns */
	private Columns _columns = null;
	
	/** The prefix attached before the stored files */
	private String _prefixFilePath = null;
	
	/** Increasing file no of the newly added files.*/
	private int _appendGuider = 0;
	
	/** The internal list storing the FileMapStore objects */
	private List<FileMapStore> _internalData = null;
	
	/** The stored file for this object*/
	private String _storedFile = null;
	
	/** The record set of the table based on its natural born index */
	private int[] _bornSortCol = null;
	
	/** 
	 * _buffer is used for buffering up to FILE_BUFFER_SIZE record before adding
	 * the data into an internal FileMapStore 
	 **/
	private List<Object[]> _buffer = null;
	private final int FILE_BUFFER_SIZE = 512;
	
	/** Lock guarding the buffer and the real row number */
	private Object _locker = new Object();
	
	private void init(){
		_internalData = new ArrayList<FileMapStore>();
		_buffer = new ArrayList<Object[]>();
	}
	/**
	 * Creating a {@link FlexibleFileMapStore} instance with only one
	 * {@link FileMapStore}.
	 * 
	 * @param mapStore
	 */
	public FlexibleFileMapStore(FileMapStore mapStore){
		init();
		_columns = mapStore.getColumns();
		_prefixFilePath = mapStore.getRestoredFile();
		_recordLimitPower = 24;
		_storeLimit = 4;
		_realRowNum = mapStore.getRowSize()-1;
		_bornSortCol = mapStore.getNatualBornIndex();
		
		_appendGuider = 1;
		_internalData.add(mapStore);
	}
	
	/** 
	 * Constructor with a list of columns and a prefix for storing the data
	 */
	public FlexibleFileMapStore(Columns columns, String prefixFile,
							 int recordLimitPower, int storeLimit) throws Exception{
		init();
		_columns = columns;
		
		_prefixFilePath = prefixFile;

		_recordLimitPower = recordLimitPower;
		_storeLimit = storeLimit;
		
	}
	
	/** Restoring an existing {@link FlexibleFileMapStore} from a data file */
	public static FlexibleFileMapStore newInstance(String dataPathName) throws Exception{
		FlexibleFileMapStore ffms = new FlexibleFileMapStore();
		ffms.restore(dataPathName);
		return ffms;
	}
	private FlexibleFileMapStore(){
		init();
	}
	
	/** Append new internal FileMapStore */
	private void appendNewStore() throws Exception{
		String dataPath = _prefixFilePath + "." + _appendGuider + ".pmd.data";
		String txtPath = _prefixFilePath + "." + _appendGuider + ".pmd.string";
		FileMapStore dataObj = new FileMapStore(_columns, dataPath, txtPath);
		synchronized(_internalData){
			_internalData.add(dataObj);
		}
		_appendGuider++;
		if(_appendGuider == Integer.MAX_VALUE)
			_appendGuider = 0;
	}
	
	/** Append the buffered records to the internal stores */
	public void flush() {
		if(_buffer.isEmpty())
			return;
		synchronized (_locker) {
			for(int i=0;i<_buffer.size();i++){
				Object[] values;
				try {
					values = _buffer.get(i);
					if(values == null)
						addRecordInFile();
					else
						addRecordInFile(values);
				} catch (Exception xe) {
					DiosLogs.trace(xe);
					// The records not yet written stay buffered, so the row indexes handed out hold.
					_buffer.subList(0, i).clear();
					return;
				} 
			}
			_buffer.clear();
		}
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void clear() {
		close();
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void close() {
		if(_internalData!=null){
			flush();
			synchronized (_internalData) {
				for(FileMapStore fms : _internalData)
					fms.clear();
				_internalData.clear();
			}
		}
		
		_internalData = null;
		
		/** Removing record when closed */
		RowIndexerManager.onDataClosed(this);
	} 

	/**
	 * Clearing all the unused blocks of each sub file mapped store
	 */
	@Override
	public void cleanUpUnusedBlock() {
		if(_internalData == null)
			return;
		synchronized (_internalData) {
			for(FileMapStore fms : _internalData)
				fms.cleanUpUnusedBlock();
		}
	}
	
	/** Checking whether each FileMapStore can be closed or not */
	@Override
	public boolean isPossibleToClose(){
		if(_internalData == null)
			return true;
		synchronized (_internalData) {
			for(FileMapStore fms : _internalData){
				if(!fms.isPossibleToClose())
					return false;
			}
		}
		return true;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void clearAndDelete(boolean includeRestoreFile) {
		if(_internalData!=null){
			synchronized (_internalData) {
				for(FileMapStore fms : _internalData)
					fms.clearAndDelete(includeRestoreFile);
				_internalData.clear();
			}
		}
		
		_internalData = null;
		
		if(includeRestoreFile && _storedFile != null)
			FileHandleTool.FileHandleTool.DeleteFile(_storedFile);
		
		/** Removing record when closed */
		RowIndexerManager.onDataClosed(this);
	}
	
	/** Getting the FileMapStore containing index idx */
	private FileMapStore getInternalStore(long idx){
		if(_internalData == null)
			return null;
		int fileNo = (int) (idx >>> _recordLimitPower);
		synchronized (_internalData) {
			return _internalData.get(fileNo);
		}
	}
	
	/** 
	 * Maximum number of records held by each internal FileMapStore,
	 * i.e. (1 << recordLimitPower).
	 * 
	 * @return Number of data records (a row) for each internal FileMapStore
	 */
	public long getRecordLimit(){
		return 1 << _recordLimitPower;
	}
	
	/** 
	 * Getting the row index inside the internal FileMapStore holding the
	 * given row.
	 */
	private long getRowIndex(long idx){
		return idx % getRecordLimit();
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Object getCell(long col, long row)
		throws Exception
	{
		Object value;
		synchronized (_locker) {
			if(row <= _realRowNum){
				FileMapStore fms = getInternalStore(row);
				if(fms == null)
					return null;
				value = fms.getCell(col, getRowIndex(row));
			}else{
				Object[] values;
				values = _buffer.get((int)(row - _realRowNum - 1));
				value = values[(int) col];
			}
			return value;
		}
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
	public long getValidRowIndex(long row){
		long totalRow = getRowSize();
		if(row >= totalRow)
			return row - getRecordLimit();
		else
			return row;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void setCell(long col, long row, Object value)
		throws Exception
	{
		synchronized (_locker) {
			if(row <= _realRowNum){
				FileMapStore fms = getInternalStore(row);
				if(fms == null)
					return;
				fms.setCell(col, getRowIndex(row), value);
			}else{
				if(_buffer.isEmpty())
					throw new Exception("Row index out of bound.");
				Object[] values = null;
				try{
					values = _buffer.get((int)(row - _realRowNum - 1));
				}catch(Exception xe){
					DiosLogs.warning("Row: "+row+",  _realRowNum: "+_realRowNum);
					DiosLogs.trace(xe);
					return;
				}
				values[(int) col] = value;
			}
		}
	}

	/** 
	 * {@inheritDoc}
	 */
	public long addRecord(boolean fisrtAtTimeStamp) throws Exception {
		return addRecord(new Object[_columns.size()], fisrtAtTimeStamp);
	}
	/** 
	 * {@inheritDoc}
	 */
	public long addRecord(Object[] values, boolean fisrtAtTimeStamp)
			throws Exception {
		if(_buffer.size() >= FILE_BUFFER_SIZE){
			flush();
		}
		Object[] cp = new Object[_columns.size()];
		System.arraycopy(values,0,cp,0,values.length);
		synchronized (_locker) {
			if(fisrtAtTimeStamp){
				cp[0] = System.currentTimeMillis();
			}
			_buffer.add(cp);
			return _realRowNum+_buffer.size();	
		}
	}
	/** Append a whole record into the file*/
	private long addRecordInFile()throws Exception{
		long index = _realRowNum + 1;
		
		FileMapStore delStore = null;
		if(index >= getMaxRowSize()){
			delStore = _internalData.remove(0);
			index -= delStore.getRowSize();
		}
		
		// index >> _recordLimitPower; get real FMS index in _internalData
		int fileStore = (int) (index >>>  _recordLimitPower);
		if(fileStore >= _internalData.size())
			appendNewStore();
		_realRowNum = index;
		
		if(delStore != null)
			delStore.clearAndDelete(true);
		
		return _realRowNum;
	}
	/** Append a whole record into the file*/
	private long addRecordInFile(Object[] values)throws Exception{
		if(values.length != _columns.size())
			throw new IllegalArgumentException();
		
		long idx = addRecordInFile();
		FileMapStore fms = _internalData.get(_internalData.size()-1);
		idx = getRowIndex(idx);
		for(int i=0;i<values.length;i++)
			fms.setCell(i,idx,values[i]);

		return _realRowNum;
	}

	/** 
	 * {@inheritDoc}
	 */
	public long getMaxRowSize(){
		return _storeLimit << _recordLimitPower;
	}
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public long getColumnSize(){
		return _columns.size();
	}
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public long getRowSize(){
		synchronized (_locker) {
			return _realRowNum + 1 + _buffer.size();	
		}

	}
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public String getColumnName(long index){
		if(_columns == null)
			return null;
		return _columns.getColumn((int)index).getName();
	}
	@Override
	public void setColumnName(long index, String colName){
		if(_columns == null)
			return;
		_columns.getColumn((int)index).setName(colName);
	}

	public void setColumnType(long index, ValueType valueType){
		if(_columns == null)
			return;
		_columns.getColumn((int)index).setValueType(valueType);
	}
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public long getColumnIndex(String columnName){
		if(_columns == null)
			return -1;
		return _columns.getIndex(columnName);
	}
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public ValueType getColumnType(long index){
		if(_columns == null)
			return null;
		return _columns.getColumn((int)index).getValueType();
	}
	/** 
	 * {@inheritDoc}
	 */
	public Column getColumn(long index){
		if(_columns == null)
			return null;
		return _columns.getColumn((int)index);
	}
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Object getColumnProperty(long index, String name)
	{
		return getColumn(index).getProperty(name);
	}
	/**
	 * Setting all the values within a row to null.
	 * @param row
	 * @throws Exception
	 */
	public void setRowToNull(long row) throws Exception{
		for(long col=0;col<getColumnSize();col++)
			setCell(col, row, null);
	}
	
	/**
	 * Getting the number of internal storage
	 * @return number of internal storage
	 */
	public int sizeOfStore(){
		synchronized (_internalData) {
			return _internalData.size();
		}
	}
	/** 
	 * Storing the the data to file. The records in buffers will be flushed
	 * to their corresponding column.
	 * 
	 * <pre>
	 *     <tabularData type="FlexibleFileMapStore" version="1.0">
	 * 			<dataInfo>
	 * 				<recordLimitPower>{integer}</recordLimitPower>
	 * 				<storeLimit>{integer}</storeLimit>
	 * 				<appendGuider>{integer}</appendGuider>
	 * 				<totalRowNum>{long}</totalRowNum>
	 * 				<sortedCol>{string of column names seperated by comma}</sortedCol>
	 * 			</dataInfo>
	 * 
	 * 			<dataList count="{count}">
	 * 				<data index="0"><![CDATA[./{{pathname}}]]></data>
	 * 				<data index="1"><![CDATA[./{{pathname}}]]></data>
	 * 				<data index="2"><![CDATA[./{{pathname}}]]></data>
	 * 				...
	 * 			</dataList>
	 * 
	 * 			{columns}
	 * 
	 * 		</tabularData >
	 * </pre>
	 */
	@Override
	public void store(String fileName, boolean keepAlive) throws Exception{
		flush();
		String folderName = UsefulTool.getPathFromPathName(fileName);
		String nameOnly = UsefulTool.getNameFromPathName(fileName);
		XMLArchive ar = new XMLArchive(fileName,false);
		ar.write("<!-- DO NOT EDIT MANUALLY!!! -->\n");
		// Write opening tag
		ar.write("<tabularData type=\"FlexibleFileMapStore\" version=\"1.0\">\n");

		// Storing data info
		ar.write("\t<dataInfo>\n");
		ar.write("\t\t<recordLimitPower>"+_recordLimitPower+"</recordLimitPower>\n");
		ar.write("\t\t<storeLimit>"+_storeLimit+"</storeLimit>\n");
		ar.write("\t\t<appendGuider>"+_appendGuider+"</appendGuider>\n");
		ar.write("\t\t<totalRowNum>"+this.getRowSize()+"</totalRowNum>\n");
		if(_bornSortCol != null){
			ar.write("\t\t<sortedCol>");
			ar.write(_columns.getColumnName(_bornSortCol[0]));
			for(int i=1;i<_bornSortCol.length;i++){
				ar.write(",");
				ar.write(_columns.getColumnName(_bornSortCol[i]));
			}
			ar.write("</sortedCol>\n");
		}
		ar.write("\t</dataInfo>\n");
		
		// Storing the list of fmb
		ar.write("\t<dataList count=\""+((_internalData==null)?0:_internalData.size())+"\">\n");
		if(_internalData != null){
			synchronized (_internalData) {
				for(int i=0;i<_internalData.size();i++){
					FileMapStore fms = _internalData.get(i);
					String subDataFile = nameOnly+"."+(_appendGuider-_internalData.size()+i)+".pmd";
					fms.store(folderName + File.separator + subDataFile, keepAlive);
					ar.write("\t\t<data index=\""+i+"\">"+"<![CDATA[./"+subDataFile+"]]>" + "</data>\n");
				}
			}
		}
		ar.write("\t</dataList>\n");
		
		ar.write("\n");
		// storing columns
		_columns.save(ar, "\t");
		
		// Write closing tag
		ar.write("</tabularData>\n");
		ar.close();
		
		if(!keepAlive) _storedFile = fileName;
	}
	/**
	 * Restoring a {@link FlexibleFileMapStore} instance form a stored file ...
	 */
	@Override
	public void restore(String fileName) throws Exception {
		String folderName = UsefulTool.getPathFromPathName(fileName);
		DiosLogs.info("FlexibleStore Path: "+fileName);
		_prefixFilePath = fileName;
		XMLArchive ar = new XMLArchive(fileName,true);
		ArchiveElement arElem = null;
		String versionStr = "";
		String sortCols = null;
		try {
			while( (arElem=ar.readElement()) != null){
				String curPath = arElem.getTagPath();
				if(curPath.endsWith("/tabularData")){
					if(arElem.isReadFinished())
						break;
					if(!"FlexibleFileMapStore".equals(UsefulTool.NVLEX(arElem.getAttribute("type"),
							arElem.getLine())))
						throw new IllegalStateException("Invalid Type.");
					versionStr = UsefulTool.NVLEX(arElem.getAttribute("version"),
							arElem.getLine());
					if(!"1.0".equals(versionStr)) 
						throw new IllegalStateException("Invalid Version.");
				}else if(curPath.startsWith("/tabularData/columns")){
					_columns = new Columns(); 
					_columns.load(ar);
				}else if(curPath.startsWith("/tabularData/dataList")){		
					if(arElem.isReadFinished() && curPath.endsWith("/dataList/data")){
						String subDataFile = UsefulTool.getAbsolutePath(folderName, arElem.getTextValue());
						FileMapStore fms = FileMapStore.newInstance(subDataFile);
						_internalData.add(fms);
					}
				}else{
					if(arElem.isReadFinished()){
						String textVal = arElem.getTextValue();
						if(curPath.endsWith("/dataInfo/recordLimitPower")){
							_recordLimitPower = Integer.parseInt(textVal);
						}else if(curPath.endsWith("/dataInfo/storeLimit")){
							_storeLimit = Integer.parseInt(textVal);
						}else if(curPath.endsWith("/dataInfo/appendGuider")){
							_appendGuider = Integer.parseInt(textVal);
						}else if(curPath.endsWith("/dataInfo/totalRowNum")){
							_realRowNum = Long.parseLong(textVal) - 1;
						}else if(curPath.endsWith("/dataInfo/sortedCol")){
							sortCols = arElem.getTextValue();
						}
					}
				}

			}
		} finally {
			ar.close();
		}
		
		if(sortCols != null)
			_bornSortCol = UsefulTool.GenerateColumnIndexArray(sortCols, _columns);

		_storedFile = fileName;
	}
	/** Getting the column handling objects*/
	@Override
	public Columns getColumns(){
		return _columns;
	}
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void setNaturalBornIndex(int[] colIndexes) {
		_bornSortCol = colIndexes;
	}
	@Override
	public int[] getNatualBornIndex() {
		return _bornSortCol;
	}
	@Override
	public String[] getDataFileList() {
		if(_internalData == null)
			return null;
		List<String> lists = new ArrayList<String>();
		lists.add(_storedFile);
		for(FileMapStore fms : _internalData){
			String[] files = fms.getDataFileList();
			for(String file : files)
				lists.add(file);
		}
		if(lists.isEmpty())
			return null;
		String[] resList = new String[lists.size()];
		for(int i=0;i<lists.size();i++)
			resList[i] = lists.get(i);
		return resList;
	}
	
}
