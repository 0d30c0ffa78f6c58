package arc.persistence.result;

/**
 * Stand-in for the host's request result: status 0 is success, any other status has a text.
 */
public interface IPersistenceResult {

	public int getStatus();

	public String getStringStatus();

	public boolean isFailed();
}
