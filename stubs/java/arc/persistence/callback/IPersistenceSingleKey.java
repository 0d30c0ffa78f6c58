package arc.persistence.callback;

/**
 * Stand-in for the host's request of one key.
 */
public interface IPersistenceSingleKey {

	public long getKey();
}
