package arc.remgem.pers.cons;

/**
 * TableConsumer-interface.
 *   
 */
public interface TableConsumer {
	/** Removes all (rem-related) objects from the table */
	public void clearTable ();
	/** Consumes an element. This object can be parsed. */
	public void consumeElement (int _type, Object _element);
	/** Define decode-state */
	public boolean getDecodeState ();
	/** Finishes consuming the table */
	public void finish ();
}
