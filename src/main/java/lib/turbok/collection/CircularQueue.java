/*
 * A fixed-capacity ring buffer kept in a list pre-filled with nulls, so the list's size is the
 * capacity and never changes. Elements go in at _ePos and come out at _sPos, and each position
 * wraps to 0 after the last slot. Logical methods count from _sPos, while the Raw methods and
 * getList address physical slots directly.
 */
package lib.turbok.collection;

import java.util.ArrayList;
import java.util.List;

public class CircularQueue<E>
{
	private List<E> _list = null;
	/**
	 * Slot of the oldest element. _ePos is the slot the next push writes to. When the two are
	 * equal, _empty tells an empty queue from a full one.
	 */
	private int _sPos = 0;
	private int _ePos = 0;
	private boolean _empty = true;

	public CircularQueue(int capacity)
	{
		_list = new ArrayList<E>();
		//Заполняю элементы null
		while(--capacity >= 0)
			_list.add(null);
	}

	public void clear()
	{
		for(int i = 0; i < _list.size(); i++)
			_list.set(i, null);
		_empty = true;  _sPos = 0;  _ePos = 0;
	}//clear

	public int getLimit()
	{
		return _list.size();
	}

	public int pushRaw(E element)
	{
		if(isFull())
			throw new IllegalStateException("Capacity " + _list.size() + " overflow. sPos: " + _sPos + ", ePos: " + _ePos);
		int tmpPos = _ePos;
		_list.set(_ePos, element);
		_ePos++;
		if(_ePos >= _list.size())
			_ePos = 0;
		_empty = false;
		return tmpPos;
	}//pushRaw -- Add Element after end

	public void push(E element)
	{
		pushRaw(element);
	}//push -- Add Element after end

	public E pop()
	{
		if(isEmpty())
			return null;
		E elem = null;
		elem = _list.get(_sPos);
		_list.set(_sPos, null); //Освобождаю ссылку на объект
		_sPos++;
		if(_sPos >= _list.size())
			_sPos = 0;
		// The positions meet after a pop only when the last element has gone, so this is the only
		// place the queue becomes empty again.
		_empty = _sPos == _ePos;
		return elem;
	}//pop

	public int frontIdx()
	{
		return _sPos;
	}//frontIdx

	public E front()
	{
		if(isEmpty())
			return null;
		return _list.get(_sPos);
	}//front

	public int endIdx()
	{
		return _ePos;
	}//endIdx

	public E rear()
	{
		if(isEmpty())
			return null;
		// The slot before _ePos, wrapping: with _ePos 0 and capacity 4, the rear is slot 3.
		return _list.get(_ePos - 1 < 0 ? _list.size() - 1 : _ePos - 1);
	}//rear

	/**
	 * Maps a logical index to a slot with a single wrap, so the index must be below the capacity:
	 * capacity 5, _sPos 3 and index 3 give slot 1.
	 */
	private int adjustIndex(int index)
	{
		int tmpInt = _sPos + index;
		if(tmpInt >= _list.size())
			tmpInt -= _list.size();
		return tmpInt;
	}//adjustIndex

	public E get(int index)
	{
		if(index >= size())
			throw new IndexOutOfBoundsException("Index: " + index + ", Capacity: " + _list.size() + ", sPos: " + _sPos+ ", ePos: " + _ePos);
		if(_empty)
			return null;
		return _list.get(adjustIndex(index));
	}//get

	public void set(int index, E element)
	{
		if(index >= size())
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + _list.size());
		if(_empty)
			return;
		_list.set(adjustIndex(index), element);
	}//set

	public E getRaw(int index)
	{
		return _list.get(index);
	}//getRaw

	public void setRaw(int index, E element)
	{
		_list.set(index, element);
	}//setRaw

	public boolean isFull()
	{
		if(!_empty && _sPos == _ePos)
			return true;
		return false;
	}//isFull

	public boolean isEmpty()
	{
		return _empty;
	}//isEmpty

	public int size()
	{
		int tmpSize = _ePos - _sPos;
		if(!_empty && tmpSize == 0)
			return _list.size();
		// Capacity 5, _sPos 3 and _ePos 1 give -2, so the size is 3 (slots 3, 4 and 0).
		return tmpSize >= 0 ? tmpSize : _list.size() + tmpSize;
	}//size

	/**
	 * Only when full, moves both positions one slot on, so the oldest element becomes the newest
	 * without copying: capacity 3 holding A, B, C from slot 0 then reads B, C, A.
	 */
	public void rollOnce()
	{
		if(!isFull())
			return;
		_ePos++;
		if(_ePos >= _list.size())
			_ePos = 0;
		_sPos = _ePos;
	}//rollOnce

	public void printDebug(String title)
	{
		System.out.println(System.currentTimeMillis() + "|" + Thread.currentThread().getId() + "|" + title + "|" + _sPos +"|"+ _ePos +"|" + _empty +"|"+ _list.size() +"|"+ isFull());
	}//printDebug

	public List<E> getList()
	{
		return _list;
	}
}
