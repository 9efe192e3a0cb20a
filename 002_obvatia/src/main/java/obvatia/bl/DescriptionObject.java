package obvatia.bl;

/** A description of an object in one language. */
public class DescriptionObject extends PersistentObject {
}
