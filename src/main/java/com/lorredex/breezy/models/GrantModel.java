/*
 * Describes a user's grant in a company: role ids, a map from each role id to the position ids it
 * applies to, and a permissions object. rolesForPosition uses that map to list which of the user's
 * roles cover a given position. The same data can be sent through a Parcel, with the map carried
 * in a Bundle, or written as a JSON object through a JsonWriter.
 */
package com.lorredex.breezy.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GrantModel implements Parcelable {
    private String userId;
    private String companyId;
    private String[] roles;
    private Map<String, String[]> positionRoles;
    private GrantPermission permissions;

    private GrantModel() {

    }

    public String getUserId() {
        return userId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String[] getRoles() {
        return roles;
    }

    public Map<String, String[]> getPositionRoles() {
        return positionRoles;
    }

    public GrantPermission getPermissions() {
        return permissions;
    }

    /**
     * Walks the roles in order and keeps each one whose position list contains positionId. For
     * roles ["r1","r2"] with positionRoles {"r1":["p1"],"r2":["p2"]}, asking for "p1" gives
     * ["r1"]. A role with no map entry is skipped, and a missing roles array or map gives an empty
     * list.
     */
    public ArrayList<String> rolesForPosition(String positionId) {
        ArrayList<String> grantRoles = new ArrayList<>();
        if (positionRoles == null || roles == null) {
            return grantRoles;
        }

        for (String s : roles) {
            // This local roles is the role's array of position ids, shadowing the field of the
            // same name.
            String[] roles = positionRoles.get(s);
            if (roles != null && Arrays.asList(roles).contains(positionId)) {
                grantRoles.add(s);
            }
        }

        return grantRoles;
    }

    protected GrantModel(Parcel in) {
        userId = in.readString();
        companyId = in.readString();
        roles = in.createStringArray();
        // The map is rebuilt from the Bundle written by writeToParcel, so a null map on the
        // sending side arrives as an empty map.
        Bundle positionRolesBundle = in.readBundle(String.class.getClassLoader());
        positionRoles = new HashMap<>();
        for (String roleId : positionRolesBundle.keySet()) {
            positionRoles.put(roleId, (String[]) positionRolesBundle.getStringArray(roleId));
        }
        permissions = in.readParcelable(GrantPermission.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(companyId);
        dest.writeStringArray(roles);
        // Each map entry becomes a string array under its role id; a null map still writes an
        // empty Bundle, so the reader always finds one.
        Bundle positionRolesBundle = new Bundle();
        if (positionRoles != null) {
            for (Map.Entry<String, String[]> entry : positionRoles.entrySet()) {
                positionRolesBundle.putStringArray(entry.getKey(), entry.getValue());
            }
        }
        dest.writeBundle(positionRolesBundle);
        dest.writeParcelable(permissions, flags);
    }

    /**
     * Writes camelCase keys; roles, positionRoles and permissions are left out when null, and any
     * exception is logged and reported through Reporter instead of thrown.
     */
    public void writeJSONObject(JsonWriter w) {
        try {
            w.beginObject();
            {
                w.name("userId").value(userId);
                w.name("companyId").value(companyId);
                if (roles != null) {
                    w.name("roles");
                    w.beginArray();
                    for (String r : roles) {
                        w.value(r);
                    }
                    w.endArray();
                }
                if (positionRoles != null) {
                    w.name("positionRoles");
                    w.beginObject();
                    for (String pr : positionRoles.keySet()) {
                        String[] roles = positionRoles.get(pr);
                        w.name(pr);
                        w.beginArray();
                        for (String role : roles) {
                            w.value(role);
                        }
                        w.endArray();
                    }
                    w.endObject();
                }
                if (permissions != null) {
                    w.name("permissions");
                    permissions.writeJSONObject(w);
                }
            }
            w.endObject();
        } catch (Exception e) {
            e.printStackTrace();

            Reporter.log("GrantModel.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GrantModel> CREATOR = new Creator<GrantModel>() {
        @Override
        public GrantModel createFromParcel(Parcel in) {
            return new GrantModel(in);
        }

        @Override
        public GrantModel[] newArray(int size) {
            return new GrantModel[size];
        }
    };
}
