/*
 * Process-wide application object that owns the logged-in session. At startup it sets up routing
 * and crash reporting and subscribes to EventBus. It keeps the user, identity map, menus and
 * column list in memory, and persists the user, identity type, device ID and security switches in
 * the springs_data preferences. Other code reaches it through the static getInstance. A
 * JumpToLogin event ends the session: it stops token refresh timers, clears memory and stored
 * tokens, and restarts the task at the login screen. It also tracks open activities so exitApp can
 * finish them together.
 */
package com.dallalix.springs.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallalix.springs.common.manage.CrashReportManager;
import com.dallalix.springs.common.manage.RefreshTokenManager;
import com.dallalix.springs.model.CMSColumnListItemModel;
import com.dallalix.springs.model.DynamicMenuItemModel;
import com.dallalix.springs.model.IdentityTypeMap;
import com.dallalix.springs.model.MessageEvent;
import com.dallalix.springs.model.User;
import com.dallalix.springs.ui.activity.LoginActivity;
import com.dallalix.springs.utils.PreferencesUtils;
import com.dallalix.springs.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomApplication extends Application {
    /**
     * Assigned in onCreate and null until then, so getInstance must not be called before the
     * application is created.
     */
    private static CustomApplication instance;

    private User user;
    private IdentityTypeMap identityTypeMap;
    /**
     * The menus and the CMS column list live only in memory and, unlike the user, are not
     * persisted, so they are null after a process restart until saved again.
     */
    private List<DynamicMenuItemModel> dynamicMenuTop;
    private List<DynamicMenuItemModel> dynamicMenuBottom;
    private List<CMSColumnListItemModel> cmsColumnList;
    private boolean isShowUpdateVersion;
    /**
     * Filled by addActivity and removeActivity; duplicates are kept, and remove drops only the
     * first match.
     */
    private List<Activity> activityList = new ArrayList<>();

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ARouter.init(this);
        CrashReportManager.getInstance().init(this);
        // Registration lets onMessageEvent receive session-end events for the life of the process;
        // onTerminate, where it is undone, is not called on production devices.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onTerminate() {
        EventBus.getDefault().unregister(this);
        super.onTerminate();
    }

    /**
     * 登录失效或退出登录：清除会话，跳转登录界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (!"JumpToLogin".equals(event.getMessage())) {
            return;
        }
        // Refresh tasks are cancelled first, so none is left running for a session that is being
        // torn down.
        RefreshTokenManager.getInstance().cleanTimerTasks();
        clearData();
        // clearData does not touch tokens, so the token, refresh token and one-time token are
        // removed here separately.
        PreferencesUtils.clearPreference("springs_data", "token");
        PreferencesUtils.clearPreference("springs_data", "refresh_token");
        PreferencesUtils.clearPreference("springs_data", "onetimeToken");
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is required to start an activity from the application context, and CLEAR_TASK
        // drops every existing screen so that login becomes the only one in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * 设备唯一标识，首次生成后保存
     */
    public String getUniqueID() {
        // Example: the first call finds nothing, then generates a random UUID and stores it; later
        // calls return that same value. Neither clearData nor the JumpToLogin handling removes it.
        String uniqueID = PreferencesUtils.getString("springs_data", "unique_id", "");
        if (StringUtil.isEmpty(uniqueID)) {
            uniqueID = UUID.randomUUID().toString();
            PreferencesUtils.saveString("springs_data", "unique_id", uniqueID);
        }
        return uniqueID;
    }

    public void saveUser(User user) {
        this.user = user;
        PreferencesUtils.saveByJson("springs_data", "user_info", user);
    }

    // 不能命名为getUser()：与ContextWrapper的隐藏方法getUser()（返回UserHandle）冲突
    public User getLoginUser() {
        // A null field, as in a fresh process or after clearData, is refilled from the stored
        // JSON, so the result is still null only when no user is stored.
        if (user == null) {
            user = (User) PreferencesUtils.getByJson("springs_data", "user_info", User.class);
        }
        return user;
    }

    public void saveIdentityTypeMap(IdentityTypeMap identityTypeMap) {
        this.identityTypeMap = identityTypeMap;
        // Passing null clears the in-memory map but leaves the stored identity type; only
        // clearData removes it. The stored int is what the web view base sends as
        // currentLoginIdType.
        if (identityTypeMap != null) {
            PreferencesUtils.saveInt("springs_data", "current_identity_type", identityTypeMap.currentIdType);
        }
    }

    public IdentityTypeMap getIdentityTypeMap() {
        return identityTypeMap;
    }

    public void saveDynamicMenuTop(List<DynamicMenuItemModel> list) {
        dynamicMenuTop = list;
    }

    public List<DynamicMenuItemModel> getDynamicMenuTop() {
        return dynamicMenuTop;
    }

    public void saveDynamicMenuBottom(List<DynamicMenuItemModel> list) {
        dynamicMenuBottom = list;
    }

    public List<DynamicMenuItemModel> getDynamicMenuBottom() {
        return dynamicMenuBottom;
    }

    public void saveCMSColumnList(List<CMSColumnListItemModel> list) {
        cmsColumnList = list;
    }

    public List<CMSColumnListItemModel> getCMSColumnList() {
        return cmsColumnList;
    }

    // 手势登录开关
    public void saveGestureLoginSwitch(boolean isOpen) {
        // The security switches live only in preferences and default to false; clearData leaves
        // them, so they survive logout.
        PreferencesUtils.saveBoolean("springs_data", "gesture_login_switch", isOpen);
    }

    public boolean getGestureLoginSwitch() {
        return PreferencesUtils.getBoolean("springs_data", "gesture_login_switch", false);
    }

    // 是否已设置手势密码
    public void saveGesturePassword(boolean isSet) {
        PreferencesUtils.saveBoolean("springs_data", "gesture_password", isSet);
    }

    public boolean getGesturePassword() {
        return PreferencesUtils.getBoolean("springs_data", "gesture_password", false);
    }

    // 指纹开关
    public void saveFingerprintSwitch(boolean isOpen) {
        PreferencesUtils.saveBoolean("springs_data", "fingerprint_switch", isOpen);
    }

    public boolean getFingerprintSwitch() {
        return PreferencesUtils.getBoolean("springs_data", "fingerprint_switch", false);
    }

    // 面容ID开关
    public void saveFaceIDSwitch(boolean isOpen) {
        PreferencesUtils.saveBoolean("springs_data", "face_id_switch", isOpen);
    }

    public boolean getFaceIDSwitch() {
        return PreferencesUtils.getBoolean("springs_data", "face_id_switch", false);
    }

    public boolean isShowUpdateVersion() {
        return isShowUpdateVersion;
    }

    public void setShowUpdateVersion(boolean showUpdateVersion) {
        isShowUpdateVersion = showUpdateVersion;
    }

    /**
     * 清除会话数据
     */
    public void clearData() {
        // Resets every in-memory session field plus the stored user and identity type; tokens,
        // device ID, security switches and the activity list are left as they are.
        user = null;
        identityTypeMap = null;
        dynamicMenuTop = null;
        dynamicMenuBottom = null;
        cmsColumnList = null;
        PreferencesUtils.clearPreference("springs_data", "user_info");
        PreferencesUtils.clearPreference("springs_data", "current_identity_type");
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有界面
     */
    public void exitApp() {
        // Iterates over a copy, so changes to activityList while finishing, such as a
        // removeActivity call, cannot break the loop; the list itself is not emptied here.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
    }
}
