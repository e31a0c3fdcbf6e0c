/*
 * Keeps one registry of MappedBlockElem objects and a bounded queue of their mapped blocks,
 * evicting from the queue head when it is full. Each element gets a 1-based ID, its slot in _list
 * plus one, and each queued block is stored as a 64-bit key combining that ID with the block
 * index. getBlock returns a block covering a segment and enters it in the queue, while
 * cleanUpUnusedBlock and removeBlockElem null queue slots and record their positions in
 * _nullIdxInQ so that later insertions reuse them. Code that locks both structures takes the
 * _orderedBlock lock first and the _list lock inside it, never the reverse.
 */
package lib.turbok.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.turbok.collection.CircularQueue;
import lib.turbok.common.DiosLogs;

/**
 * An enum with a single constant, so the one instance is built on first use and every static
 * method delegates to it.
 */
public enum MappedBlockHelper {

	Me;

	//  BLOCK update metadata
	private List<MappedBlockElem> _list = null;
	/**
	 * Block keys, (element ID << 32) | block index, in insertion order; a slot may hold null after
	 * its block was removed.
	 */
	private CircularQueue<Long> _orderedBlock;
	/**
	 * Positions in _orderedBlock whose key was set to null; getBlockElem hands these out before it
	 * evicts anything.
	 */
	private CircularQueue<Integer> _nullIdxInQ = null;

	MappedBlockHelper()
	{
		// Runs once, when Me is first touched; both queues take their capacity from MAPBLOCK_NUM
		// at that moment.
		EngineParams.C._initCalled = true;

		_list = new ArrayList<MappedBlockElem>();
		_orderedBlock = new CircularQueue<Long>(EngineParams.C.MAPBLOCK_NUM);
		_nullIdxInQ = new CircularQueue<Integer>(EngineParams.C.MAPBLOCK_NUM);
	}

	public static void flush()
	{
		synchronized(Me._list)
		{
			for(int i = 0; i < Me._list.size(); i++)
			{
				MappedBlockElem elem = Me._list.get(i);
				if(elem != null)
				{
					elem.flush();
				}
			}
		}
	}
	/**
	 * id is the 1-based element ID, so slot id - 1 is read, without taking the _list lock.
	 */
	public static void flush(int id)
	{
		MappedBlockElem elem = Me._list.get(id - 1);
		if(elem != null)
		{
			elem.flush();
		}
	}

    /**
     * Unmaps the blocks of every element, then empties the queue and the free-slot list; the
     * element list is kept, so IDs stay valid.
     */
    public void clear()
    {
		// clears all elements
			synchronized(_list)
			{
				for(int i = 0; i < _list.size(); i++)
				{
					MappedBlockElem elem = _list.get(i);
					if(elem != null)
					{
						elem.clearMapBlock();
					}
				}
			}

			// clear update meta
			synchronized(_orderedBlock)
			{
				_nullIdxInQ.clear();
				_orderedBlock.clear();
			}
    }

	/**
	 * Exceptions from clear are ignored so that each element still gets close(false);
	 * _orderedBlock is left null, so close must follow every other call that locks the queue.
	 */
	public void close()
	{
		// clears all elements
		try
		{
			clear();
			_orderedBlock = null;
		}
		catch(Exception xe)
		{
		}

		// clears lists
		synchronized(_list)
		{
			for(int i = 0; i < _list.size(); i++)
			{
				MappedBlockElem elem = _list.get(i);
				if(elem != null)
				{
					elem.close(false);
				}
			}
		}
	}

	/**
	 * May return null when no queued block would accept removal; see the loop limit below.
	 */
	public static MappedBlock getBlock(MappedBlockElem mapElem, int segmentIndex) throws IOException
	{
		return Me.getBlockElem(mapElem, segmentIndex);
	}

	/**
	 * The block index is the segment's start shifted down by MAPBLOCK_POWER, in int arithmetic:
	 * with FILE_SEGMENT_POWER 16 and MAPBLOCK_POWER 20, segment 40 starts at 2621440 and lies in
	 * block 2.
	 */
	private MappedBlock getBlockElem(MappedBlockElem mapElem, int segmentIndex) throws IOException
	{
		// check elements
		// [elem ID][block no]

		int id = mapElem.getID();
		// segment start position shifted down to its block index
		int blockIndex = segmentIndex << EngineParams.C.FILE_SEGMENT_POWER >>> EngineParams.C.MAPBLOCK_POWER;

		// For ID 3 and block index 5 the key is 12884901893; eviction and cleanup split it back
		// with >>> 32 and the low 32-bit mask.
		long blockKey = id;
		blockKey <<= 32;
		blockKey |= blockIndex;

		// When set, the block is returned without being put in the queue.
		boolean addMapOnly = false;

		// check for memory mapped elems
		MappedBlock mapBlock = mapElem.getMapBlockByBlockID(blockIndex, true);
		// An existing block for this index that does not cover the segment is released, and the
		// block fetched next is returned unqueued.
		if(mapBlock != null)
		{
			// check whether the block covers the segment
			if(mapBlock.isCovering(segmentIndex))
			{
				return mapBlock;
			}
			else
			{
				// incompatible elems
				// -- append to current elems
				addMapOnly = true;
				mapBlock.release();
			}
		}

		mapBlock = mapElem.getMapBlock(segmentIndex);
		// A position other than -1 means the block is already queued, so it is returned without
		// taking the lock.
		if(mapBlock.getIndexInList() != -1)
		{
			return mapBlock;
		}

		// if it has position, it is mappedBlock, just return
		synchronized(_orderedBlock)
		{
			// Checked again under the lock, since another thread may have queued the block in
			// between.
			if(mapBlock.getIndexInList() != -1)
			{
				return mapBlock;
			}

			// check Q size and remove one
			Long delIdx = null;
			int nullIdx = -1;
			// Each pass frees at most one place; the loop ends early when the head is this block's
			// own key or when a recorded null slot can be reused.
			while(_orderedBlock.isFull())
			{
				// take the element at the head
				delIdx = _orderedBlock.front(); // this is fixed to head to make it cyclic

				// skip modifying last-ed elem
				if(delIdx != null && delIdx.longValue() == blockKey)
				{
					// The head is this same key, so it is rotated and the block is returned
					// without a second queue entry.
					_orderedBlock.rollOnce();
					addMapOnly = true;
					break;
				}

				// remove from null list
				if(!_nullIdxInQ.isEmpty())
				{
					// A recorded null slot is reused in place, so nothing is evicted.
					nullIdx = _nullIdxInQ.pop();
					break;
				}

				// remove from queue
				int loopCount = 0;
				// Walks from the head: entries whose element or block is gone, and blocks that
				// removeBlock accepts, are popped; a block it refuses is rotated past.
				while(delIdx != null)
				{
					int delElemId = (int)(delIdx >>> 32);
					int delBlockIdx = (int)(delIdx & 0x00000000FFFFFFFFL);

					MappedBlockElem tmpElem = null;
					synchronized(_list)
					{
						tmpElem = _list.get(delElemId - 1);
					}
					if(tmpElem == null)
					{
						_orderedBlock.pop();
						break;
					}

					MappedBlock tmpBlock = tmpElem.getMapBlockByBlockID(delBlockIdx, false);
					if(tmpBlock == null)
					{
						_orderedBlock.pop();
						break;
					}

					if(!tmpElem.removeBlock(delBlockIdx)) // if failed active, rolling below
					{
						_orderedBlock.rollOnce();

						// check next
						delIdx = _orderedBlock.front();

						// Loop Check
						loopCount++;
						// Once as many refusals as the queue holds have been counted, the queue
						// and status are printed and null goes back to the caller.
						if(loopCount >= _orderedBlock.size())
						{
							System.out.println(System.currentTimeMillis() + "|" + (Thread.currentThread().getId()) + "|CHECK LOOP LIMIT" + "|");
							List<Long> checkList = _orderedBlock.getList();
							for(int a = 0; a < checkList.size(); a++)
							{
								Long chkId = checkList.get(a);
								int listId = (int)(chkId >>> 32);
								int blockId = (int)(chkId & 0x00000000FFFFFFFFL);

								tmpElem = _list.get(listId - 1);
								MappedBlock tmpBlock1 = tmpElem.getMapBlockByBlockID(blockId, false);
								tmpBlock1.printDebug("LOOP CHECK " + a);
							}
							MappedBlockHelper.printStatus(false);

							return null;
						}
					}
					else // now released one
					{
						_orderedBlock.pop();
						break;
					}
				}

				// empty list. so, out of loop
				if(delIdx == null && !_orderedBlock.isEmpty())
				{
					// A null key at the head leaves delIdx null, so it is popped here to free its
					// place.
					_orderedBlock.pop();
				}
			}

			// Queued only when addMapOnly was not set and no other thread queued the block; its
			// stored position lets the check above return early next time.
			if(!addMapOnly && -1 == mapBlock.getIndexInList())
			{
				try
				{
					if(nullIdx != -1)
					{
						// replace assigned element with null
						_orderedBlock.set(nullIdx, blockKey);
						mapBlock.setIndexInList(nullIdx);
					}
					else
					{
						// append to tail
						// removed one if full
						mapBlock.setIndexInList(_orderedBlock.pushRaw(blockKey));
					}
				}
				catch(Exception xe)
				{
					// A failure to queue is only logged; the block is still returned, unqueued.
					_orderedBlock.printDebug("CapacityEx   ");
					DiosLogs.trace(xe);
				}
			}

			return mapBlock;
		}
	}


	public static MappedBlockElem newInstance()
	{
		return newInstance(0);
	}

	/**
	 * Fills the first null slot, else appends; ID = slot + 1. With slots [A, null, B] the new
	 * element gets ID 2; with no gap in three slots it gets ID 4.
	 */
	private int addBlockElem(MappedBlockElem elem)
	{
		// simple alloc mapped blocks and remember it

		synchronized(_list)
		{
			for(int i = 0; i < _list.size(); i++)
			{
				if(_list.get(i) == null)
				{
					_list.set(i, elem);
					elem.setID(i + 1);
					return i + 1;
				}
			}
			// add newly
			_list.add(elem);
			elem.setID(_list.size());
			return _list.size();
		}
	}

	// called from MappedBlockElement
	public static void cleanUpUnusedBlock(MappedBlockElem blockElem)
	{
		// remove from ordered list and remove mapped blocks
		if(blockElem.isEmptyMappedBlock())
		{
			return; // no action required
		}

		// Every queued key of this element is offered to removeBlock; only accepted blocks have
		// their slot nulled and recorded for reuse, the rest stay queued.
		int id = blockElem.getID();
		synchronized(Me._orderedBlock)
		{
			for(int i = 0; i < Me._orderedBlock.size(); i++)
			{
				Long blockKey = Me._orderedBlock.get(i);
				if(blockKey == null)
				{
					// nothing
				}
				else
				{
					if(id == (blockKey >>> 32))
					{
						if(blockElem.removeBlock((int)(blockKey & 0x00000000FFFFFFFFL)))
						{
							// set null
							Me._orderedBlock.set(i, null);
							Me._nullIdxInQ.push(i);
						}
					}
				}
			}
		}
	}

	/**
	 * Nulls every queue slot of this ID without removing the blocks, then frees the list slot so
	 * that addBlockElem can give the ID to a new element.
	 */
	public void removeBlockElem(int id)
	{
		synchronized(_orderedBlock)
		{
			for(int i = 0; i < _orderedBlock.size(); i++)
			{
				Long blockKey = _orderedBlock.get(i);
				if(blockKey == null)
				{
					// nothing
				}
				else
				{
					if(id == (blockKey >>> 32))
					{
						_orderedBlock.set(i, null); // clear
						_nullIdxInQ.push(i);
					}
				}
			}
		}

		synchronized(Me._list)
		{
			_list.set(id-1, null); // clear
		}
	}

	/**
	 * The element is registered before it is returned, so its ID is already set for the caller.
	 */
	public static MappedBlockElem newInstance(long initSize)
	{
		MappedBlockElem elem = new MappedBlockElem(initSize);
		Me.addBlockElem(elem);

		return elem;
	}

	public static void clearAllMapping()
	{
		Me.clear();
	}

	public static void printQStatus()
	{
		Me._printQStatus();
	}

	/**
	 * Each slot prints as a null key, a missing element, a missing block, or the block's own debug
	 * line.
	 */
	private void _printQStatus()
	{
		synchronized(_orderedBlock)
		{
			System.out.println("Q Status ----------------------------------------");
			List<Long> checkList = _orderedBlock.getList();
			for(int a = 0; a < checkList.size(); a++)
			{
				Long chkId = checkList.get(a);
				if(chkId == null)
				{
					System.out.println(System.currentTimeMillis() + "|" + (Thread.currentThread().getId()) + "|" + a + "|" + chkId + "|Null Value");
					continue;
				}
				int listId = (int)(chkId >>> 32);
				int blockId = (int)(chkId & 0x00000000FFFFFFFFL);

				MappedBlockElem tmpElem = _list.get(listId - 1);
				if(tmpElem == null)
				{
					System.out.println(System.currentTimeMillis() + "|" + (Thread.currentThread().getId()) + "|" + a + "|" + chkId + "|Null List");
					continue;
				}

				MappedBlock tmpBlock = tmpElem.getMapBlockByBlockID(blockId, false);
				if(tmpBlock != null)
				{
					tmpBlock.printDebug(a + "|" + chkId);
				}
				else
				{
					System.out.println(System.currentTimeMillis() + "|" + (Thread.currentThread().getId()) + "|" + a + "|" + chkId + "|Null Block");
				}
			}
		}
	}

	/**
	 * Array order: element count, mapped blocks, _currentBlockNum, close-wanted blocks,
	 * _orderedBlock.size(), unmap ratio, map ratio; refresh reads both counters through
	 * ratioAndRefresh.
	 */
	public static double[] getStatus(boolean refresh)
	{
		synchronized(Me._list)
		{
			int n = 0;
			int mapCount = 0;
			int closeWantCount = 0;
			for(MappedBlockElem elem : Me._list)
			{
				if(elem == null) continue;

				n++;
				mapCount += elem.sizeOfMappedBlock();
				closeWantCount += elem.sizeOfCloseWantedBlock();
			}
			double mapRatio = 0;
			double unmapRatio = 0;
			if(refresh)
			{
				mapRatio = MappedBlockElem._mappingCounter.ratioAndRefresh();
				unmapRatio = MappedBlockElem._unmapCounter.ratioAndRefresh();
			}
			else
			{
				mapRatio = MappedBlockElem._mappingCounter.ratio();
				unmapRatio = MappedBlockElem._unmapCounter.ratio();
			}

			return new double[]{ n, mapCount, MappedBlockElem._currentBlockNum.get(), closeWantCount, Me._orderedBlock.size(), unmapRatio, mapRatio };
		}
	}

	public static void printStatus(boolean detail)
	{
		// Mapping: List Opened in JVM
		if(detail)
		{
			System.out.println("\nMapping Status (" + System.currentTimeMillis() +") ---------------------------------------");
			System.out.println("No|Object|Mapping|Closing|Size|File");
		}

		synchronized(Me._list)
		{
			int n = 0;
			int mapCount = 0;
			int closeWantCount = 0;
			long totalSize = 0;
			for(MappedBlockElem elem : Me._list)
			{
				if(elem == null) continue;

				long elemSize = 1;
				// Size is computed in long: with MAPBLOCK_POWER 20 and 3 mapped blocks it is
				// 3145728. The summary line is printed even when detail is false.
				elemSize <<= EngineParams.C.MAPBLOCK_POWER;
				elemSize = elemSize * (long)elem.sizeOfMappedBlock();

				n++;
				mapCount += elem.sizeOfMappedBlock();
				closeWantCount += elem.sizeOfCloseWantedBlock();
				if(detail)
				{
					System.out.println(n + "|" + elem.toString() + "|" + elem.sizeOfMappedBlock() +  "|" + elem.sizeOfCloseWantedBlock() + "|" + elemSize + "|" + elem.getFilePath());
				}

				totalSize += elemSize;
			}

			System.out.println(System.currentTimeMillis() + "|" + (Thread.currentThread().getId()) + "|File Count: " + n + "|Mapping Count1: " + mapCount + "|Mapping Count2: " + Me._orderedBlock.size() + "|CloseWantedCnt: " + closeWantCount + "|Total Size: " + totalSize + "|Raw Map Count: " + MappedBlockElem._currentBlockNum.get() + "|ListSize: " + Me._list.size());
		}
	}
}
