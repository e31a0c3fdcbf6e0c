package lib.turbok.sample;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lib.turbok.util.DataFileManager;

public class DiosSampleTest {

	@Test
	public void mainPrintsTheThreeDistances() {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			DiosSample.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertArrayEquals(new String[] { "spam and ham --> 2", "ham and ham --> 0", "hyundai and honda --> 3" },
				buf.toString().trim().split("\\R"));
	}

	@Test
	public void makeFileMapStoreLeavesNoFile(@TempDir Path dir) throws Exception {
		File temp = dir.resolve("temporary").toFile();
		DataFileManager.setTemporaryPath(temp.getPath());
		DataFileManager.deleteTempFiles(0);
		DiosSample.makeFileMapStore();
		assertEquals(0, temp.listFiles(File::isFile).length);
	}
}
