package obvatia.bl;

import java.io.Serializable;

/**
 * Base of the objects stored in the application server's database: the row's ID and the
 * dbFlag that tells what the object still needs in the database ('I' to insert, ...).
 * Two objects are the same when they have the same class and ID.
 */
public class PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ID;

	private char dbFlag;

	public PersistentObject() {
	}

	public PersistentObject(long ID) {
		this.ID = ID;
	}

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[" + ID + "]";
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
