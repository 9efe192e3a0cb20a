package obvatia.bl;

import obvatia.bl.scan.ScanService;
import obvatia.bl.uhf.UhfService;
import obvatia.dal.AbsTransactional;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.List;

/**
 * Base of the managers: the services they work with (filled by Main's field injection), their own bean's
 * proxy, and the loading of all objects of a persistent class.
 */
public abstract class GenericManager {

	protected transient ScanService scanService;

	protected transient UhfService uhfService;

	protected transient HelperService helperService;

	/**
	 * The bean (proxy) of this manager, so that calls of its own methods go through the transaction aspect.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T self(T manager) {
		return (T) Main.getBean(manager.getClass());
	}

	/**
	 * All objects of the persistent class that match the selection (all of them when it is null).
	 */
	@AbsTransactional
	@SuppressWarnings("unchecked")
	public <T> List<T> genericGetAll(SelectionCriteria sc, Class<T> persistentClass) throws ServerArchipelException {
		return PersistenceDelegate.getPersistenceDelegateByPO(persistentClass).getCollection(sc);
	}
}
