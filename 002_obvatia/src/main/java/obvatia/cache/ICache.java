package obvatia.cache;

/** A cache of objects (see ObjectsCache). */
public interface ICache {
}
