package obvatia.callback;

/**
 * A caller's object that a long-running server task reports its progress to (DBTool.doCheck).
 */
public interface CallbackObject {
}
