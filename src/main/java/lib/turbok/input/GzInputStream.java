package lib.turbok.input;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Gives the gunzipped bytes of a gzip stream; closing it closes the stream under it, and a second
 * close does nothing.
 */
public class GzInputStream extends GZIPInputStream {

	public GzInputStream(InputStream in) throws IOException {
		super(in);
	}
}
