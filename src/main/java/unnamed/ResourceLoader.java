package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ResourceLoader {

	/**
	 * Reads a whole resource of the MIDlet jar. A missing resource logs its path and gives null.
	 */
	public static byte[] read(String path) {
		try {
			InputStream in = ResourceLoader.class.getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}

			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			System.out.println("!!! " + path);
			return null;
		}
	}
}
