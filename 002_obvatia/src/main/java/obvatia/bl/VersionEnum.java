package obvatia.bl;

/**
 * The products that have a version, each with the class that holds it (read by Version).
 */
public enum VersionEnum {

	/** The application server's API, shared by the server and its clients. */
	SERVER_API("obvatia.bl.ServerApiVersion"),
	/** The UHF concentrator. */
	UHFSERVER("obvatia.bl.uhf.UhfServerVersion");

	private final String classToInstantiate;

	private VersionEnum(String classToInstantiate) {
		this.classToInstantiate = classToInstantiate;
	}

	/** The name of the class that holds the product's version. */
	public String getClassToInstantiate() {
		return classToInstantiate;
	}
}
