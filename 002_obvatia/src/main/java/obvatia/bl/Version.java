package obvatia.bl;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.MessageQueueThread;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads products' versions. The class VersionEnum names for a product holds its version in the resource
 * "&lt;class name&gt;.properties" beside it, written by the build: {@code version} (major.minor.micro, as the
 * project's version), {@code hash} (the build's timestamp) and {@code patchVersion} (major.minor.micro of a
 * patch, empty for none; it carries the same hash).
 */
public class Version {

	private static final Version INSTANCE = new Version();

	/** major.minor[.micro], with an optional qualifier such as "-SNAPSHOT" that is left out. */
	private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?(?:-.*)?");

	private Version() {
	}

	public static Version getInstance() {
		return INSTANCE;
	}

	/**
	 * The product's version and, when it has one, its patch version, in that order.
	 *
	 * @param log where an error is written (besides the exception thrown); may be null
	 * @throws ServerArchipelException when the version cannot be read
	 */
	public ArrayList<VersionDto> fillVersionGeneric(MessageQueueThread log, VersionEnum product)
			throws ServerArchipelException {
		Properties properties = new Properties();
		try {
			Class<?> holder = Class.forName(product.getClassToInstantiate());
			String resource = holder.getSimpleName() + ".properties";
			try (InputStream in = holder.getResourceAsStream(resource)) {
				if (in == null) {
					throw error(log, "The version of " + product + " is missing: no resource " + resource + " beside "
							+ holder.getName(), null);
				}
				properties.load(in);
			}
		} catch (ClassNotFoundException | IOException e) {
			throw error(log, "Cannot read the version of " + product + ": " + e, e);
		}

		String hash = properties.getProperty("hash", "").trim();
		if (hash.isEmpty() || hash.contains("${")) {
			throw error(log, "The version of " + product + " has no build hash (not written by the build)", null);
		}
		ArrayList<VersionDto> versions = new ArrayList<VersionDto>();
		versions.add(parse(log, product, properties.getProperty("version", "").trim(), hash));
		String patchVersion = properties.getProperty("patchVersion", "").trim();
		if (!patchVersion.isEmpty()) {
			versions.add(parse(log, product, patchVersion, hash));
		}
		return versions;
	}

	/**
	 * The version of the server (its API) and, when it has one, its patch version; read as fillVersionGeneric
	 * reads any product's.
	 */
	public ArrayList<VersionDto> fillServerVersion(MessageQueueThread log, VersionEnum product)
			throws ServerArchipelException {
		return fillVersionGeneric(log, product);
	}

	/**
	 * Whether two version lists (version, then patch version if any) match: same size and, element by element,
	 * the same version (VersionDto.isVersionCompatibleTo).
	 *
	 * @param ignoreHash when true only major, minor and micro are compared, not the build hash, so that another
	 *                   build of the same version matches too
	 */
	public static boolean compareVersions(ArrayList<VersionDto> versions, ArrayList<VersionDto> otherVersions,
			boolean ignoreHash) {
		if (versions.size() != otherVersions.size()) {
			return false;
		}
		for (int i = 0; i < versions.size(); i++) {
			VersionDto version = versions.get(i);
			VersionDto other = otherVersions.get(i);
			boolean same = ignoreHash
					? Objects.equals(version.getMajor(), other.getMajor())
							&& Objects.equals(version.getMinor(), other.getMinor())
							&& Objects.equals(version.getMicro(), other.getMicro())
					: version.isVersionCompatibleTo(other);
			if (!same) {
				return false;
			}
		}
		return true;
	}

	private static VersionDto parse(MessageQueueThread log, VersionEnum product, String version, String hash)
			throws ServerArchipelException {
		Matcher matcher = VERSION_PATTERN.matcher(version);
		if (!matcher.matches()) {
			throw error(log, "The version of " + product + " is invalid: '" + version + "'", null);
		}
		return new VersionDto(matcher.group(1), matcher.group(2), matcher.group(3), hash);
	}

	private static ServerArchipelException error(MessageQueueThread log, String message, Throwable cause) {
		ServerArchipelException e = new ServerArchipelException(message);
		if (cause != null) {
			e.initCause(cause);
		}
		if (log != null) {
			log.add(Version.class.getName(), "ERROR", message, e);
		}
		return e;
	}
}
