/*
 * Manages the memory mappings of one data file, which is measured in fixed-size segments and
 * mapped in larger fixed-size blocks keyed by block index. getMapBlock grows the segment count as
 * needed, maps or remaps the block holding a segment, and returns it with a reference taken.
 * Blocks that are replaced or removed while still referenced wait in a queue and are retried one
 * at a time on later map changes. close and clearMapBlock unmap everything by force. Static
 * counters shared by all instances track live mappings and the totals of maps and unmaps.
 */
package lib.turbok.data;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import lib.turbok.util.AutomicCounter;

public class MappedBlockElem 
{
	/**
	 * Counts live mappings across every instance: incremented in createChannelMap and decremented
	 * in MappedBlock.closeBufferDirect.
	 */
	protected static AtomicInteger _currentBlockNum = new AtomicInteger(0);
	protected static AutomicCounter _mappingCounter = new AutomicCounter();
	protected static AutomicCounter _unmapCounter = new AutomicCounter();
	private int _id = -1;
	private String _dataFilePath = null;
	private RandomAccessFile _fileHandle = null;
	private FileChannel _fileChannel = null;
	private int _segmentNum = 0;
	private boolean _readOnly = false;
	private Map<Integer,MappedBlock> _mappedBlock = null;
	/**
	 * Holds blocks taken out of _mappedBlock while still referenced; removeCloseWantedList retries
	 * only the head.
	 */
	private Queue<MappedBlock> _closeWantedList = null;
	
	public MappedBlockElem(long initSize) 
	{
		if(initSize == 0)
			_segmentNum = 0;
		else
			_segmentNum = (int) (initSize>>(EngineParams.C.FILE_SEGMENT_POWER))+1;
		
		_mappedBlock = new ConcurrentSkipListMap<Integer,MappedBlock>();
		_closeWantedList = new LinkedBlockingQueue<MappedBlock>();
	}
	
	public void setID(int id)
	{
		_id = id;
	}
	
	public int getID()
	{
		return _id;
	}
	
	public boolean isReadOnly()
	{
		return _readOnly;
	}

	public void open(final String tmpFilePath) throws IOException 
	{
		open(tmpFilePath,false);
	}
	
	public void open(final String tmpFilePath, final boolean readOnly) throws IOException 
	{
		if(_fileHandle != null ) 
			_fileHandle.close();
		
		_readOnly = readOnly;
		_fileHandle = new RandomAccessFile(tmpFilePath,_readOnly?"r":"rw");
		_fileChannel = _fileHandle.getChannel();
		_dataFilePath = tmpFilePath;
		
		final long fileLen = _fileHandle.length();
		if(fileLen > 0)
			_segmentNum = (int) (fileLen>>>(EngineParams.C.FILE_SEGMENT_POWER));
	}
	
	public void clearMapBlock()
	{
		// Forced closes unmap blocks even while references are held.
		for(MappedBlock block : _closeWantedList)
			block.close(true);
		_closeWantedList.clear();
		
		for(Map.Entry<Integer, MappedBlock> elem : _mappedBlock.entrySet())
        {
			elem.getValue().close(true);
        }
		_mappedBlock.clear();
	}
	
	public void close(final boolean removeList)
	{
		if(removeList)
			MappedBlockHelper.Me.removeBlockElem(_id);
		// Errors while unmapping or closing are swallowed, and after such an error the handle
		// fields may stay set.
		try
		{
			clearMapBlock();
			if(_fileChannel!=null)
				_fileChannel.close();
			if(_fileHandle != null) 
				_fileHandle.close();
			_fileChannel = null;
			_fileHandle = null;
		}
		catch(Exception ex){}
	}
	
	public void close()
	{
		close(true);
	}
	
	public boolean isEmptyMappedBlock()
	{
		return _mappedBlock.isEmpty();
	}
	
	public boolean isPossibleToClose()
	{
		// Returns true only when no block, whether mapped or queued, holds a reference.
		if(_mappedBlock.isEmpty() && _closeWantedList.isEmpty())
			return true;
		for(Map.Entry<Integer, MappedBlock> block : _mappedBlock.entrySet())
		{
			if(block.getValue().refCount()>0)
				return false;
		}
		for(MappedBlock block : _closeWantedList)
		{
			if(block.refCount()>0)
				return false;
		}
		return true;
	}
	
	public boolean isOpen()
	{
		if(_fileHandle!=null && _fileChannel!=null && _fileChannel.isOpen())
			return true;
		return false;
	}
	
	public String getFilePath()
	{
		return _dataFilePath;
	}
	
	public long getFileLength() throws IOException
	{
		if(!isOpen())
			return -1;
		
		return _fileHandle.length();
	}
	
	public int getSegmentNum() 
	{
		return _segmentNum;
	}
	
	public void flush()
	{
		if(_readOnly)
			return;
		for(Map.Entry<Integer, MappedBlock> block : _mappedBlock.entrySet())
            block.getValue().force();
	}
	
	public MappedBlock getMapBlockByBlockID(final int blockIndex, final boolean taken)
	{
		MappedBlock mapBlock = _mappedBlock.get(blockIndex);
		// With taken set, the caller owns a reference and must release it. A null result means the
		// block is absent or already unmapped.
		if(taken && mapBlock != null && !mapBlock.take())
			return null;
		return mapBlock;
	}
	
	private MappedByteBuffer createChannelMap(final long startPos, final long mapLength) throws IOException
	{
		MappedByteBuffer mapView = _fileChannel.map(_readOnly?FileChannel.MapMode.READ_ONLY:FileChannel.MapMode.READ_WRITE, startPos, mapLength);
		_currentBlockNum.incrementAndGet();
		_mappingCounter.incrementAndGet();
		return mapView;
	}
	
	public MappedBlock getMapBlock(final int segmentIndex) throws IOException
	{
		MappedBlock mapBlock = null;
		// The block index is the segment's byte offset divided by the block size. If a block held
		// 256 segments, segment 600 would fall in block 2, which starts at segment 512.
		final int blockIndex = (segmentIndex << EngineParams.C.FILE_SEGMENT_POWER) >>> EngineParams.C.MAPBLOCK_POWER;
		MappedByteBuffer mapView = null;
		long startPos = (long)blockIndex << EngineParams.C.MAPBLOCK_POWER;
		
		// 2048 세그먼트까지는 두 배씩, 그 이후에는 2048씩 늘린다.
		while(_segmentNum <= segmentIndex)
		{
			if(_segmentNum<2048)
				_segmentNum = (_segmentNum==0)?1:_segmentNum<<1;
			else
				_segmentNum += 2048;
		}
		// Maps from the block start to the end of the grown segment range, capped at one block's
		// size.
		long mapLength = ((long)_segmentNum<<EngineParams.C.FILE_SEGMENT_POWER) - startPos;
		if(mapLength > (long)EngineParams.C.MAPBLOCK_SIZE)
			mapLength = EngineParams.C.MAPBLOCK_SIZE;
		
		synchronized (_mappedBlock)
		{
			mapBlock = _mappedBlock.get(blockIndex);
			final int sIndex = ((blockIndex << EngineParams.C.MAPBLOCK_POWER) >>> EngineParams.C.FILE_SEGMENT_POWER);
			if(mapBlock!=null)
			{
				final int covered = (int) (mapLength>>>EngineParams.C.FILE_SEGMENT_POWER) + sIndex - 1;
				
				// 시작 세그먼트가 같고 필요한 범위를 포함할 때만 기존 블록을 재사용함
				if(mapBlock.getSegmentIdx() != sIndex || mapBlock.getCoverageIdx() < covered) 
				{
					mapView = createChannelMap(startPos, mapLength);
					mapBlock.changeBlock(mapView, sIndex, covered, this);
				}
				
				// Both branches leave the caller holding one reference: take here, or the
				// constructor's initial count for a new block.
				if(!mapBlock.take())
					mapBlock.printDebug("Strange");
			}
			else
			{
				mapView = createChannelMap(startPos, mapLength);
				mapBlock = new MappedBlock(mapView, sIndex, mapLength, this);
				putBlockToMap(blockIndex, mapBlock);
			}
		}
		
		return mapBlock;
	}
	
	private void putBlockToMap(final int blockIndex, final MappedBlock mapBlock)
	{
		MappedBlock oldBlock = _mappedBlock.put(blockIndex, mapBlock);
		// A replaced block that is still referenced is queued instead of unmapped.
		if(oldBlock != null && mapBlock != oldBlock)
		{
			if(!oldBlock.close(false))
			{
				_closeWantedList.add(oldBlock);
			}
		}
		removeCloseWantedList();
	}
	
	private void removeCloseWantedList()
	{
		if(_closeWantedList.isEmpty())
			return;
		
		// Only the head is tried on each call, so a still-referenced head holds back the rest of
		// the queue.
		if(_closeWantedList.peek().close(false))
			_closeWantedList.remove();
	}
	
	public boolean removeBlock(final int delBlockIdx)
	{
		removeCloseWantedList();
		
		final MappedBlock delBlock = _mappedBlock.remove(delBlockIdx);
		if(delBlock==null) 
			return true;
		// A block whose list index was never set is not unmapped. Such a block, like one that is
		// still referenced, goes back into the map and false is returned.
		boolean closed = -1!=delBlock.getIndexInList();
		if(closed)
		{
			closed = delBlock.close(false);
		}
		if(!closed) putBlockToMap(delBlockIdx, delBlock);
		return closed;
	}
	
	public int sizeOfMappedBlock()
	{
		return _mappedBlock.size();
	}
	
	public int sizeOfCloseWantedBlock()
	{
		return _closeWantedList.size();
	}
	
	// Only can copy open file
	public void copyTo(final String targetFile) throws IOException
	{
		if(!isOpen())
			throw new IllegalStateException("Not Opened");
		
		RandomAccessFile randFile = new RandomAccessFile(targetFile,"rw");
		FileChannel outChannel = randFile.getChannel();
		try
		{
			final long chunkSize = 1024*1024*512;
			long pos=0, size = _fileHandle.length();
			
			synchronized (_fileChannel) 
			{
				// transferTo may move fewer bytes than asked, so the loop advances by the count
				// returned. The file length is read once, before copying starts.
				while(pos < size)  
			        pos+=_fileChannel.transferTo(pos, chunkSize, outChannel);	
			}
		}
		finally
		{
	        outChannel.close();
	        randFile.close();
		}
	}
}
