package arc.persistence.result;

/**
 * Stand-in for the host's result of a numeric read.
 */
public interface IPersistenceNumericResult extends IPersistenceResult {

	public long getResult();
}
