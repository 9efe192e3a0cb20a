package obvatia.bl;

/**
 * Holds the version of the server API: the resource ServerApiVersion.properties beside this class, written by
 * the build (Maven resource filtering) with the build's version and hash. Read by Version.
 */
public class ServerApiVersion {
}
