/*
 * Callback that receives the source file, its zip stream and an error message.
 */
package lib.turbok.util;

import java.io.File;
import java.util.zip.ZipInputStream;

public interface IUnzipErrorHandler {
	public void onOccurError(File sourceFile, ZipInputStream zipContext,
			String message);
}
