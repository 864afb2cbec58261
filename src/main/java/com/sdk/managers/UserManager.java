/*
 * Static entry points for the signed-in user's account. Login, registration, logout and password
 * actions are forwarded to NetworkAPIManager together with the caller's listener. updateUser
 * stores the user as JSON in shared preferences. It then copies the user's height, weight, gender,
 * birth date, HRV values and any custom keys into the algorithm configuration held by
 * DataParserManager. Finally it asks DataParserManager to reconfigure.
 */
package com.sdk.managers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cynerel.escore.services.AlgInterface;
import com.sdk.datamodel.User;
import com.sdk.managers.NetworkAPIManager.ResponseHandlerListener;

import java.util.Map;

public class UserManager {

    /**
     * User Methods
     */
    @Nullable
    public static User getUser() {
        // Returns what User.deserialize yields for the stored JSON, using the empty-string default
        // when no user was saved.
        return User.deserialize(SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.CurrentLoggedInUser",""));
    }

    /**
     * A null user changes nothing, and the listener is never passed on.
     */
    public static void updateUser(User user, NetworkAPIManager.ResponseHandlerListener listener) {
        if (user != null) {
            SharedPreferencesManager.getInstance().putString("Globals.Keys.CyneRel.CurrentLoggedInUser", user.toJsonString());
            configValue(AlgInterface.ConfigType.Param_Height.getId(), user.getHeight());
            configValue(AlgInterface.ConfigType.ParamPeople_InBed.getId(), user.getPeopleInBed());
            configValue(AlgInterface.ConfigType.ParamWeight.getId(), user.getWeight());
            // Without a birth date, the earlier configured value is removed rather than left in
            // place.
            if(user.getBirthdateUnixtime() != null)
                configValue(AlgInterface.ConfigType.ParamBirthDate.getId(), user.getBirthdateUnixtime().intValue());
            else
                DataParserManager.getInstance().removeAlgConfiguration(AlgInterface.ConfigType.ParamBirthDate.getId());

            configValue(AlgInterface.ConfigType.ParamGender.getId(), user.getGender());
            configValue(AlgInterface.ConfigType.Param_HRV_MAX.getId(), user.getHRVMax());
            configValue(AlgInterface.ConfigType.Param_HRV_MIN.getId(), user.getHRVMin());
            configValue(AlgInterface.ConfigType.Param_HRV_THRESH1.getId(), user.getHRVThreshold1());
            configValue(AlgInterface.ConfigType.Param_HRV_THRESH2.getId(), user.getHRVThreshold2());

            // Custom keys are applied after the standard fields, with each map key used directly
            // as the parameter id.
            Map<Integer,Integer> customKeys = user.getCustomKeys();
            if (customKeys != null)
            {
                for (Integer key : customKeys.keySet())
                {
                    DataParserManager.getInstance().setAlgConfigurationParam(key, customKeys.get(key).intValue());
                }
            }
            // Runs once, after all parameters are set, and receives the caller's listener.
            DataParserManager.getInstance().configureAlgs(false, listener);

        }
    }

    /**
     * @param email required - not null
     * @param password required - not null
     * @param customKeys optional - send null for no keys
     * @param forceOwnership optional
     * @param listener
     */
    public static void login(@NonNull String email, @NonNull String password, Map<String,Integer> customKeys, boolean forceOwnership, @Nullable ResponseHandlerListener listener) {
        // Forwards all arguments plus a fixed true flag, with no null check here.
        NetworkAPIManager.getInstance().login(email, password, customKeys, forceOwnership, true,listener);
    }

    /**
     * A null email or password skips the call silently, with no listener callback.
     */
    public static void register(String email, String password, ResponseHandlerListener listener) {
        if ((email != null) && (password != null))
            NetworkAPIManager.getInstance().register(email, password, listener);
    }

    /**
     * Params
     * @param email required - not null
     * @param listener
     */
    public static void isMailExist(String email, ResponseHandlerListener listener) {
        // A null email skips the request silently.
        if (email != null)
            NetworkAPIManager.getInstance().isMailExist(email, listener);
    }

    /**
     * @param listener optional
     */
    public static void logout(@Nullable ResponseHandlerListener listener) {
        NetworkAPIManager.getInstance().logout(listener);
    }

    /**
     * @param email required - not null
     * @param listener
     */
    public static void restorePassword(@NonNull String email, @Nullable ResponseHandlerListener listener) {
        // Despite the annotation, null is still checked and skips the request silently.
        if (email != null)
            NetworkAPIManager.getInstance().restorePassword(email, listener);
    }

    /**
     * Params
     * @param currentPassword required - not null
     * @param updatedPassword required - not null
     * @param listener
     */
    public static void changePassword(String currentPassword, String updatedPassword, ResponseHandlerListener listener) {
        // Either password being null skips the request, and the listener is not called.
        if ((currentPassword != null)&&(updatedPassword != null))
            NetworkAPIManager.getInstance().changePassword(currentPassword, updatedPassword, listener);
    }
    /**
     * Unlike the other methods, this is an instance method and needs a UserManager object; the
     * state itself comes from NetworkAPIManager.
     */
    public boolean isLoggedIn()
    {
        return NetworkAPIManager.getInstance().isLoggedIn();
    }

    /**
     * Shared by updateUser to set one algorithm parameter by id.
     */
    private static void configValue(int key, int value)
    {
        DataParserManager.getInstance().setAlgConfigurationParam(key, value);
    }

    public static void updateUserOauthPartnerCode(int code, String url, ResponseHandlerListener listener)
    {
        NetworkAPIManager.getInstance().updateUserOauthPartnerCode(code,url,listener);

    }
    public static void deactivateUserOauthPartnerAccount(ResponseHandlerListener listener)
    {
        NetworkAPIManager.getInstance().deactivateUserOauthPartnerAccount(listener);
    }

}
