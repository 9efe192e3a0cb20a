package obvatia.bl.applicationaccess;

/**
 * A persistent object a report is mailed for: its id and the address the mail goes to.
 */
public class POEmailEntity {

	private final long persistentObjectId;
	private final String emailAddress;

	public POEmailEntity(long persistentObjectId, String emailAddress) {
		this.persistentObjectId = persistentObjectId;
		this.emailAddress = emailAddress;
	}

	public long getPersistentObjectId() {
		return persistentObjectId;
	}

	public String getEmailAddress() {
		return emailAddress;
	}
}
