/*
 * Declares an empty public logger class with no fields or methods.
 */
package arc.remgem.log;

public class FileLogger {
}
