/*
 * Wraps the given int id in an anonymous namespace.
 */
package arc.persistence.manager;

import arc.persistence.callback.IPersistenceNamespace;

/**
 * Stand-in for the host's namespace factory.
 */
public class PersistenceNamespaceFactory {

	public static IPersistenceNamespace createNewNamespace(final int namespace) {
		return new IPersistenceNamespace() {
			public long getNamespaceId() {
				return namespace;
			}
		};
	}
}
