/*
 * Counts events and turns the count into a per-second rate over the time since a stored
 * millisecond timestamp, which starts at construction. ratio only reads the rate, while
 * ratioAndRefresh also resets the timestamp to now and the count to zero, so each call measures a
 * fresh window.
 */
package lib.turbok.util;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class AutomicCounter
{
	private AtomicInteger _counter = null;
	private AtomicLong _tickCount = null;

	public AutomicCounter()
	{
		_counter = new AtomicInteger( 0 );
		_tickCount = new AtomicLong( System.currentTimeMillis() );
	}

	public int counter()
	{
		return _counter.get();
	}

	public long tickCount()
	{
		return _tickCount.get();
	}

	public int incrementAndGet()
	{
		return _counter.incrementAndGet();
	}

	public int decrementAndGet()
	{
		return _counter.decrementAndGet();
	}

	//! tickCount를 갱신하지 않고 초당 회수를 측정합니다.
	public double ratio()
	{
		long tickCount = System.currentTimeMillis();
		long prevTick = _tickCount.get();
		int count = _counter.get();

		// For example, 50 counts over 2000 ms gives 50 / 2000 * 1000 = 25.0 per second; if no
		// millisecond has passed, double division yields Infinity or NaN rather than throwing.
		return (double) count / (double) (tickCount - prevTick) * 1000.0;
	}

	//! 측정한 값을 기록하고 나서/측정할 때, tickCount를 갱신합니다.
	public double ratioAndRefresh()
	{
		long tickCount = System.currentTimeMillis();
		long prevTick = _tickCount.getAndSet( tickCount );
		int count = _counter.getAndSet( 0 );

		return (double) count / (double) (tickCount - prevTick) * 1000.0;
	}
}
