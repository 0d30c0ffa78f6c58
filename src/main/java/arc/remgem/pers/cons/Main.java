/*
 * Holds a program entry point that does nothing when run.
 */
package arc.remgem.pers.cons;

/**
 * Main-method for TableConsumer-testing.
 *                                
 */
public class Main {
	
	/**
	 * Ignores its arguments and returns at once.
	 */
	public static void main (String[] store) throws Exception {
	}	
}
