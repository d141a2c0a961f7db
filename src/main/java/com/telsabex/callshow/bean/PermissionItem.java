/*
 * A parcelable permission explanation: title, purpose text and the permission names it covers. The
 * parcel constructor reads fields in the same order writeToParcel writes them, title, description,
 * then list, so adding a field means changing both in step. Android uses CREATOR to rebuild items,
 * and arrays of them, from a Parcel.
 */
package com.telsabex.callshow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 权限说明：标题、用途和对应的权限
 */
public class PermissionItem implements Parcelable {

    private String permissionTitle;
    private String permissionDescription;
    private List<String> permissionList;

    public PermissionItem(String permissionTitle, String permissionDescription, List<String> permissionList) {
        this.permissionTitle = permissionTitle;
        this.permissionDescription = permissionDescription;
        this.permissionList = permissionList;
    }

    protected PermissionItem(Parcel in) {
        permissionTitle = in.readString();
        permissionDescription = in.readString();
        // createStringArrayList pairs with writeStringList; a list written as null comes back
        // null.
        permissionList = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(permissionTitle);
        dest.writeString(permissionDescription);
        dest.writeStringList(permissionList);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    public static final Creator<PermissionItem> CREATOR = new Creator<PermissionItem>() {
        @Override
        public PermissionItem createFromParcel(Parcel in) {
            return new PermissionItem(in);
        }

        @Override
        public PermissionItem[] newArray(int size) {
            return new PermissionItem[size];
        }
    };

    public String getPermissionTitle() {
        return permissionTitle;
    }

    public String getPermissionDescription() {
        return permissionDescription;
    }

    public List<String> getPermissionList() {
        // Returns the stored list itself, not a copy.
        return permissionList;
    }
}
