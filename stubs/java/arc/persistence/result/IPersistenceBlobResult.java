package arc.persistence.result;

/**
 * Stand-in for the host's result of a blob read.
 */
public interface IPersistenceBlobResult extends IPersistenceResult {

	public short[] getResult();
}
