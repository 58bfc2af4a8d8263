package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Read and rewrite of the small track files that the GPX and KML write handlers insert into.
 */
final class LoggerFiles {

	private LoggerFiles() {
	}

	static String read(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) break;
				off += n;
			}
			return new String(data, 0, off, StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	static void write(File file, String text) throws IOException {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file, false);
		try {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}

	/** Inserts text before the last occurrence of marker, or appends it when marker is absent. */
	static String insertBefore(String content, String marker, String text) {
		int i = content.lastIndexOf(marker);
		if (i < 0) {
			return content + text;
		}
		return content.substring(0, i) + text + content.substring(i);
	}

	static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
