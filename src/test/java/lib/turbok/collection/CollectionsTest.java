package lib.turbok.collection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

public class CollectionsTest {

	@Test
	public void circularQueue() {
		CircularQueue<Integer> q = new CircularQueue<Integer>(3);
		assertTrue(q.isEmpty());
		q.push(1);
		q.push(2);
		q.push(3);
		assertTrue(q.isFull());
		assertThrows(IllegalStateException.class, () -> q.push(4));
		assertEquals(1, q.pop());
		q.push(4);
		assertEquals(List.of(2, 3, 4), List.of(q.get(0), q.get(1), q.get(2)));
		assertEquals(4, q.rear());
		q.rollOnce();
		assertEquals(3, q.front());
		q.clear();
		assertNull(q.pop());
	}

	@Test
	public void concurrentAdds() throws Exception {
		ConcurrentList<Integer> list = new ConcurrentList<Integer>();
		List<Thread> threads = new ArrayList<Thread>();
		for (int t = 0; t < 4; t++) {
			final int base = t * 1000;
			Thread thread = new Thread(() -> {
				for (int i = 0; i < 1000; i++) {
					list.add(base + i);
				}
			});
			threads.add(thread);
			thread.start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(4000, list.size());
		assertEquals(4000, new HashSet<Integer>(list).size());
		assertTrue(list.contains(3999));
	}

	@Test
	public void hierarchicalSetWalk() {
		HierarchicalSet<Object> set = new HierarchicalSet<Object>();
		set.add(new Object[] { "a", "x", "1" });
		set.add(new Object[] { "a", "y", "2" });
		set.add(new Object[] { "b", "z", "3" });
		set.add(new Object[] { "a", "x", "1" });
		set.add(new Object[] { "c" });
		assertTrue(set.contains(new Object[] { "a", "y" }));
		assertFalse(set.contains(new Object[] { "b", "x" }));
		HSetNavigator<Object> nav = new HSetNavigator<Object>(set);
		List<String> paths = new ArrayList<String>();
		while (nav.hasNext()) {
			paths.add(java.util.Arrays.toString(nav.next()));
		}
		// a shorter path leaves its missing levels null
		assertEquals(List.of("[a, x, 1]", "[a, y, 2]", "[b, z, 3]", "[c, null, null]"), paths);
		nav.rewind();
		assertArrayEquals(new Object[] { "a", "x", "1" }, nav.next());

		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			HierarchicalSet.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(buf.toString().startsWith("Count: 5"));
	}
}
