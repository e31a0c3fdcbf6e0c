/*
 * Wraps an ArrayList so that each List call runs under one read-write lock. Queries take the read
 * lock, which many threads may hold together, and changes take the exclusive write lock. Every
 * method releases its lock in a finally block, even when the backing call throws. A single call is
 * atomic, but a sequence such as a size check followed by get can see other threads' changes in
 * between. Iterators and sublists are views of the backing list, handed out after the lock is
 * released.
 */
package lib.turbok.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ConcurrentList<T> implements List<T>
{
	private final ArrayList<T> _list;
	private final ReadWriteLock _locker = new ReentrantReadWriteLock();

	public ConcurrentList() 
	{
		// The backing array starts with room for 4 elements.
		this(4);
	}

	public ConcurrentList(final int initialCapacity) 
	{
		_list = new ArrayList<T>(initialCapacity);
	}
	
	/**
	 * Unlike ArrayList.ensureCapacity, this grows the size by appending nulls until it reaches
	 * minCapacity: size 2 with minCapacity 5 adds three nulls, giving size 5. A smaller
	 * minCapacity changes nothing.
	 */
	public void ensureCapacity(final int minCapacity)
	{
		_locker.writeLock().lock();
		try 
		{
			for(int i = _list.size(); i < minCapacity; i++)
			{
				_list.add(null);
			}
		} 
		finally 
		{
			_locker.writeLock().unlock();
		}
	}//ensureCapacity

	@Override
	public boolean remove(final Object o)
	{
		_locker.writeLock().lock();
		try 
		{
			return _list.remove(o);
		} 
		finally 
		{
			_locker.writeLock().unlock();
		}
	}

	@Override
	public boolean add(final T t) 
	{
		_locker.writeLock().lock();
		try 
		{
			return _list.add(t);
		} 
		finally 
		{
			_locker.writeLock().unlock();
		}
	}

	@Override
	public void clear() 
	{
		_locker.writeLock().lock();
		try 
		{
			_list.clear();
		} 
		finally 
		{
			_locker.writeLock().unlock();
		}
	}

	@Override
	public int size() 
	{
		_locker.readLock().lock();
		try 
		{
			return _list.size();
		} 
		finally 
		{
			_locker.readLock().unlock();
		}
	}

	@Override
	public boolean isEmpty() 
	{
		_locker.readLock().lock();
		try 
		{
			return _list.isEmpty();
		} 
		finally 
		{
			_locker.readLock().unlock();
		}
	}

	@Override
	public boolean contains(final Object o) 
	{
		_locker.readLock().lock();
		try 
		{
			return _list.contains(o);
		} 
		finally 
		{
			_locker.readLock().unlock();
		}
	}

	@Override
	public T get(final int index) 
	{
		_locker.readLock().lock();
		try 
		{
			// An out-of-range index gives null instead of an exception, so null here means either
			// a stored null or no such index.
			if(index < 0 || index >= _list.size())
				return null;
			return _list.get(index);
		} 
		finally 
		{
			_locker.readLock().unlock();
		}
	}

	@Override
	public int indexOf(final Object o) 
	{
		_locker.readLock().lock();
		try 
		{
			return _list.indexOf(o);
		} 
		finally 
		{
			_locker.readLock().unlock();
		}
	}

	@Override
	public Iterator<T> iterator() 
	{
		_locker.readLock().lock();
		try 
		{
			return _list.iterator();
		} 
		finally 
		{
			_locker.readLock().unlock();
		}
	}

	@Override
	public Object[] toArray() 
	{
		_locker.readLock().lock();
		try 
		{
			return _list.toArray();
		} 
		finally 
		{
			_locker.readLock().unlock();
		}
	}

	/**
	 * This method's own type parameter T hides the class's T, so the array type is the caller's
	 * and may differ from the element type.
	 */
	@Override
	public <T> T[] toArray(final T[] a) 
	{
		_locker.readLock().lock();
		try 
		{
			return _list.toArray(a);
		} 
		finally 
		{
			_locker.readLock().unlock();
		}
	}

	@Override
	public boolean containsAll(final Collection<?> c) 
	{
		_locker.readLock().lock();
		try 
		{
			return _list.containsAll(c);
		} 
		finally 
		{
			_locker.readLock().unlock();
		}
	}

	@Override
	public boolean addAll(final Collection<? extends T> c) 
	{
		_locker.writeLock().lock();
		try 
		{
			return _list.addAll(c);
		} 
		finally 
		{
			_locker.writeLock().unlock();
		}
	}

	@Override
	public boolean addAll(final int index, final Collection<? extends T> c) 
	{
		_locker.writeLock().lock();
		try 
		{
			return _list.addAll(index, c);
		}
		finally 
		{
			_locker.writeLock().unlock();
		}
	}

	@Override
	public boolean removeAll(final Collection<?> c) 
	{
		_locker.writeLock().lock();
		try 
		{
			return _list.removeAll(c);
		} 
		finally 
		{
			_locker.writeLock().unlock();
		}
	}

	@Override
	public boolean retainAll(final Collection<?> c) 
	{
		_locker.writeLock().lock();
		try 
		{
			return _list.retainAll(c);
		} 
		finally 
		{
			_locker.writeLock().unlock();
		}
	}

	@Override
	public T set(final int index, final T element)
	{
		_locker.writeLock().lock();
		try 
		{
			return _list.set(index, element);
		} 
		finally 
		{
			_locker.writeLock().unlock();
		}
	}//set
	
	/**
	 * With ensureCapacity true, pads with nulls until index is valid: size 2 and index 4 appends
	 * slots 2, 3 and 4, then overwrites slot 4 and returns the null it held. With false, or with a
	 * negative index, it acts like the plain set and throws for an invalid index.
	 */
	public T set(final int index, final T element, final boolean ensureCapacity)
	{
		_locker.writeLock().lock();
		try 
		{
			if(ensureCapacity)
			{
				for(int i = _list.size(); i <= index; i++)
				{
					_list.add(null);
				}
			}
			return _list.set(index, element);
		} 
		finally 
		{
			_locker.writeLock().unlock();
		}
	}//set

	@Override
	public void add(final int index, final T element) 
	{
		_locker.writeLock().lock();
		try 
		{
			_list.add(index, element);
		} 
		finally 
		{
			_locker.writeLock().unlock();
		}
	}

	/**
	 * For an int argument Java picks this overload over remove(Object), so removing an Integer by
	 * value needs a boxed argument.
	 */
	@Override
	public T remove(final int index) 
	{
		_locker.writeLock().lock();
		try 
		{
			return _list.remove(index);
		} 
		finally 
		{
			_locker.writeLock().unlock();
		}
	}
	
	@Override
	public int lastIndexOf(final Object o) 
	{
		_locker.readLock().lock();
		try 
		{
			return _list.lastIndexOf(o);
		} 
		finally 
		{
			_locker.readLock().unlock();
		}
	}
	
	@Override
	public ListIterator<T> listIterator() 
	{
		_locker.readLock().lock();
		try 
		{
			return _list.listIterator();
		} 
		finally 
		{
			_locker.readLock().unlock();
		}
	}
	
	@Override
	public ListIterator<T> listIterator(int index) 
	{
		_locker.readLock().lock();
		try 
		{
			return _list.listIterator(index);
		} 
		finally 
		{
			_locker.readLock().unlock();
		}
	}
	
	@Override
	public List<T> subList(int fromIndex, int toIndex) 
	{
		_locker.readLock().lock();
		try 
		{
			return _list.subList(fromIndex, toIndex);
		} 
		finally 
		{
			_locker.readLock().unlock();
		}
	}
}//ConcurrentList
