/*
 * Tests assorted helpers: the DiosLogs levels and callback, RunProcess exit codes and output
 * lines, file zipping, copying, moving and deleting, DataFileManager's temporary files, text,
 * date, path, regex and URL helpers, Tokenizer and LimitedMap. Console output is checked by
 * swapping System.out through captureOut.
 */
package lib.turbok.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lib.turbok.common.DiosLogs;
import lib.turbok.common.ValueType;

public class UtilitiesTest {

	/**
	 * Restores the original System.out in finally, even if the action throws, and returns all text
	 * printed meanwhile.
	 */
	static String captureOut(Runnable action) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			action.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	public void loggingLevels() {
		String out = captureOut(() -> {
			DiosLogs.debug("d");
			DiosLogs.fatal("f");
		});
		// Default output: a bracketed timestamp, a bracketed number, the bracketed level and the
		// message, one line each; (?s) and \R let the pattern span both lines.
		assertTrue(out.matches("(?s)\\[[-0-9 :.]+\\] \\[\\d+\\] \\[DEBUG\\] d\\R\\[.*\\[FATAL\\] f\\R"), out);

		List<String> lines = new ArrayList<String>();
		// Once a callback is set, messages go to it with a numeric level: info is 2, warning 3 and
		// error 4; trace is reported at level 4.
		DiosLogs.initialize((msg, type) -> lines.add(type + ":" + msg));
		DiosLogs.info("i");
		DiosLogs.warning("w");
		DiosLogs.error("e");
		DiosLogs.trace("t", new IllegalStateException("x"));
		assertEquals(List.of("2:i", "3:w", "4:e"), lines.subList(0, 3));
		assertTrue(lines.get(3).startsWith("4:t / java.lang.IllegalStateException: x / x << "));
		DiosLogs.initialize(null);
		// After initialize(null), nothing is printed to the console, not even an error.
		assertEquals("", captureOut(() -> DiosLogs.error("silent")));
	}

	@Test
	public void runExternalProcess() throws Exception {
		List<String> lines = new CopyOnWriteArrayList<String>();
		// With a line callback, each output line of the process is passed to lines, which is a
		// thread-safe list.
		RunProcess proc = new RunProcess(true, lines::add);
		assertEquals(0, proc.run("echo", "hello", "world"));
		assertEquals(List.of("hello world"), lines);
		lines.clear();
		// 1000 lines checks that long output is delivered in full.
		assertEquals(0, proc.run("seq", "1", "1000"));
		assertEquals(1000, lines.size());
		// run returns the process's exit code, here 3.
		assertEquals(3, new RunProcess().run("sh", "-c", "exit 3"));
	}

	@Test
	public void filesZipCopyMoveDelete(@TempDir Path dir) throws Exception {
		File a = dir.resolve("a.txt").toFile();
		File b = dir.resolve("b.csv").toFile();
		Files.writeString(a.toPath(), "alpha");
		Files.writeString(b.toPath(), "beta");
		String zip = dir.resolve("all.zip").toString();
		UsefulTool.zipFiles(List.of(a.getPath(), b.getPath()), zip);
		// Passing true to unzipFile is expected to delete the zip afterwards, which the assertion
		// below confirms.
		List<String> unpacked = UsefulTool.unzipFile(zip, dir.resolve("un").toString(), true);
		assertEquals(2, unpacked.size());
		assertEquals("beta", Files.readString(dir.resolve("un/b.csv")));
		assertFalse(new File(zip).exists());

		FileHandleTool tool = FileHandleTool.FileHandleTool;
		// The nested destination "copy/sub" does not exist yet, so copyDir is expected to create
		// it.
		assertTrue(tool.copyDir(dir.resolve("un").toString(), dir.resolve("copy/sub").toString()));
		assertEquals("alpha", Files.readString(dir.resolve("copy/sub/a.txt")));
		// A glob pattern selects only the .csv file, and the result is a full path.
		assertEquals(List.of(dir.resolve("un").toString() + File.separator + "b.csv"), FileHandleTool.listFile(dir.resolve("un").toString(), "*.csv"));
		assertTrue(tool.MoveFile(a.getPath(), dir.resolve("moved.txt").toString()));
		assertFalse(a.exists());
		tool.copyFile(b.getPath(), dir.resolve("b2.csv").toString());
		assertEquals(4, tool.getFileSize(dir.resolve("b2.csv").toString()));
		// a copy into a folder that does not exist fails and leaves no file open
		File nowhere = dir.resolve("none/x").toFile();
		// Moving into a missing folder returns false, while copyFile throws an IOException for the
		// same target.
		assertFalse(tool.MoveFile(b, nowhere));
		assertThrows(IOException.class, () -> tool.copyFile(b.getPath(), nowhere.getPath()));
		assertFalse(isOpen(b));
		// With the regex ".*\.csv" and recursion on, csv files in subfolders are deleted too,
		// while text files are kept.
		tool.DeleteFiles(dir.toString(), ".*\\.csv", true);
		assertFalse(b.exists());
		assertFalse(dir.resolve("copy/sub/b.csv").toFile().exists());
		assertTrue(dir.resolve("moved.txt").toFile().exists());
		// Deleting inside a folder that does not exist is expected not to throw, with either
		// overload.
		tool.DeleteFiles(nowhere.getParent(), ".*", true);
		tool.DeleteFiles(nowhere.getParent(), ".*", true, 0);
	}

	/** Whether this process holds the file open, read from /proc/self/fd. */
	public static boolean isOpen(File file) throws IOException {
		// Each entry of /proc/self/fd is a link to an open file, and the link's canonical path is
		// compared with the file's path, so this works only where /proc exists.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (file.getPath().equals(fd.getCanonicalPath())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void temporaryFolderAndUniqueNames(@TempDir Path dir) throws Exception {
		String temp = dir.resolve("tmp").toString();
		DataFileManager.setTemporaryPath(temp);
		// Starting from a missing folder, deleteTempFiles is expected to leave it created.
		DataFileManager.deleteTempFiles(0);
		assertTrue(new File(temp).isDirectory());
		String f1 = DataFileManager.generateUniqueFile("_x", "dmap", true);
		String f2 = DataFileManager.generateUniqueFile("_x", "dmap", true);
		assertNotEquals(f1, f2);
		assertEquals(String.valueOf(ProcessHandle.current().pid()), UsefulTool.getCurrentProcessId());
		// Generated temp file names start with the current process id.
		assertTrue(new File(f1).getName().startsWith(UsefulTool.getCurrentProcessId()));
		Files.writeString(Path.of(f1), "1");
		Files.writeString(Path.of(temp, "other.dmap"), "2");
		// a file of another process whose id starts with this one's
		String longerId = UsefulTool.getCurrentProcessId() + "7_x_1_1.dmap";
		Files.writeString(Path.of(temp, longerId), "3");
		// closeAll is expected to delete only this process's files: f1 goes, while "other.dmap"
		// and the longer-id file, which starts with the same digits, stay.
		DataFileManager.closeAll();
		assertFalse(new File(f1).exists());
		assertTrue(new File(temp, "other.dmap").exists());
		assertTrue(new File(temp, longerId).exists());
	}

	@Test
	public void textDateAndPathHelpers() throws Exception {
		// The quoted field keeps its comma, spaces around " c " are trimmed, and the trailing
		// comma yields an empty last field.
		assertArrayEquals(new String[] { "a,b", "c", "" }, UsefulTool.SplitLineText("\"a,b\", c ,", ',', true));
		// "3-5" expands to 3, 4, 5; passing true turns the 1-based "1,3" into 0-based 0 and 2.
		assertArrayEquals(new int[] { 1, 3, 4, 5 }, UsefulTool.ParseIndexString("1, 3-5", false));
		assertArrayEquals(new int[] { 0, 2 }, UsefulTool.ParseIndexString("1,3", true));
		assertEquals(ValueType.Integer, UsefulTool.DecideValueType("12"));
		assertEquals(ValueType.Real, UsefulTool.DecideValueType("1.5"));
		assertEquals(ValueType.Text, UsefulTool.DecideValueType("x1"));

		Date date = UsefulTool.ConvertStringToDate("2014/04/15 13:02:03");
		assertEquals("2014-04-15 13:02:03", UsefulTool.ConvertDateToString(date));
		// Slash-separated and compact forms parse to the same date, and the default output uses
		// dashes.
		assertEquals(date, UsefulTool.ConvertStringToDate("20140415 130203"));
		assertEquals("15.04.2014", UsefulTool.ConvertDateToString(date, "dd.MM.yyyy"));
		assertNull(UsefulTool.ConvertStringToDate("not a date"));
		// The adjusted date has no seconds or milliseconds left, so its time is a multiple of
		// 60000.
		assertEquals(0, UsefulTool.adjustDateMinute(new Date(1397566923456L), 15).getTime() % 60000);
		// Counting UTF-8 bytes, "a" is 1, "é" is 2 and "€" is 3, which makes 6, and the 4-byte
		// emoji would exceed the limit, so the cut falls before it.
		assertEquals("aé€", UsefulTool.SubStrInByte("aé€😀b", 6, null));

		// A path under the base becomes "./"-relative, and one outside it comes back unchanged.
		assertEquals("./x/y.txt", UsefulTool.getRelativePath("/base", "/base/x/y.txt"));
		assertEquals("/other/y.txt", UsefulTool.getRelativePath("/base", "/other/y.txt"));
		assertEquals("/base" + File.separator + "x/y.txt", UsefulTool.getAbsolutePath("/base", "./x/y.txt"));

		// Each piece is flagged true when it lay between the two separators.
		List<Pair<String, Boolean>> split = UsefulTool.SplitStringWithTwoSeparator("a{{b}}c", "{{", "}}");
		assertEquals(List.of("a", "b", "c"), List.of(split.get(0).first(), split.get(1).first(), split.get(2).first()));
		assertEquals(List.of(false, true, false), List.of(split.get(0).second(), split.get(1).second(), split.get(2).second()));
		assertEquals(List.of("a", "b", "c"), UsefulTool.SplitStringWithTwoSeparator2("a{{b}}c", "{{", "}}"));

		// With false the pattern may match anywhere in the text; with true it must match the whole
		// text and so fails; the int form returns group 2.
		assertEquals("123", UsefulTool.matchRegExp("\\d+", "ab123c", false));
		assertNull(UsefulTool.matchRegExp("\\d+", "ab123c", true));
		assertEquals("c", UsefulTool.matchRegExp("(\\d+)(c)", "ab123c", 2));
		// A space becomes %20, not "+", and "+" and "&" are percent-encoded.
		assertEquals("a%20b%2Bc%26", UsefulTool.URLEncoded("a b+c&"));
		assertEquals("a b+c&", UsefulTool.URLDecoded("a%20b%2Bc%26"));

		String out = captureOut(() -> UsefulTool.main(new String[0]));
		// Only the last two lines of main's output are checked.
		assertTrue(out.endsWith("2014-04-15 01:02:03" + System.lineSeparator() + "A B C" + System.lineSeparator()), out);
	}

	@Test
	public void tokenizer() {
		Tokenizer tok = new Tokenizer("  name_1.x + rest]");
		tok.skipSpace();
		// The expression takes letters, digits, "_" and ".", and stops at the space.
		assertEquals("name_1.x", tok.getExprAndMove());
		tok.skipSpace();
		assertEquals('+', tok.getCharAndMove());
		tok.skipSpace();
		// Reading up to ']' returns "rest" and moves past the bracket, so the input is then used
		// up.
		assertEquals("rest", tok.getExprAndMove(']'));
		assertTrue(tok.doneToRead());
	}

	@Test
	public void limitedMapKeepsTheNewest() {
		// Capacity 2: putting the same key again replaces its value without taking a second slot,
		// so "a" holds 2.
		LimitedMap<String, Integer> map = new LimitedMap<String, Integer>(2);
		map.put("a", 1);
		map.put("a", 2);
		map.put("b", 3);
		assertEquals(2, map.get("a"));
		assertTrue(map.containsKey("b"));
		for (String key : new String[] { "c", "d", "e" }) {
			map.put(key, 0);
		}
		// Adding c, d and e in turn evicts the oldest entries, leaving only d and e.
		assertFalse(map.containsKey("c"));
		assertTrue(map.containsKey("d") && map.containsKey("e"));
		map.remove("d");
		map.put("f", 0);
		map.put("f", 1);
		// After d is removed there is room for f, so e stays, and putting f again only updates its
		// value to 1.
		assertTrue(map.containsKey("e") && map.containsValue(1));
	}
}
