/*
 * Lazily created singleton that stores the chosen language code and applies its locale. "zh_CN"
 * maps to Simplified Chinese and "en_US" to US English. Any other value, including an empty one,
 * falls back to the first system locale. The locale is written to both the given context's
 * resources and the application's resources.
 */
package com.dallalix.springs.common.manage;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.dallalix.springs.utils.PreferencesUtils;
import com.dallalix.springs.utils.StringUtil;

import java.util.Locale;

/**
 * 多语言管理：zh_CN 简体中文，en_US 英文，其他跟随系统
 */
public class NationalLanguageManager {
    private static NationalLanguageManager mInstance = null;

    private NationalLanguageManager() {

    }

    public static NationalLanguageManager getInstance() {
        if (mInstance == null) {
            synchronized (NationalLanguageManager.class) {
                // Second check inside the lock keeps two threads that both passed the first check
                // from each creating an instance.
                if (mInstance == null) {
                    mInstance = new NationalLanguageManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 系统语言，如 zh、en
     */
    public String getSystemLanguage() {
        return getSystemLocale().getLanguage();
    }

    /**
     * 保存选择的语言并应用到资源
     */
    public void saveSelectLanguage(Context context, String languageType) {
        // An empty value is not saved, so the stored choice survives. BaseActivity passes "" when
        // nothing is stored, which leads to the system locale.
        if (StringUtil.isNotEmpty(languageType)) {
            PreferencesUtils.saveString("springs_data", "language_type", languageType);
        }
        Locale locale;
        if ("zh_CN".equals(languageType)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("en_US".equals(languageType)) {
            locale = Locale.US;
        } else {
            locale = getSystemLocale();
        }
        // Both resource sets are updated because strings read through the application context
        // would otherwise stay in the old language.
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = resources.getConfiguration();
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    private Locale getSystemLocale() {
        // First entry of the device's locale list; getLocales needs API 24 or later.
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }
}
