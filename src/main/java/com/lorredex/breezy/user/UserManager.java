/*
 * Keeps the signed-in session in static fields shared by the whole process: the access token, the
 * user, a map of the user's companies keyed by company id, and the current company. Getters fill a
 * null field lazily from LocalStore preferences or from a JSON cache file in the external cache
 * directory. signin checks that at least one company allows mobile and accepts the user's auth,
 * rebuilds the company map, switches to the first company and then stores the token and user;
 * signout clears the fields and their preferences. switchCompany passes the chosen company's
 * templates and pipelines to MessageTemplates and PipelineCache. The permission checks read grants
 * from the current company and return false or an empty list when any part of that chain is
 * missing.
 */
package com.lorredex.breezy.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.JsonWriter;

import com.lorredex.breezy.MessageTemplates;
import com.lorredex.breezy.PipelineCache;
import com.lorredex.breezy.api.Reporter;
import com.lorredex.breezy.models.AuthenticatedUser;
import com.lorredex.breezy.models.Company;
import com.lorredex.breezy.models.CompanyEnforceAuth;
import com.lorredex.breezy.models.FullCompany;
import com.lorredex.breezy.models.GrantModel;
import com.lorredex.breezy.models.GrantPermission;
import com.lorredex.breezy.models.Position;
import com.lorredex.breezy.models.Questionnaire;
import com.lorredex.breezy.models.User;
import com.lorredex.breezy.store.LocalStore;
import com.lorredex.breezy.utils.GsonInstance;
import com.lorredex.breezy.utils.LogUtils;
import com.google.gson.reflect.TypeToken;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserManager {

    /**
     * signin returns FAILED for a null user or no companies, MOBILE_RESTRICTED when no company
     * allows mobile, and VALID_AUTH_RESTRICTED when no company accepts the user's sign-in source.
     */
    public enum SignInResponse {
        SUCCESS, FAILED, MOBILE_RESTRICTED, VALID_AUTH_RESTRICTED
    }

    private static final String TAG = "UserManager";

    /**
     * Filled from KEY_CURRENT_USER_JSON by getCurrentUser and cleared by signout.
     */
    private static User currentUser;
    @Deprecated
    private static AuthenticatedUser authUser;
    private static String accessToken;
    private static Company company;
    private static String companyID;
    /**
     * Keyed by company _id. Null means not loaded yet, which makes getCompanies try the cache
     * file; an empty map means loaded with no usable companies.
     */
    private static Map<String, FullCompany> companies;
    @Deprecated
    private static Questionnaire[] questionnaires;

    /**
     * Held in memory only, so it is lost when the process restarts, and signout does not clear it.
     */
    private static String gcmRegistrationToken;

    private static final String PREFS_NAME = "com.lorredex.breezy.ShouldShowReviewDialog";
    private static final String HAS_SEEN_DIALOG_KEY = "has_seen_dialog";
    private static final String LAUNCH_COUNT_KEY = "launch_count";

    /**
     * A missing preference leaves the field null, so each later call reads the preference again.
     */
    public static String getAccessToken(Context context) {
        if (accessToken == null) {
            accessToken = LocalStore.getPref(context, LocalStore.KEY_CURRENT_ACCESS_TOKEN, null);
        }
        return accessToken;
    }

    public static User getCurrentUser(Context context) {
        if (currentUser == null) {
            // Will be null if not already serialized.  JSON then converted object
            String tempUserJSON = LocalStore.getPref(context, LocalStore.KEY_CURRENT_USER_JSON, null);
            if (tempUserJSON == null) {
                return null;
            } else {
                currentUser = GsonInstance.get().fromJson(tempUserJSON, User.class);
            }
        }
        return currentUser;
    }

    /**
     * The list is an Arrays.asList view over the company's array: it has a fixed size, and add or
     * remove throws UnsupportedOperationException.
     */
    public static List<Position> getAllPositionsForCompanyID(String companyID) {
        // Null until the companies are loaded, as for an unknown company.
        FullCompany fullCompany = companies == null ? null : companies.get(companyID);
        if (fullCompany != null) {
            Position[] array = fullCompany.getPositions();
            if (array == null) {
                return null;
            }
            return Arrays.asList(array);
        } else {
            return null;
        }
    }

    /**
     * Unlike getCurrentUser, this does not cache a null Gson result, so a later call parses the
     * stored JSON again.
     */
    @Deprecated
    public static AuthenticatedUser getAuthUser(Context context) {
        if (authUser == null) {
            // Will be null if not already serialized.  JSON then converted object
            String tempAuthUser = LocalStore.getPref(context, LocalStore.KEY_AUTH_USER, null);
            if(tempAuthUser == null) {
                return null;
            } else {
                AuthenticatedUser returnObject = GsonInstance.get().fromJson(tempAuthUser,
                        AuthenticatedUser.class);
                if (returnObject != null) {
                    authUser = returnObject;
                } else {
                    return null;
                }
            }
        }
        return authUser;
    }

    public static Boolean shouldShowReview(Context context){
        return false;
    }

    public static void markReviewAsSeen(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HAS_SEEN_DIALOG_KEY, true);
        editor.apply();
    }

    /**
     * The first call stores 1 because a missing count reads as 0. apply() writes to disk
     * asynchronously.
     */
    public static void incrementLaunchCount(Context context){

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int launchCount = prefs.getInt(LAUNCH_COUNT_KEY, 0) + 1;
        prefs.edit().putInt(LAUNCH_COUNT_KEY, launchCount).apply();
    }

    /**
     * Nothing is persisted until every check has passed and switchCompany has succeeded. An
     * IllegalArgumentException from switchCompany propagates to the caller.
     */
    public static SignInResponse signin(Context context, AuthenticatedUser user){
        if (user == null) {
            return SignInResponse.FAILED;
        }
        ArrayList<FullCompany> temp = parseFullCompanies(user.getCompanies());

        if (temp.isEmpty()) {
            return SignInResponse.FAILED;
        }

        boolean validMobile = false;
        boolean validAuth = false;

        // Once validMobile is true the first condition fails, so the else branch keeps it true. It
        // becomes true when any company has no features object or allows mobile. Example: A with
        // canMobile false leaves it false, and B with null features sets it true.
        for (FullCompany company : temp) {
            if (!validMobile && company.getCompany().getFeatures() != null &&
                    !company.getCompany().getFeatures().canMobile())
            {
                validMobile = false;
            }
            else
            {
                validMobile = true;
            }

            //if not authenticated, check if authenticated for company
            if (!validAuth && !validAuthForCompany(user.getUser(), company))
            {
                validAuth = false;
            }
            else
            {
                validAuth = true;
            }
        }

        // check if mobile is enabled
        if (!validMobile) {
            return SignInResponse.MOBILE_RESTRICTED;
        }

        // check if authenticated
        if (!validAuth) {
            return SignInResponse.VALID_AUTH_RESTRICTED;
        }

        // if we reach this point, we have no user restrictions and can proceed

        if (companies.size() > 0) {
            // The first company is whichever comes first in the iteration order of the map from
            // user.getCompanies().
            String companyID = temp.get(0).getCompany().get_id();
            switchCompany(context, companyID);
            LocalStore.putPref(context, LocalStore.KEY_LAST_CACHE_REFRESH, System.currentTimeMillis());
        } else {
            return SignInResponse.FAILED;
        }
        // This stores the id under KEY_CURRENT_COMPANY_ID. switchCompany has already stored it
        // under KEY_COMPANY_NAME, which is the key getCompany reads.
        LocalStore.putPref(context, LocalStore.KEY_CURRENT_COMPANY_ID, temp.get(0).getCompany().get_id());

        accessToken = user.getAccess_token();
        LocalStore.putPref(context, LocalStore.KEY_CURRENT_ACCESS_TOKEN, accessToken);
        LocalStore.putPref(context, LocalStore.KEY_CURRENT_USER_JSON, GsonInstance.get().toJson(user.getUser()));
        LocalStore.putPref(context, LocalStore.KEY_CURRENT_USER_ID, user.getUser().get_id());

        return SignInResponse.SUCCESS;
    }

    /**
     * populateCompanies runs even for a null map, which resets the static companies map to empty.
     * The returned list copies the input map's values, not the rebuilt map.
     */
    private static ArrayList<FullCompany> parseFullCompanies(Map<String, FullCompany> map) {
        populateCompanies(map);
        if (map == null) {
            return new ArrayList<>();
        } else {
            return new ArrayList<>(map.values());
        }
    }

    /**
     * Replaces any previous map and re-keys every entry by its company _id, so on a duplicate id
     * the later entry wins. A null map, or an entry whose getCompany() is null, throws partway and
     * leaves an empty map, dropping entries already added.
     */
    public static void populateCompanies(Map<String, FullCompany> map)
    {
        try {
            UserManager.companies = new HashMap<>(map.size());
            for (FullCompany fullCompany : map.values()) {
                UserManager.companies.put(fullCompany.getCompany().get_id(), fullCompany);
            }
        } catch (NullPointerException exception) {
            UserManager.companies = new HashMap<>(0);
        }
    }

    /**
     * getCurrentUser may return null. The User overload then fails inside its second try and
     * returns false.
     */
    private static boolean validAuthForCompany(Context context, FullCompany fullCompany)
    {
        return validAuthForCompany(getCurrentUser(context), fullCompany);
    }

    private static boolean validAuthForCompany(User user, FullCompany fullCompany)
    {
        //check for auth requirements for company
        CompanyEnforceAuth auth_requirements = fullCompany.getCompany().getSettings().getATS().getEnforceAuth();
        // Enforcement switched off, or getEnabled failing (for example on null requirements),
        // means the company sets no restriction.
        try {
            if (!auth_requirements.getEnabled())
            {
                return true;
            }
        } catch (Exception hashMiss) {
            return true;
        }
        try {
            //check that type matches current user
            String userType = user.getAuth_by().getSource();
            if (auth_requirements.getType().equalsIgnoreCase(userType)){
                //if type match, check user domain matches domains listed
                List<String> listOfDomains = Arrays.asList(auth_requirements.getDomains());
                String userDomain = user.getAuth_by().getSource_user_id().split("@")[1];
                return listOfDomains.contains(userDomain);
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each cached field and its preference key are cleared together; the user-id and company-id
     * keys exist only as preferences. The CompaniesCache.json file is left on disk, so
     * getCompanies can load it again while companies is null. Intercom.client().reset() clears the
     * Intercom session.
     */
    public static void signout(Context context) {
        authUser = null;
        LocalStore.removePref(context, LocalStore.KEY_AUTH_USER);
        company = null;
        LocalStore.removePref(context, LocalStore.KEY_COMPANY);
        companies = null;
        LocalStore.removePref(context, LocalStore.KEY_COMPANIES);
        companyID = null;
        LocalStore.removePref(context, LocalStore.KEY_COMPANY_NAME);
        questionnaires = null;
        LocalStore.removePref(context, LocalStore.KEY_QUESTIONNAIRES);

        accessToken = null;
        LocalStore.removePref(context, LocalStore.KEY_CURRENT_ACCESS_TOKEN);
        currentUser = null;
        LocalStore.removePref(context, LocalStore.KEY_CURRENT_USER_JSON);
        LocalStore.removePref(context, LocalStore.KEY_CURRENT_USER_ID);
        LocalStore.removePref(context, LocalStore.KEY_CURRENT_COMPANY_ID);

        Intercom.client().reset();
    }

    public static String findCompanyID(String friendlyID) {
        return findCompanyID(null, friendlyID);
    }
    /**
     * A null context skips loading the companies. The method scans the companies linearly and
     * returns the matching map key, which is the company _id. A null friendlyID throws on equals.
     */
    public static String findCompanyID(Context context, String friendlyID) {
        if (companies == null && context != null) {
            getCompanies(context);
        }
        if(companies == null) {
            return null;
        }
        for (String key : companies.keySet()){
            FullCompany tempCompany = companies.get(key);
            if(friendlyID.equals(tempCompany.getCompany().getFriendly_id()))
            {
                return key;
            }
        }
        return null;
    }

    /**
     * companyID is assigned before the lookup, so on failure it holds the new id while company
     * keeps its previous value. The exception also covers getCompanies returning null. After the
     * lookup succeeds, companies is non-null for the calls that follow.
     */
    public static void switchCompany(Context context, String companyID) throws IllegalArgumentException {
        UserManager.companyID = companyID;
        try {
            company = getCompanies(context).get(companyID).getCompany();
        } catch (NullPointerException exception) {
            throw new IllegalArgumentException("Company not found.");
        }
        questionnaires = companies.get(companyID).getQuestionnaires();
        MessageTemplates.set(context, Arrays.asList(companies.get(companyID).getTemplates()));
        PipelineCache.set(context, companies.get(companyID).getPipelines());
        PipelineCache.setDefault(context, Arrays.asList(companies.get(companyID).getPipeline()));
        LocalStore.putPref(context, LocalStore.KEY_COMPANY_NAME, companyID);
    }

    /**
     * The saved id comes from KEY_COMPANY_NAME, written by switchCompany. If that id is not in the
     * map, the method returns null and retries on the next call. Unlike switchCompany, it does not
     * refresh questionnaires, templates or pipelines.
     */
    public static Company getCompany(Context context) {
        if (company == null) {
            if (companies == null) {
                getCompanies(context);
                if (companies == null) {
                    LogUtils.e(TAG, "Companies was null");
                    return null;
                }
            }
            String savedCompanyID = LocalStore.getPref(context, LocalStore.KEY_COMPANY_NAME, null);
            if (savedCompanyID == null) {
                return null;
            } else {
                if (companies.get(savedCompanyID) != null) {
                    company = companies.get(savedCompanyID).getCompany();
                }
            }
        }
        return company;
    }

    /**
     * Returns null when no company is known, and the grant checks below turn the resulting
     * exception into false or an empty list.
     */
    public static FullCompany getCompanyObj(Context context)
    {
        String companyKey = UserManager.getCompanyKey(context);
        if (getCompanies(context) != null)
            return getCompanies(context).get(companyKey);
        else
            return null;
    }

    /**
     * The write runs on an AsyncTask background thread and reads the static companies map while
     * writing. A null map throws there, and the error is reported.
     */
    public static void saveCompanies(Context context) {
        new SaveCompaniesTask(context).execute();
    }

    private static class SaveCompaniesTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * A weak reference keeps a pending save from holding the Context. If the Context has been
         * collected, get() returns null and the resulting exception is caught.
         */
        private WeakReference<Context> context;

        public SaveCompaniesTask(Context context) {
            this.context = new WeakReference<>(context);
        }

        protected Boolean doInBackground(Void... voids) {
            try {
                // The whole map is written as one JSON object from company id to
                // FullCompany.writeJSONObject output, and getCompanies reads it back with Gson as
                // Map<String, FullCompany>.
                File companiesFile = new File(context.get().getExternalCacheDir(), "CompaniesCache.json");
                // createNewFile does nothing if the file exists; the FileOutputStream then
                // truncates it.
                companiesFile.createNewFile();
                OutputStream outputStream = new FileOutputStream(companiesFile);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream,
                        StandardCharsets.UTF_8);
                JsonWriter jsonWriter = new JsonWriter(outputStreamWriter);
                jsonWriter.beginObject();
                for (String companyID : companies.keySet()) {
                    FullCompany fullCompany = companies.get(companyID);
                    jsonWriter.name(companyID);
                    fullCompany.writeJSONObject(jsonWriter);
                }
                jsonWriter.endObject();
                jsonWriter.close();
                outputStreamWriter.close();
                outputStream.close();
                return true;
            } catch (Exception e){
                e.printStackTrace();
                Reporter.log("UserManager/SaveCompaniesTask Caught exception:" + e.toString());
                Reporter.send();
            }
            return false;
        }
    }

    /**
     * A missing file or bad JSON leaves companies null and is reported, so every later call tries
     * the file again.
     */
    public static Map<String, FullCompany> getCompanies(Context context){
        if(UserManager.companies==null)
        {
            try{
                File companiesFile = new File(context.getExternalCacheDir(), "CompaniesCache.json");
                InputStream in = new FileInputStream(companiesFile);
                // available() sizes the buffer for a single read of the whole file.
                int size = in.available();
                byte[] buffer = new byte[size];
                in.read(buffer);
                in.close();
                String companyString = new String(buffer, StandardCharsets.UTF_8);
                Type mapOfFullCompanies = new TypeToken<Map<String, FullCompany>>(){}.getType();
                companies = GsonInstance.get().fromJson(companyString, mapOfFullCompanies);
            }
            catch (Exception e){
                e.printStackTrace();
                Reporter.log("UserManager/getCompanies() Caught exception:" + e.toString());
                Reporter.send();
            }
        }
        return UserManager.companies;
    }

    /**
     * Loads company through getCompany when needed and returns null if no company can be resolved.
     */
    public static String getCompanyKey(Context context) {
        if (UserManager.company == null) {
            getCompany(context);
            if (UserManager.company == null)
                return null;
        }
        return UserManager.company.get_id();
    }

    /**
     * The initial true is overwritten on every path. Non-admins qualify when their role list
     * contains "manager" or "admin", and any missing grant data gives false.
     */
    public static boolean isHiringManagerAnywhere(Context context)
    {
        boolean returnBoolean = true;
        if(isAdmin(context))
        {
            returnBoolean = true;
        }
        else
        {
            try{
                GrantModel grantModel = getCompanyObj(context).getUserSettings().getGrants().getModel();
                List<String> roles = Arrays.asList(grantModel.getRoles());
                returnBoolean = roles.contains("manager") || roles.contains("admin");
            }
            catch (Exception e){
                returnBoolean = false;
            }
        }
        return returnBoolean;
    }

    public static boolean isHiringManager(Context context, Position position)
    {
        return isHiringManager(context, position.get_id());
    }

    /**
     * Admins qualify for every position. Otherwise positionRoles maps a role name to position ids;
     * for example {"manager":["p1","p2"]} with "p2" returns true.
     */
    public static boolean isHiringManager(Context context, String positionID)
    {
        if(isAdmin(context))
        {
            return true;
        }
        else
        {
            try{
                GrantModel grantModel = getCompanyObj(context).getUserSettings().getGrants().getModel();
                Map<String, String[]> positionRoles = grantModel.getPositionRoles();
                String[] adminPositions = positionRoles.get("admin");
                if(adminPositions !=null && Arrays.asList(adminPositions).contains(positionID)){
                    return true;
                }
                String[] managerPositions = positionRoles.get("manager");
                if(managerPositions !=null && Arrays.asList(managerPositions).contains(positionID)){
                    return true;
                }
            }
            catch (Exception e){
                // Not a hiring manager when the grants can't be read.
            }
        }
        return false;
    }

    /**
     * Any exception on the path to the admin grant, such as having no current company, gives
     * false.
     */
    public static boolean isAdmin(Context context)
    {
        try{
            return getCompanyObj(context).getUserSettings().getGrants().getAdmin();
        }
        catch (Exception e){
            return false;
        }
    }

    /**
     * Gated on the SMS/email grant, with the same fallback to false.
     */
    public static boolean showInbox(Context context)
    {
        try{
            return getCompanyObj(context).getUserSettings().getGrants().getSMSEmail();
        }
        catch (Exception e){
            return false;
        }
    }

    /**
     * When a position has several roles, their values are concatenated and duplicates are kept;
     * for example ["manager","interviewer"] returns both roles' lists joined. An empty role list
     * throws on get(0), which yields an empty list. A null positionId asks for the null role.
     */
    public static ArrayList<GrantPermission.GrantPermissionValue> permissionsFor(String permissionConstant, String positionId, Context context)
    {
        ArrayList<GrantPermission.GrantPermissionValue> returnArrayOfValues;
        ArrayList<GrantPermission.GrantPermissionValue> returnArrayListOfValues;
        GrantModel grantModel;
        GrantPermission grantPermission;
        try{
            grantModel = getCompanyObj(context).getUserSettings().getGrants().getModel();
            grantPermission = grantModel.getPermissions();
            if(positionId != null) {
                ArrayList<String>roles = grantModel.rolesForPosition(positionId);
                if(roles.size() > 1){
                    returnArrayListOfValues = new ArrayList<>(0);
                    for(String role : roles){
                        returnArrayListOfValues.addAll(grantPermission.permissionValueForConstant(permissionConstant, role));
                    }
                    return returnArrayListOfValues;
                }
                returnArrayOfValues = grantPermission.permissionValueForConstant(permissionConstant, roles.get(0));
            }
            else{
                returnArrayOfValues = grantPermission.permissionValueForConstant(permissionConstant, null);
            }
        }
        catch (Exception e){
            return new ArrayList<>(0);
        }
        return returnArrayOfValues;
    }

    /**
     * The companies field is read before getCompanyKey runs, so if it is null on entry this
     * returns null even when that call loads the map.
     */
    public static Questionnaire[] getQuestionnaires(Context context) {
        try {
            return companies.get(getCompanyKey(context)).getQuestionnaires();
        } catch (NullPointerException exception) {
            return null;
        }
    }

    /**
     * Stored in memory only; nothing here writes it to preferences.
     */
    public static void setGcmRegistrationToken(String token){
        gcmRegistrationToken = token;
    }

    public static String getGcmRegistrationToken(){
        return gcmRegistrationToken;
    }

}
