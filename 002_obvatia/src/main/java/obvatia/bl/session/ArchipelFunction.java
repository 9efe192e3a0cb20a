package obvatia.bl.session;

import obvatia.exceptions.ServerArchipelException;

/**
 * A function run inside a session (see UhfMgr.callInServerSession).
 */
@FunctionalInterface
public interface ArchipelFunction<T, R> {
	R accept(T t) throws ServerArchipelException;
}
