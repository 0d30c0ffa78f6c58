/*
 * Holds the permission names and a static list of known users, built once at class load: "user"
 * gets no permissions and "eso" gets eso_only. PermissionHandler searches this list by id and
 * checks names against LIST_PERMISSIONS.
 */
package arc.remgem.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * Constants class of Permission.
 *
 */
public abstract class PermissionConstants {

    public static final String ESD_PERMISSION_KEY = "permission";
    protected static final String PERMISSION_ESO_ONLY = "eso_only";
    protected static final String[] LIST_PERMISSIONS = {PERMISSION_ESO_ONLY};

    protected static final String ID_USER = "user";
    protected static final String ID_ESO = "eso";

    protected static final String[] PERMISSIONS_USER = new String[0];
    protected static final String[] PERMISSIONS_ESO = {PERMISSION_ESO_ONLY};

    /** Known users with their permissions. */
    protected static final List permissionUserList = new ArrayList();
    static {
        generateUser(ID_USER, PERMISSIONS_USER);
        generateUser(ID_ESO, PERMISSIONS_ESO);
    }

    /**
     * A null array gives a user with no permissions, and the user is still added; duplicate ids
     * would both stay, and findUser returns the first.
     */
    private static void generateUser(String id, String[] permissions) {
        PermissionUser user = new PermissionUser(id);
        if (permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                user.addPermission(permissions[i]);
            }
        }
        permissionUserList.add(user);
    }
}
