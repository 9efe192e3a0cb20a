/*
 * Checks Version.compareVersions against the server's own version list. The assertions expect the
 * UHF server's list to match, a build that differs only in its hash to match only when the last
 * argument is true, and a list of two entries not to match.
 */
package obvatia.bl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The version check the concentrator makes against its server.
 */
class VersionTest {

	private static ArrayList<VersionDto> versions(VersionDto... versions) {
		return new ArrayList<>(List.of(versions));
	}

	@Test
	void buildVersionsMatchOnlyTheSameBuild() throws Exception {
		ArrayList<VersionDto> server = Version.getInstance().fillServerVersion(null, VersionEnum.SERVER_API);
		ArrayList<VersionDto> uhf = Version.getInstance().fillVersionGeneric(null, VersionEnum.UHFSERVER);
		VersionDto own = server.get(0);
		// Same major, minor and micro as the server's first entry, but with "1" appended to the
		// hash, so only the build part differs.
		VersionDto otherBuild = new VersionDto(own.getMajor(), own.getMinor(), own.getMicro(), own.getHash() + "1");

		assertTrue(Version.compareVersions(uhf, server, false));
		assertFalse(Version.compareVersions(versions(otherBuild), server, false));
		assertTrue(Version.compareVersions(versions(otherBuild), server, true));
		assertFalse(Version.compareVersions(versions(own, own), server, false));
	}
}
