package arc.persistence.result;

/**
 * Stand-in for the host's result of a string read.
 */
public interface IPersistenceStringResult extends IPersistenceResult {

	public String getResult();
}
