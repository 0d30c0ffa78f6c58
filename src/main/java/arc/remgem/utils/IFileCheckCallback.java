/*
 * Called once by FileCheckThread, on its own thread, when the file exists.
 */
package arc.remgem.utils;

public interface IFileCheckCallback {
    void fileExists();
}
