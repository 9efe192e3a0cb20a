package obvatia.dal;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

/** A persistence delegate as its users see it: fills an object from its row. */
public interface IPersistenceDelegate<T extends PersistentObject> {

	void load(T object) throws ServerArchipelException;
}
