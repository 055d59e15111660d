/*
 * Gives, through one shared instance, the root manager's user name read from the settings, against
 * which ServiceUtils compares the signed-in user.
 */
package com.fr.privilege;

import com.fr.base.FRContext;

public class PrivilegeManager {
    private static final PrivilegeManager INSTANCE = new PrivilegeManager();

    public static PrivilegeManager getProviderInstance() {
        return INSTANCE;
    }

    public String getRootManagerName() {
        return FRContext.getSetting("root.manager");
    }
}
