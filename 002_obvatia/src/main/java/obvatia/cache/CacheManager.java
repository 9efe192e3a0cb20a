/*
 * Keeps one cache per integer ID and returns the same instance on later requests, creating it
 * through the factory on first use. The class list and enabled flag held here are copied into each
 * cache only at creation, so they must be set before the first getCache call. Later changes reach
 * existing caches only through removeCacheableObjects, clear and removeFromCaches, which loop over
 * every cache created so far.
 */
package obvatia.cache;

import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.CacheFactory;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPersonFunction;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class CacheManager {

    /**
     * Keyed by the boxed int cache ID passed to getCache; values are the ObjectsCache instances it
     * created.
     */
    private HashMap caches = new HashMap();
    /**
     * Stays null until setCacheableObjects is called; getCache and removeCacheableObjects both
     * iterate it, so calling them first fails with a NullPointerException.
     */
    private Class[] cacheableObjects = null;
    /**
     * Read only when a cache is created, so toggling it later leaves caches that already exist
     * unchanged.
     */
    private boolean isEnabled = false;

    /**
     * The arrays below are ready-made class lists for setCacheableObjects, one per kind of job
     * that uses the caches.
     */
    public static final Class[] PROC_INVOICE_JOB = new Class[]{Activity.class,
            Address.class,
            GeneralPriceList.class,
            Currency.class,
            ProductGroup.class,
            ProductGroupPerCustomer.class};

    public static final Class[] BATCHDELIVERYNOTES = new Class[]{BusinessUnit.class,
            ProductListPerCustomer.class,
            Product.class,
            FinishingMethod.class,
            SizeDefinition.class,
            ApplicationServer.class,
            DeliveryPoint.class,
            DistributionPoint.class};

    public static final Class[] SCAN_MULTI_READ_DELIVERY_NOTE = new Class[]{BusinessUnit.class,
            obvatia.bl.customer.Customer.class,
            Department.class,
            DeliveryPoint.class,
            DistributionPoint.class,
            FinishingMethod.class,
            PlantDepartment.class,
            Product.class,
            ProductListPerCustomer.class,
            ResidualValueScheme.class,
            Route.class,
            SizeDefinition.class,
            SpecialCharge.class,
            Status.class,
            Stay.class,
            TransportArticle.class};

    public static final Class[] CONTACTPERSON = new Class[]{ContactPersonFunction.class};

    public static final Class[] OBJECTS = new Class[]{Collection.class, Object.class};

    /**
     * ObjectsCache.clear also switches each cache off, so after this every existing cache ignores
     * reads and writes until it is initialized again.
     */
    public void clear() {
        Iterator<ObjectsCache> it = caches.values().iterator();
        while (it.hasNext()) {
            ObjectsCache cache = it.next();
            cache.clear();
        }
    }

    /**
     * The object is passed on as the map key, so only entries stored under an equal key are
     * dropped.
     */
    public void removeFromCaches(Object obj)
    {
        Iterator<ObjectsCache> it = caches.values().iterator();
        while (it.hasNext()) {
            ObjectsCache cache = it.next();
            cache.removeFromCache(obj);
        }
    }

    /**
     * Sets cacheable objects. Must be called before getting a cache instance.
     *
     * @param aCacheableObjects array of objects to be cached.
     */
    public void setCacheableObjects(Class[] aCacheableObjects) {
        cacheableObjects = aCacheableObjects;
    }

    /**
     * Removes cacheable objects from all existing caches and from the list used for new caches.
     *
     * @param cacheableObjectsToBeRemoved array of objects to be removed.
     */
    public void removeCacheableObjects(Class[] cacheableObjectsToBeRemoved) {
        // Existing caches drop the classes first, then the list kept for caches created later is
        // rebuilt without them.
        Iterator<ObjectsCache> it = caches.values().iterator();
        while (it.hasNext()) {
            ObjectsCache cache = it.next();
            cache.removeCacheableObjects(cacheableObjectsToBeRemoved);
        }

        // Collecting into a set loses the original order and merges duplicates; for example [A, B,
        // A] with B removed becomes a one-element array holding A.
        HashSet<Class> newCacheableObjects = new HashSet<Class>();
        for (int i = 0; i < cacheableObjects.length; i++) {
            int removeIdx = 0;
            boolean found = false;
            // Linear scan of the removal list, stopping at the first equal class.
            while (!found && removeIdx < cacheableObjectsToBeRemoved.length) {
                if (cacheableObjects[i].equals(cacheableObjectsToBeRemoved[removeIdx])) {
                    found = true;
                } else {
                    removeIdx++;
                }
            }
            if (!found) {
                newCacheableObjects.add(cacheableObjects[i]);
            }
        }
        cacheableObjects = new Class[newCacheableObjects.size()];
        newCacheableObjects.toArray(cacheableObjects);
    }

    /**
     * Lookup and insert are not synchronized, so two callers racing on a new ID could each create
     * a cache.
     */
    public ObjectsCache getCache(int cacheID) {
        if (caches.containsKey(cacheID))
            return (ObjectsCache) caches.get(cacheID);
        ObjectsCache cache = CacheFactory.createCache(cacheID);
        // A new cache receives the current class list, not later additions; this overwrites the
        // enabled state that the ObjectsCache constructor set.
        cache.setCacheableObjects(cacheableObjects);
        cache.setCacheEnabled(isEnabled);
        caches.put(cacheID, cache);
        return (ObjectsCache) caches.get(cacheID);
    }

    public boolean isEnabled()
    {
        return this.isEnabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.isEnabled = enabled;
    }
}
