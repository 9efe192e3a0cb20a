/*
 * Maps string keys to cached business objects and refills caller-supplied objects from cached
 * copies by bean property copying. While the enabled flag is off, containsKey and get report
 * nothing and the addToCache and copyValues methods return without acting. clear turns the flag
 * off and initialize turns it back on and empties the map. Which classes count as cacheable is a
 * per-instance set, filled by the manager at creation and trimmed when copying from the cache
 * fails.
 */
package obvatia.cache;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.exceptions.ExceptionHandlerServer;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.converters.BigDecimalConverter;
import org.apache.commons.beanutils.converters.SqlDateConverter;
import org.apache.commons.beanutils.converters.SqlTimeConverter;
import org.apache.commons.beanutils.converters.SqlTimestampConverter;
import org.apache.log4j.Logger;

public class ObjectsCache implements ICache {

    private boolean isCacheEnabled = false;
    /**
     * Created by initialize in the constructor, so it is never null afterwards; keys are the
     * toString of the key or value given to addToCache.
     */
    private HashMap cache = null;
    private HashSet cacheableObjects = new HashSet();// Class[]

    protected Logger logger = Logger.getLogger(this.getClass());

    public boolean isCacheEnabled() {
        return isCacheEnabled;
    }

    public void setCacheEnabled(boolean aIsCacheEnabled) {
        this.isCacheEnabled = aIsCacheEnabled;
    }

    public ObjectsCache() {
        // Registers converters on the shared BeanUtils singleton, so the effect is global to the
        // process, not just this cache; a null default makes copyProperties set null for values
        // these converters cannot convert instead of throwing.
        BeanUtilsBean b = BeanUtilsBean.getInstance();
        b.getConvertUtils().register(new BigDecimalConverter(null), BigDecimal.class);
        b.getConvertUtils().register(new SqlDateConverter(null), Date.class);
        b.getConvertUtils().register(new SqlTimestampConverter(null), Timestamp.class);
        b.getConvertUtils().register(new SqlTimeConverter(null), Time.class);
        // Leaves the cache enabled with an empty map; the manager then sets the flag it wants.
        initialize();
    }

    /**
     * Adds to the existing set rather than replacing it; the HashSet overload below replaces it.
     */
    public void setCacheableObjects(Class[] aCacheableObjects) {
        for (int i = 0; i < aCacheableObjects.length; i++) {
            getCacheableObjects().add(aCacheableObjects[i]);
            logger.debug("Set cacheable item: " + aCacheableObjects[i]);
        }
    }

    protected void removeCacheableObjects(Class[] cacheableObjectsToBeRemoved) {
        for (int idx = 0; idx < cacheableObjectsToBeRemoved.length; idx++) {
            if (cacheableObjects.contains(cacheableObjectsToBeRemoved[idx])) {
                logger.debug("Remove cacheable item: " + cacheableObjectsToBeRemoved[idx].toString());
                cacheableObjects.remove(cacheableObjectsToBeRemoved[idx]);
            }
        }
    }

    protected void clearCacheableObjects() {
        cacheableObjects = new HashSet();// Class[]
    }

    public boolean containsKey(Object key) {
        if (!isCacheEnabled()) {
            return false;
        }
        if (cache != null) {
            return cache.containsKey(key);
        }
        return false;
    }

    public Object get(Object key) {
        if (!isCacheEnabled()) {
            return null;
        }
        if (cache != null) {
            Object object = cache.get(key);
            logger.debug("Get object " + (object != null ? object.getClass() : null) + " id: " + key.toString() + " from cache");
            return object;
        }
        return null;
    }

    public void clear() {
        if (cache != null)
            cache.clear();
        // Disabling here means a cleared cache stays unusable until initialize is called.
        this.setCacheEnabled(false);
    }

    public void initialize() {
        this.setCacheEnabled(true);
        if (cache != null)
            cache.clear();
        else
            cache = new HashMap();
    }

    /**
     * Matches the exact runtime class only, so subclasses of a listed class are not cacheable.
     */
    protected boolean isCacheable(Object value) {
        boolean isCacheable = false;
        if (getCacheableObjects().contains(value.getClass())) {
            isCacheable = true;
        }
        return isCacheable;
    }


    public HashSet getCacheableObjects() {
        return cacheableObjects;
    }

    public void setCacheableObjects(HashSet cacheableObjects) {
        this.cacheableObjects = cacheableObjects;
    }

    /**
     * Unlike containsKey, this ignores the enabled flag.
     */
    public boolean isCached(Object value) {
        return cache.containsKey(value);
    }

    public void removeFromCache(Object key)
    {
        this.cache.remove(key);
    }

    /**
     * The id is used only in log and error messages, not for the lookup.
     */
    public void copyValues(Object value, long id)
            throws Exception {

        if (!isCacheEnabled())
            return;
        Object orig = null;
        try {
            orig = get(value);
            logger.debug("Copy object properties " + value.getClass() + " id: " + id + " from cache");
            // BeanUtils throws IllegalArgumentException when orig is null, so a miss also lands in
            // the catch block.
            BeanUtils.copyProperties(value, orig);
            if ((orig instanceof PersistentObjectDesc)
                    && (((PersistentObjectDesc) orig).getAllDescriptions() != null)
                    && (!((PersistentObjectDesc) orig).getAllDescriptions().isEmpty())) {

                // The list is copied so the refilled object and the cached one do not share the
                // same description list; the cast assumes value has a type compatible with
                // PersistentObjectDesc.
                ArrayList<DescriptionObject> descriptions = new ArrayList<DescriptionObject>(((PersistentObjectDesc) orig).getAllDescriptions());
                ((PersistentObjectDesc) value).setAllDescriptions(descriptions);
            }

        } catch (Exception e) {
            // On any failure the entry is evicted and its class is no longer cacheable in this
            // cache, so later objects of that class are not taken from here; the exception is
            // still rethrown after logging.
            removeFromCache(value);
            removeCacheableObjects(new Class[]{value.getClass()});
            String err = "Unable to retrieve "
                    + value.getClass()
                    + ":" + id
                    + " from cache. ";
            ExceptionHandlerServer.addToLog(err);
            throw e;
        }
    }

    public void addToCache(Object aValue) {
        if (!isCacheEnabled())
            return;
        logger.debug("Add object " + aValue.getClass() + " id: " + aValue.toString() + " to cache");
        // Keyed by toString, so two objects with the same string form overwrite each other.
        cache.put(aValue.toString(), aValue);
    }

    public void addToCache(Object key, Object aValue) {
        if (!isCacheEnabled())
            return;
        logger.debug("Add object/key " + aValue.getClass() + " key: " + key.toString() + " to cache");
        cache.put(key.toString(), aValue);
    }

}
