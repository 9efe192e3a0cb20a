package obvatia.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A properties file of the program (key=value lines, in the java.util.Properties format), read by its file name.
 */
public class ABSProperties {

	private final Properties properties = new Properties();

	/** Reads the given file; its keys are added to those already read. */
	public void load(String fileName) throws IOException {
		try (InputStream in = new FileInputStream(fileName)) {
			properties.load(in);
		}
	}

	/** The value of the key, or null when the file has no such key. */
	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}
