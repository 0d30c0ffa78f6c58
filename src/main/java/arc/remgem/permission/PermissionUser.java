/*
 * Pairs a user name with the permission names it grants; PermissionHandler matches users by exact
 * name and permissions ignoring case.
 */
package arc.remgem.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines permission for a user.
 *
 */
class PermissionUser {
    private final String userName;
    private final List permissionList;

    public PermissionUser(String userName) {
        this.userName = userName;
        this.permissionList = new ArrayList();
    }

    public void addPermission(String permission) {
        permissionList.add(permission);
    }

    /**
     * Exact, case-sensitive match; a null id or null name never matches.
     */
    public boolean isUserPermission(String id) {
        if (id != null && userName != null && userName.equals(id)) {
            return true;
        }
        return false;
    }

    /**
     * Null entries are skipped, and a null argument returns false because equalsIgnoreCase is
     * false for null.
     */
    public boolean hasPermission(String permission) {
        for (int i = 0; i < permissionList.size(); i++) {
            String perm = (String) permissionList.get(i);
            if (perm != null && perm.equalsIgnoreCase(permission)) {
                return true;
            }
        }
        return false;
    }
}
