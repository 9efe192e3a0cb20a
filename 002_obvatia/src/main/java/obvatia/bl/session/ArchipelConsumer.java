package obvatia.bl.session;

import obvatia.exceptions.ServerArchipelException;

/**
 * Work run inside a session (see UhfMgr.runInServerSession).
 */
@FunctionalInterface
public interface ArchipelConsumer<T> {
	void accept(T t) throws ServerArchipelException;
}
