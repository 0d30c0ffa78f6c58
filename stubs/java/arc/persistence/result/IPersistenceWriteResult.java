package arc.persistence.result;

/**
 * Stand-in for the host's result of a write.
 */
public interface IPersistenceWriteResult extends IPersistenceResult {
}
