package obvatia.bl;

import java.io.Serializable;
import java.util.Objects;

/**
 * A product's version: major, minor and micro numbers (micro may be null) and the hash of the build it
 * comes from.
 */
public class VersionDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String major;
	private final String minor;
	private final String micro;
	private final String hash;

	public VersionDto(String major, String minor, String micro, String hash) {
		this.major = major;
		this.minor = minor;
		this.micro = micro;
		this.hash = hash;
	}

	public String getMajor() {
		return major;
	}

	public String getMinor() {
		return minor;
	}

	public String getMicro() {
		return micro;
	}

	public String getHash() {
		return hash;
	}

	/** Whether the other version is the same: same major, minor, micro and hash. */
	public boolean isVersionCompatibleTo(VersionDto other) {
		return Objects.equals(major, other.major) && Objects.equals(minor, other.minor)
				&& Objects.equals(micro, other.micro) && Objects.equals(hash, other.hash);
	}

	/** "major.minor.micro", or "major.minor" when there is no micro. */
	@Override
	public String toString() {
		return major + "." + minor + (micro != null ? "." + micro : "");
	}
}
