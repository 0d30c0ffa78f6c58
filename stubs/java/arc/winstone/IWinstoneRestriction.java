package arc.winstone;

/**
 * Stand-in for the host web server's restriction of a servlet.
 */
public interface IWinstoneRestriction {
}
