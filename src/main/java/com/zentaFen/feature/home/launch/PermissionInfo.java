/*
 * Serializable holder for permission items (three ints and a required flag) and permission
 * strings, each kept in a public list that starts empty.
 */
package com.zentaFen.feature.home.launch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PermissionInfo implements Serializable {
    public static class PermissionItem implements Serializable{
        int img, name, description;
        boolean required;
    }

    public List<PermissionItem> permissionItems = new ArrayList<>();
    public List<String> permissionStrs = new ArrayList<>();

}
