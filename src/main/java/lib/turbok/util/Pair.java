package lib.turbok.util;

/**
 * 
 * <p>
 * Pair holds two values of various type.
 * </p>
 * @param T1 Type of first value
 * @param T2 Type of second value
 */
public class Pair<T1, T2> {
	// some data.
	private T1 _first = null;
	/**
	 * Fields are mutable through the setters; the class defines no equals or hashCode.
	 */
	private T2 _second = null;

	/**
	 * Constructor
	 * @param t1 first data
	 * @param t2 second data
	 */
	public Pair(T1 t1, T2 t2) {
		_first = t1;
		_second = t2;
	}

	/**
	 * 
	 * @return T1
	 */
	public T1 first() {
		return _first;
	}

	/**
	 * 
	 * @return T2
	 */
	public T2 second() {
		return _second;
	}

	/**
	 * 
	 * @param t1
	 */
	public void setFirst(T1 t1) {
		_first = t1;
	}

	/**
	 * 
	 * @param t2
	 */
	public void setSecond(T2 t2) {
		_second = t2;
	}
}
