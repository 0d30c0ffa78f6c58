/*
 * Supplies a line handler for the given stream type.
 */
package arc.remgem.utils.exec;

public interface IMessageLineHandlerFactory {
    IMessageLineHandler createHandler( int streamType );
}
