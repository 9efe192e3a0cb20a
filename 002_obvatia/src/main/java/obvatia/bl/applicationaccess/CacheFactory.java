package obvatia.bl.applicationaccess;

import obvatia.cache.ObjectsCache;

/** Creates the caches of a CacheManager, known by their IDs. */
public class CacheFactory {

	/** The cache of the persistent objects that persistence delegates load. */
	public static final int PERSISTENT_OBJECTS = 1;

	public static ObjectsCache createCache(int cacheID) {
		return new ObjectsCache();
	}
}
