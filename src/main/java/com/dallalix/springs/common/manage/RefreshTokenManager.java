/*
 * Keeps two server tokens current: a long-lived refresh token and a short-lived access token, each
 * stored in "springs_data" preferences with the time it was saved and its lifetime.
 * checkTokenStatus is the on-demand entry. If the access token has outlived its lifetime, it
 * fetches a new one with the refresh token. If the refresh token has also expired, it re-verifies
 * the device binding instead, and that call hands fresh login tokens to saveLoginTokens.
 * Successful saves start two daemon timers whose tasks repeat these requests. A non-success server
 * code posts "JumpToLogin" on EventBus, and a new access token posts "SendToken".
 */
package com.dallalix.springs.common.manage;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.model.LoginContentData;
import com.dallalix.springs.model.MessageEvent;
import com.dallalix.springs.model.RefreshTokenResponseModel;
import com.dallalix.springs.model.TokenDataModel;
import com.dallalix.springs.model.TokenResponseModel;
import com.dallalix.springs.model.VerifyBindDevicModel;
import com.dallalix.springs.model.VerifyBindDeviceResponseModel;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.utils.CheckNetworkUtils;
import com.dallalix.springs.utils.NetworkUtils;
import com.dallalix.springs.utils.PreferencesUtils;
import com.dallalix.springs.utils.StringUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class RefreshTokenManager {
    private static final String TAG = "RefreshTokenManager";

    private static RefreshTokenManager mInstance = null;

    /**
     * Drives RefreshTokenTimerTask. It stays null until started, and cleanTimerTasks sets it back
     * to null.
     */
    private Timer refreshTokenTimer;
    /**
     * Drives ShortTokenTimerTask, with the same lifecycle as refreshTokenTimer.
     */
    private Timer tokenTimer;

    private RefreshTokenManager(){

    }

    public static RefreshTokenManager getInstance(){
        if (mInstance == null) {
            synchronized (RefreshTokenManager.class) {
                if (mInstance == null) {
                    mInstance = new RefreshTokenManager();
                }
            }
        }
        return mInstance;
    }

    private boolean isLongTokenExpired() {
        // The fallback timestamp of 1 makes a never-saved token look roughly as old as the epoch,
        // so it always reads as expired.
        long authTimestamp = PreferencesUtils.getLong("springs_data","refresh_token_timestamp",1);
        long timeout = PreferencesUtils.getLong("springs_data","failure_time",1000000);
        // Example: a refresh token saved at T and checked at T + 1000001 ms against the default
        // 1000000 ms lifetime gives 1000001 > 1000000, so it counts as expired.
        boolean isExpired = (System.currentTimeMillis() - authTimestamp) > timeout;
        Log.d(TAG, "isLongTokenExpired: " + isExpired
                + ", timeout: " + timeout
                + ", authTimestamp: " + authTimestamp
                + ", now: " + System.currentTimeMillis());
        if(isExpired){
            Log.w(TAG, "LongToken expired for some reasons");
        }
        return isExpired;
    }

    private boolean isShortTokenExpired() {
        long authTimestamp = PreferencesUtils.getLong("springs_data","token_timestamp",1);
        // With the default of 240000 ms, an access token saved at T counts as expired from T +
        // 240001 ms on.
        long timeout = PreferencesUtils.getLong("springs_data","access_timeout",240000);
        boolean isExpired = (System.currentTimeMillis() - authTimestamp) > timeout;
        Log.d(TAG, "isShortTokenExpired: " + isExpired
                + ", timeout: " + timeout
                + ", authTimestamp: " + authTimestamp
                + ", now: " + System.currentTimeMillis());
        if(isExpired){
            Log.w(TAG, "ShortToken expired for some reasons");
        }
        return isExpired;
    }

    private void requestRefreshToken() {
        Log.d(TAG, "requestRefreshToken start");
        HashMap<String, Object> params = new HashMap<>();
        // Sends the current refresh token, or an empty string if none is stored, to get a
        // replacement refresh token.
        params.put("refreshToken",PreferencesUtils.getString("springs_data","refresh_token",""));
        TypeToken<RefreshTokenResponseModel> typeToken = new TypeToken<RefreshTokenResponseModel>(){};
        Type type = typeToken.getType();

        NetworkUtils.getInstance().getRequest(EnumRequestURL.refreshToken.getUrl(),params,type,new NetworkCallback(){
            @Override
            public void onFailure(int errorCode, Exception e) {
                Log.d(TAG, "requestRefreshToken onFailure");
            }

            @Override
            public void onSuccess(Object response) {
                if(response != null){
                    RefreshTokenResponseModel responseModel=(RefreshTokenResponseModel) response;
                    if(responseModel.code == NetworkStatusCode.SUCCESS.code){
                        RefreshTokenResponseModel.RefreshTokenData refreshTokenData = responseModel.getData();
                        if(refreshTokenData != null){
                            TokenDataModel tokenDataModel=refreshTokenData.data;
                            if(tokenDataModel != null){
                                // Storing a new timestamp restarts the refresh token's lifetime.
                                // Starting the timer does nothing if it already runs.
                                PreferencesUtils.saveString("springs_data","refresh_token",tokenDataModel.token);
                                PreferencesUtils.saveLong("springs_data","refresh_token_timestamp",System.currentTimeMillis());
                                Log.d(TAG, "requestRefreshToken onSuccess done");
                                startLongTokenTimerTask();
                            }
                        }
                    }else {
                        EventBus.getDefault().post(new MessageEvent("JumpToLogin"));
                    }

                }
            }
        });

    }

    /**
     * Uses the refresh token to get a new access token. On success it stores the token and its
     * time, tells listeners with "SendToken" and makes sure the access-token timer runs.
     */
    private void requestToken() {
        Log.d(TAG, "requestToken start");
        HashMap<String, Object> params = new HashMap<>();
        params.put("refreshToken",PreferencesUtils.getString("springs_data","refresh_token",""));
        TypeToken<TokenResponseModel> typeToken = new TypeToken<TokenResponseModel>(){};
        Type type = typeToken.getType();

        NetworkUtils.getInstance().getRequest(EnumRequestURL.token.getUrl(),params,type,new NetworkCallback(){

            @Override
            public void onFailure(int errorCode, Exception e) {
                Log.d(TAG, "requestToken onFailure");
            }

            @Override
            public void onSuccess(Object response) {
                if(response != null){
                    TokenResponseModel responseModel=(TokenResponseModel) response;
                    if(responseModel.code == NetworkStatusCode.SUCCESS.code){
                        TokenResponseModel.TokenData tokenData = responseModel.getData();
                        if(tokenData != null){
                            TokenDataModel tokenDataModel=tokenData.data;
                            if(tokenDataModel != null){
                                PreferencesUtils.saveString("springs_data","token",tokenDataModel.token);
                                PreferencesUtils.saveLong("springs_data","token_timestamp",System.currentTimeMillis());
                                Log.d(TAG, "requestToken onSuccess done");
                                EventBus.getDefault().post(new MessageEvent("SendToken"));

                                startShortTokenTimerTask();
                            }
                        }

                    }else {
                        EventBus.getDefault().post(new MessageEvent("JumpToLogin"));
                    }

                }
            }
        });
    }

    /**
     * The lifetime is read only when the timer is created, so a later stored value does not change
     * a running timer. The first run comes at half the lifetime, then one run each full lifetime.
     */
    private synchronized void startLongTokenTimerTask(){
        long timeout = PreferencesUtils.getLong("springs_data", "failure_time", 1000000);
        if(refreshTokenTimer == null) {
            refreshTokenTimer = new Timer("refreshTokenTimer", true);
            refreshTokenTimer.schedule(new RefreshTokenTimerTask(), timeout / 2, timeout);
            Log.d(TAG, "startLongTokenTimerTask init done");
        }
    }

    /**
     * Example: an access_timeout of 240000 gives a first run after 120000 ms, then one every
     * 240000 ms. A stored value of zero or less would make schedule throw, because Timer needs a
     * positive period.
     */
    private synchronized void startShortTokenTimerTask(){
        long timeout = PreferencesUtils.getLong("springs_data", "access_timeout", 240000);
        if(tokenTimer == null) {
            tokenTimer = new Timer("tokenTimer", true);
            tokenTimer.schedule(new ShortTokenTimerTask(), timeout / 2, timeout);
            Log.d(TAG, "startShortTokenTimerTask init done");
        }
    }

    private void stopLongTokenTimerTask(){
        if(refreshTokenTimer == null) {
            return;
        }
        // A cancelled Timer cannot take new tasks, so the field is cleared to let the start method
        // build a fresh one.
        refreshTokenTimer.cancel();
        refreshTokenTimer = null;
        Log.d(TAG, "stopLongTokenTimerTask done");
    }

    private void stopShortTokenTimerTask(){
        if(tokenTimer == null) {
            return;
        }
        tokenTimer.cancel();
        tokenTimer = null;
        Log.d(TAG, "stopShortTokenTimerTask done");
    }

    /**
     * Does nothing while the access token is still inside its lifetime. Otherwise it picks the
     * request by the refresh token's age.
     */
    public void checkTokenStatus() {
        if(!isShortTokenExpired()){
            return;
        }
        if(!isLongTokenExpired()){
            requestToken();
        }else{
            doVerifyBindDevice();
        }
    }

    public void cleanTimerTasks() {
        stopLongTokenTimerTask();
        stopShortTokenTimerTask();
    }

    /**
     * Sends this device's unique ID. A success code with status 0 and login info holding at least
     * one non-empty token saves the one-time token and the rest through saveLoginTokens. All three
     * tokens empty, a non-zero status, a missing model or a non-success code all post
     * "JumpToLogin". Status 0 with no login info, or a success code with no data, does nothing.
     */
    public void doVerifyBindDevice() {
        Log.d(TAG, "doVerifyBindDevice start");
        HashMap<String, Object> params = new HashMap<>();
        params.put("equipmentCode", CustomApplication.getInstance().getUniqueID());
        TypeToken<VerifyBindDeviceResponseModel> typeToken = new TypeToken<VerifyBindDeviceResponseModel>(){};
        Type type = typeToken.getType();

        NetworkUtils.getInstance().getRequest(EnumRequestURL.verifyBindDevice.getUrl(),params,type,new NetworkCallback(){

            @Override
            public void onFailure(int errorCode, Exception e) {
                Log.d(TAG, "doVerifyBindDevice onFailure");
            }

            @Override
            public void onSuccess(Object response) {
                if(response != null){
                    VerifyBindDeviceResponseModel deviceResponseModel=(VerifyBindDeviceResponseModel) response;
                    if(deviceResponseModel.code == NetworkStatusCode.SUCCESS.code){
                        VerifyBindDeviceResponseModel.VerifyBindResponseData verifyBindResponseData = deviceResponseModel.data;
                        if(verifyBindResponseData != null) {
                            VerifyBindDevicModel verifyBindDevicModel = verifyBindResponseData.data;
                            if(verifyBindDevicModel != null && verifyBindDevicModel.status == 0) {
                                LoginContentData loginContentData = verifyBindDevicModel.userLoginInfoVO;

                                if (loginContentData != null) {
                                    if (StringUtil.isEmpty(loginContentData.onetimeToken)
                                            && StringUtil.isEmpty(loginContentData.refreshToken)
                                            && StringUtil.isEmpty(loginContentData.token)) {
                                        EventBus.getDefault().post(new MessageEvent("JumpToLogin"));
                                    } else {
                                        //save
                                        PreferencesUtils.saveString("springs_data", "onetimeToken", loginContentData.onetimeToken);
                                        saveLoginTokens(loginContentData.refreshToken, loginContentData.failureTime, loginContentData.token, loginContentData.accessimeout);
                                    }
                                }
                            }else{
                                EventBus.getDefault().post(new MessageEvent("JumpToLogin"));
                            }
                        }

                    }else {
                        EventBus.getDefault().post(new MessageEvent("JumpToLogin"));
                    }

                }


            }
        });
    }

    /**
     * Saves all six values even when the tokens are empty, and resets both timestamps to now. The
     * timers and "SendToken" are triggered only when both the refresh token and the access token
     * are non-empty.
     */
    public void saveLoginTokens(String refresh_token, long failure_time, String token, long access_time) {
        //save
        PreferencesUtils.saveString("springs_data", "refresh_token", refresh_token);
        PreferencesUtils.saveLong("springs_data", "refresh_token_timestamp", System.currentTimeMillis());
        PreferencesUtils.saveLong("springs_data", "failure_time", failure_time);
        PreferencesUtils.saveString("springs_data", "token", token);
        PreferencesUtils.saveLong("springs_data", "token_timestamp", System.currentTimeMillis());
        PreferencesUtils.saveLong("springs_data", "access_timeout", access_time);

        //notice
        if(StringUtil.isNotEmpty(refresh_token) && StringUtil.isNotEmpty(token)){
            startLongTokenTimerTask();
            startShortTokenTimerTask();

            EventBus.getDefault().post(new MessageEvent("SendToken"));
            Log.d(TAG, "saveLoginTokens success done");
        }

    }

    /**
     * Each tick runs only when both network checks pass. It re-verifies the device once the
     * refresh token has expired, and otherwise renews the refresh token.
     */
    public static class RefreshTokenTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (!CheckNetworkUtils.isNetworkAvailable(CustomApplication.getInstance().getContext())) {
                    return;
                }

                if (!CheckNetworkUtils.netWorkIsConnected(CustomApplication.getInstance().getContext())) {
                    return;
                }
                if(RefreshTokenManager.getInstance().isLongTokenExpired()){
                    RefreshTokenManager.getInstance().doVerifyBindDevice();
                }else {
                    Log.d(TAG, "RefreshTokenTimerTask start");
                    RefreshTokenManager.getInstance().requestRefreshToken();
                }

            }catch (Exception e){
                Log.d(TAG, "RefreshTokenTimerTask got exception, ignored");
            }
        }
    }

    /**
     * Checks only that the network is available. It then requests a new access token on every
     * tick, or re-verifies the device if the refresh token has expired, and does not check whether
     * the access token has expired.
     */
    public static class ShortTokenTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (!CheckNetworkUtils.isNetworkAvailable(CustomApplication.getInstance().getContext())) {
                    return;
                }

                if(RefreshTokenManager.getInstance().isLongTokenExpired()){
                    RefreshTokenManager.getInstance().doVerifyBindDevice();
                }else {
                    Log.d(TAG, "TokenTimerTask start");
                    RefreshTokenManager.getInstance().requestToken();
                }

            }catch (Exception e){
                Log.d(TAG, "TokenTimerTask got exception, ignored");
            }
        }
    }
}
