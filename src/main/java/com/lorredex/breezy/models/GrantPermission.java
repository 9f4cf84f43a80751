package com.lorredex.breezy.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonWriter;

import com.lorredex.breezy.api.Reporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.lorredex.breezy.models.GrantPermission.GrantPermissionValue.CREATE;
import static com.lorredex.breezy.models.GrantPermission.GrantPermissionValue.READ;
import static com.lorredex.breezy.models.GrantPermission.GrantPermissionValue.REMOVE;
import static com.lorredex.breezy.models.GrantPermission.GrantPermissionValue.UPDATE;

/**
 * Acts as a generic interface to a grant permission map. Each GrantPermission is a Dictionary
 * with a String key and either a Number (the permission value for a Grant) or a Map holding
 * permission values per Grant ID for a Module, MiniForm, or Blueprint.
 */
public class GrantPermission extends HashMap<String, Object> implements Parcelable {
    /**
     * Only reachable through the parcel path or from inside this class, so an instance always
     * starts as an empty map.
     */
    private GrantPermission(){

    }

    /**
     * Reads nothing from the parcel, so an unparcelled GrantPermission is always an empty map.
     */
    protected GrantPermission(Parcel in) {
    }

    public static final Creator<GrantPermission> CREATOR = new Creator<GrantPermission>() {
        @Override
        public GrantPermission createFromParcel(Parcel in) {
            return new GrantPermission(in);
        }

        @Override
        public GrantPermission[] newArray(int size) {
            return new GrantPermission[size];
        }
    };

    /**
     * Generate an ArrayList of GrantPermissionValue objects representing the permission for a given Grant.
     * The elements of this list fall within the set { CREATE, READ, UPDATE, REMOVE }; the permission
     * value is read as a bit mask (1 = CREATE, 2 = READ, 4 = UPDATE, 8 = REMOVE).
     *
     * @param grantId The ID of the Grant instance for which the GrantPermissionValue list is needed.
     * @param param The key of a module, MiniForm, or Blueprint whose map overrides the top-level
     *              value for the Grant. Can be null.
     * @return An ArrayList of GrantPermissionValue instances
     */
    public ArrayList<GrantPermissionValue> permissionValueForConstant(String grantId, String param){
        // Starts at 0, so a grant with no entry and no override maps to no permissions.
        Double permValue = 0d;
        if(this.containsKey(grantId)){
            Object o = this.get(grantId);
            // Only Double values count, since JSON numbers are parsed as Double; an Integer or
            // Long stored here is ignored and the value stays 0.
            if(o instanceof Double){
                permValue = (Double)o;
            }
        }
        // The per-module map is checked second so its entry wins over the top-level value for the
        // same grant.
        if(param != null && this.containsKey(param)){
            Object o = this.get(param);
            if(o instanceof Map){
                // A non-Double value in the module map throws ClassCastException, which is
                // swallowed; permValue then keeps the top-level value.
                try{
                    Map map = (Map)o;
                    if(map.containsKey(grantId)){
                        permValue = (Double)map.get(grantId);
                    }
                } catch(Exception e){
                }
            }
        }

        // A module map holding an explicit null for the grant lands here and yields an empty list.
        if(permValue == null){
            return new ArrayList<>(0);
        } else if(permValue == 1) {
            return new ArrayList<>(Arrays.asList(CREATE));
        } else if(permValue == 2) {
            return new ArrayList<>(Arrays.asList(READ));
        } else if(permValue == 3) {
            return new ArrayList<>(Arrays.asList(CREATE, READ));
        } else if(permValue == 4) {
            return new ArrayList<>(Arrays.asList(UPDATE));
        } else if(permValue == 5) {
            return new ArrayList<>(Arrays.asList(CREATE, UPDATE));
        } else if(permValue == 6) {
            return new ArrayList<>(Arrays.asList(READ, UPDATE));
        } else if(permValue == 7) {
            return new ArrayList<>(Arrays.asList(CREATE, READ, UPDATE));
        } else if(permValue == 8) {
            return new ArrayList<>(Arrays.asList(REMOVE));
        } else if(permValue == 9) {
            return new ArrayList<>(Arrays.asList(CREATE, REMOVE));
        } else if(permValue == 10) {
            return new ArrayList<>(Arrays.asList(READ, REMOVE));
        } else if(permValue == 11) {
            return new ArrayList<>(Arrays.asList(CREATE, READ, REMOVE));
        } else if(permValue == 12) {
            return new ArrayList<>(Arrays.asList(UPDATE, REMOVE));
        } else if(permValue == 13) {
            return new ArrayList<>(Arrays.asList(CREATE, UPDATE, REMOVE));
        } else if(permValue == 14) {
            return new ArrayList<>(Arrays.asList(READ, UPDATE, REMOVE));
        } else if(permValue == 15) {
            return new ArrayList<>(Arrays.asList(CREATE, READ, UPDATE, REMOVE));
        }
        // Reached for 0, negatives, fractions and values above 15.
        return new ArrayList<>(0);
    }

    /**
     * Writes only Double and Map entries; any other value type is skipped silently.
     */
    public void writeJSONObject(JsonWriter writer){
        try{
            writer.beginObject();
            Object value = null;
            for (String key : keySet()) {
                // A failure on one key is logged and the loop moves on, which can leave the writer
                // mid-object for later keys.
                try{
                    value = this.get(key);
                    if(value instanceof Double){
                        writer.name(key).value((Double)value);
                    } else if(value instanceof Map){
                        writer.name(key);
                        writer.beginObject();
                        Map map = (Map)value;
                        for (Object nestedKey : map.keySet()) {
                            // Nested keys must be Strings and values Numbers; otherwise the cast
                            // throws and that entry is abandoned.
                            writer.name((String)nestedKey).value((Number)map.get(nestedKey));
                        }
                        writer.endObject();
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
            writer.endObject();

        } catch(Exception e){
            e.printStackTrace();
            Reporter.log("GrantPermission.java/writeJSONObject() Caught exception:" + e.toString());
            Reporter.send();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching the constructor that reads nothing; adding fields here means
     * reading them back in the same order there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public enum GrantPermissionValue { CREATE, READ, UPDATE, REMOVE}


}
