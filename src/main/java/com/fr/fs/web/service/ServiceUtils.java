package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.PrivilegeManager;

import javax.servlet.http.HttpServletRequest;

public class ServiceUtils {

    /**
     * The platform's id of the user the container signed in, -1 for one the platform does not hold.
     */
    public static long getCurrentUserID(HttpServletRequest req) throws Exception {
        String username = req.getRemoteUser();
        // The root manager is matched by name before the user table is read, so it needs no row
        // there.
        if (ComparatorUtils.equals(username, PrivilegeManager.getProviderInstance().getRootManagerName())) {
            return UserControl.ROOT_MANAGER_ID;
        }
        User user = UserControl.getInstance().getByUserName(username);
        return user == null ? -1L : user.getId();
    }
}
