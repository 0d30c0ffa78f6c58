package arc.remgem.permission;

/**
 * Controls the permission of a user.
 *
 */
public class PermissionHandler {
    private static PermissionHandler instance = null;

    /**
     * Lazy singleton. It is synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PermissionHandler getInstance() {
        if (instance == null) {
            instance = new PermissionHandler();
        }
        return instance;
    }

    private PermissionHandler() {
        // Do nothing.
    }

    /**
     * returns true if the user has any of the given permissions or no permissions are required, otherwise false.
     * 
     * @param permissions
     *            the permission of a user.
     * @param userId
     *            the user id to identify a user.
     * @return true if user is allowed.
     */
    public boolean allow(String[] permissions, String userId) {
        // An unknown or null user id is always denied, even when no permission is required. A
        // known user with a null or empty permission list is always allowed.
        PermissionUser user = findUser(userId);
        // has no rights
        if (user == null) {
            return false;
        }
        // no dependency on rights
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        // One matching permission is enough, and names are compared without regard to case.
        for (int i = 0; i < permissions.length; i++) {
            if (user.hasPermission(permissions[i])) {
                return true;
            }
        }
        return false;
    }

    private PermissionUser findUser(String id) {
        // The first user whose name equals the id exactly, with case counted, is returned.
        for (int i = 0; i < PermissionConstants.permissionUserList.size(); i++) {
            PermissionUser user = (PermissionUser) PermissionConstants.permissionUserList.get(i);
            if (user.isUserPermission(id)) {
                return user;
            }
        }
        return null;
    }

    /**
     * returns true, if the given permission is a valid app permission.
     * 
     * @param permission
     *            the permission to check.
     * @return true, if the given permission is a valid app permission.
     */
    public boolean isValidPermission(String permission) {
        // Only names listed in LIST_PERMISSIONS are valid, compared without regard to case. Null
        // is never valid.
        if (permission != null) {
            for (int i = 0; i < PermissionConstants.LIST_PERMISSIONS.length; i++) {
                if (PermissionConstants.LIST_PERMISSIONS[i].equalsIgnoreCase(permission)) {
                    return true;
                }
            }
        }
        return false;
    }
}
