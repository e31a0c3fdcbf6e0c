/*
 * Wraps one memory-mapped region of a data file that spans a run of fixed-size segments, from a
 * start segment through a last covered segment. It turns (segment, offset) pairs into byte
 * positions inside that region. MappedBlockElem creates these blocks and hands them out, and
 * callers bracket their use with take and release. close refuses to unmap while the reference
 * count is positive unless forced. Unmapping goes through closeBufferDirect, which also keeps
 * MappedBlockElem's static mapping counters in step. Besides fixed-width values, blocks store
 * variable-length ints and length-prefixed UTF-8 strings.
 */
package lib.turbok.data;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.MappedByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import lib.turbok.common.DiosLogs;

import sun.misc.Unsafe;

public class MappedBlock 
{
	/**
	 * Caches the reflected theUnsafe field after the first closeBufferDirect call, so the
	 * reflection lookup runs only once.
	 */
	private static Field _cleanerField = null; 
	private MappedByteBuffer _byteBuffer = null;
	private int _startSegmentIndex = 0;
	/**
	 * Index of the last segment the buffer covers, inclusive.
	 */
	private int _coveredSegment = -1;
	/**
	 * Stays -1 until setIndexInList is called. MappedBlockElem.removeBlock tries to unmap a block
	 * only once this has been set.
	 */
	private int _idxInList = -1;
	/**
	 * Starts at 1 in the constructor, so whoever creates the block already holds one reference and
	 * must release it.
	 */
	private AtomicInteger _referenceCount = null;
	private AtomicInteger _callCount = null;
	private MappedBlockElem _parent = null;

	public MappedBlock(final MappedByteBuffer byteBuffer, final int startSegmentIndex, final long coveredSize, final MappedBlockElem parent)
	{
		_byteBuffer = byteBuffer;
		_startSegmentIndex = startSegmentIndex;
		// Last covered segment, inclusive: a region four segments long that starts at segment 8
		// covers segments 8 through 11.
		_coveredSegment = (int) (coveredSize>>>EngineParams.C.FILE_SEGMENT_POWER) + _startSegmentIndex - 1;
		_referenceCount = new AtomicInteger(1);
		_parent = parent;
	}
	
	/**
	 * @param byteBuffer
	 * @param startSegmentIndex
	 * @param coveredSegment
	 * @return 변경이 되었으면 true
	 */
	public boolean changeBlock(final MappedByteBuffer byteBuffer, final int startSegmentIndex, final int coveredSegment, final MappedBlockElem parent)
	{
		// Only the segment range is compared, not the buffers, so a call with the same range keeps
		// the current mapping.
		boolean changed = _startSegmentIndex != startSegmentIndex || _coveredSegment != coveredSegment;
		if(changed)
		{
			// 포인터가 동일하지 않은 경우만 다시 만든다. 
			MappedByteBuffer oldBuffer = _byteBuffer;
			_startSegmentIndex = startSegmentIndex;
			_coveredSegment=coveredSegment;
			_byteBuffer = byteBuffer;
			_parent = parent;
			// The old mapping is unmapped here whatever the reference count, unlike close(false).
			if(oldBuffer != null)
				closeBufferDirect(oldBuffer);
		}
		
		// 변경이 없으면 새로 생성된 버퍼는 필요 없으므로 해제한다.
		if(!changed && byteBuffer!=null)
			closeBufferDirect(byteBuffer);
		return changed;
	}
	
	public void setIndexInList(int idx)
	{
		_idxInList = idx;
	}
	
	public int getIndexInList()
	{
		return _idxInList;
	}
	
	public boolean isCovering(final int segmentIndex)
	{
		if(_startSegmentIndex <= segmentIndex && segmentIndex <= _coveredSegment)
			return true;
		return false;
	}
	
	public boolean isValid()
	{
		if(_byteBuffer != null)
			return true;
		return false;
	}
	
	public static void force(MappedByteBuffer buffer)
	{
		if(buffer==null)
			return;
		
		// Tries force up to five times, pausing 20 ms after each failure. If the fifth attempt
		// also fails, the method returns without reporting it.
		int retryNum = 0;
		while(retryNum < 5)
		{
			try
			{
				buffer.force();
				break;
			}
            catch (Exception ex) 
            {
                try {Thread.sleep(20);} catch(Exception e) {DiosLogs.trace(e);}
            }
			retryNum++;
		}
	}
	private static class State implements Runnable{ public void run() {} }
	/**
	 * Unmaps immediately through Unsafe.invokeCleaner rather than waiting for garbage collection;
	 * any later access to this buffer is invalid. Counters are updated even if cleaning fails.
	 */
	public static void closeBufferDirect(final MappedByteBuffer buffer)
	{
		MappedBlockElem._currentBlockNum.decrementAndGet();
		MappedBlockElem._unmapCounter.incrementAndGet();
		try 
		{
			if (_cleanerField == null)
			{
				Field f = Unsafe.class.getDeclaredField("theUnsafe");
				f.setAccessible(true);
				_cleanerField = f;
			}
			((Unsafe)_cleanerField.get(null)).invokeCleaner(buffer);
		}
        catch (Exception ex) 
        {
            DiosLogs.trace(ex);
        }
	}
	
	public void force()
	{
		force(_byteBuffer);
	}
	
	/**
	 * Without forced, a block still referenced is left mapped and false is returned. Returns true
	 * when nothing was mapped. Synchronized with take, so no reference is taken between the count
	 * check and the unmapping.
	 */
	public synchronized boolean close(final boolean forced)
	{
		if(_byteBuffer==null)
			return true;
		
		if(_referenceCount.get()>0)
		{
			if(!forced)
				return false;
		}
		
		MappedByteBuffer delBuffer = _byteBuffer;
		
		_byteBuffer = null;
		closeBufferDirect(delBuffer);
		return true;
	}
	
	public int calcPos(final int segmentIndex, final int offset)
	{
		// Segments before the start segment are skipped. With start segment 8, segment 10 at
		// offset 5 maps to two segment lengths plus 5.
		return ( (segmentIndex - _startSegmentIndex) << EngineParams.C.FILE_SEGMENT_POWER) + offset;
	}
	
	public int remaining()
	{
		return _byteBuffer.remaining();
	}
	
	public int position()
	{
		return _byteBuffer.position();
	}
	
	public int capacity()
	{
		return _byteBuffer.capacity();
	}
	
	public byte get(final int segmentIndex, final int offset)
	{
		return _byteBuffer.get(calcPos(segmentIndex,offset));
	}
	
	public MappedBlock put(final int segmentIndex, final int offset, final byte value)
	{
		_byteBuffer.put(calcPos(segmentIndex,offset), value);
		return this;
	}
	
	/**
	 * Reads with absolute indices, so the buffer's position is left unchanged, unlike the
	 * three-argument get, which advances it.
	 */
	public void get(final byte[] dst, final int offset, final int length, final int position)
	{
		for(int i=0;i<length;i++)
			dst[offset+i] = _byteBuffer.get(position+i);
	}
	
	public void get(final byte[] dst, final int offset, final int length)
	{
		_byteBuffer.get(dst, offset, length);
	}
	
	public void put(final byte[] src, final int offset, final int length)
	{
		_byteBuffer.put(src, offset, length);
	}
	
	public int getInt(final int segmentIndex, final int offset)
	{
		// Reading while no reference is held only prints a debug line; the read still happens.
		if(refCount()<=0)
			printDebug("Zero RC");
		return _byteBuffer.getInt(calcPos(segmentIndex,offset));
	}
	
	public MappedBlock putInt(final int segmentIndex, final int offset, final int value)
	{
		_byteBuffer.putInt(calcPos(segmentIndex,offset), value);
		return this;
	}
	
	public long getLong(final int segmentIndex, final int offset)
	{
		if(refCount()<=0)
			printDebug("Zero RC");
		return _byteBuffer.getLong(calcPos(segmentIndex,offset));
	}
	
	public MappedBlock putLong(final int segmentIndex, final int offset, final long value)
	{
		_byteBuffer.putLong(calcPos(segmentIndex,offset), value);
		return this;
	}
	
	public double getDouble(final int segmentIndex, final int offset)
	{
		return _byteBuffer.getDouble(calcPos(segmentIndex,offset));
	}
	
	public void putDouble(final int segmentIndex, final int offset, final double value)
	{
		_byteBuffer.putDouble(calcPos(segmentIndex,offset), value);
	}
	
	public MappedBlock position(final int newPos)
	{
		_byteBuffer.position(newPos);
		return this;
	}
	
	public MappedBlock position(final int segmentIndex, final int offset)
	{
		_byteBuffer.position(calcPos(segmentIndex,offset));
		return this;
	}
	
	public int getVInt(final int segmentIndex, final int offset) throws Exception 
	{ 
		// Decoding moves the buffer's position, and getString relies on that to read the bytes
		// that follow the length.
		_byteBuffer.position(calcPos(segmentIndex,offset));
		byte b = _byteBuffer.get();
		// Each byte carries seven bits, lowest group first, with the high bit set on every byte
		// except the last. For example, bytes 0xAC 0x02 give 44 | (2 << 7) = 300.
		if(b >= 0) return b;
		
		int i = b & 0x7F;
		b = _byteBuffer.get();
		i |= (b & 0x7F) << 7;
		if (b >= 0) return i;
		b = _byteBuffer.get();
		i |= (b & 0x7F) << 14;
		if (b >= 0) return i;
		b = _byteBuffer.get();
		i |= (b & 0x7F) << 21;
		if (b >= 0) return i;
		b = _byteBuffer.get();
		// Warning: the next ands use 0x0F / 0xF0 - beware copy/paste errors:
		i |= (b & 0x0F) << 28;
		if ((b & 0xF0) == 0) return i;
		throw new Exception("Invalid vInt detected (too many bits)");
    }

	public final void putVInt(final int segmentIndex, final int offset, int i) throws IOException 
	{
		_byteBuffer.position(calcPos(segmentIndex,offset));
		// Writes low 7-bit groups with the continuation bit set until the remainder fits in 7
		// bits. Because the shift is unsigned, a negative value always takes five bytes.
		while ((i & ~0x7F) != 0) 
		{
			_byteBuffer.put((byte)((i & 0x7f) | 0x80));
			i >>>= 7;
		}
      _byteBuffer.put((byte)i);
	}
	
	public String getString(final int segmentIndex, final int offset) throws Exception
	{
		int length = getVInt(segmentIndex, offset);
		byte[] bytes = new byte[length];
		// The bulk read starts at the position getVInt left, which is right after the length
		// prefix.
		_byteBuffer.get(bytes, 0, length);
		return new String(bytes, 0, length, "UTF-8");
	}
	
	public void putString(final int segmentIndex, final int offset, final String value) throws Exception
	{
		final byte[] bytes = value.getBytes("UTF-8");
		// The length prefix counts UTF-8 bytes, not characters.
		putVInt(segmentIndex, offset, bytes.length);
		_byteBuffer.put(bytes, 0, bytes.length);
	}
	
	public synchronized boolean take()
	{
		// If the block has already been unmapped, the increment is undone and false is returned,
		// so the caller must not use the block.
		_referenceCount.incrementAndGet();
		if(_byteBuffer == null)
		{
			_referenceCount.decrementAndGet();
			return false;
		}
		
		return true;
	}
	
	public void release()
	{
		// Reaching zero does not unmap the block; unmapping waits for a later close call.
		if(_referenceCount.decrementAndGet()<0)
			printDebug("RC Under Zero");
	}
	
	public int refCount()
	{
		return _referenceCount.get();
	}
	
	public int getSegmentIdx()
	{
		return _startSegmentIndex;
	}
	
	public int getCoverageIdx()
	{
		return _coveredSegment;
	}
	
	public long callCount()
	{
		return (_callCount==null)?0:_callCount.get();
	}
	
	public String getRefFile()
	{
		return _parent.getFilePath();
	}
	
	public void printDebug(final String title)
	{
		// Prints one pipe-separated line: time, thread id, title, list index, block, segment
		// range, reference count, call count and file path.
		System.out.println(new StringBuilder(String.valueOf(System.currentTimeMillis())).append("|").
					append(Thread.currentThread().getId()).append("|").
					append(title).append("|").
					append(_idxInList).append("|").
					append(this).append("|").
					append(_startSegmentIndex).append("|").
					append(_coveredSegment).append("|").
					append(refCount()).append("|").
					append(callCount()).append("|").
					append(_parent.getFilePath()).toString());
	}
}
