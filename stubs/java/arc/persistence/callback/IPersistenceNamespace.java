package arc.persistence.callback;

/**
 * Stand-in for the host's persistence namespace handle.
 */
public interface IPersistenceNamespace {

	public long getNamespaceId();
}
