package obvatia.bl.uhf;

/**
 * Holds the version of the UHF concentrator: the resource UhfServerVersion.properties beside this class,
 * written by the build (Maven resource filtering) with the build's version and hash. Read by obvatia.bl.Version.
 */
public class UhfServerVersion {
}
