/*
 * Base for every request body: building any subclass builds a HeaderParams snapshot from the
 * springs_data preferences, so the headers hold what was stored when the request was created, not
 * when it is sent.
 */
package com.dallalix.springs.model.network;

import com.dallalix.springs.utils.PreferencesUtils;
import com.dallalix.springs.utils.StringUtil;

import java.io.Serializable;

public abstract class BaseRequest implements Serializable {

    private HeaderParams headerParams;

    /**
     * Inner class, so each header set belongs to the request that created it.
     */
    public class HeaderParams {
        public String language;//当前语言，优先使用切换后的语言
        public String onetimeToken;
        public String token;//登录成功后返回的token
        public String systemSide;//来源系统，固定传app
        public String userCurrentIdType;//用户当前身份类型
        public String side;

        public HeaderParams() {
            String switchLanguage = PreferencesUtils.getString("springs_data", "switch_language_type", "");
            String initLanguage = PreferencesUtils.getString("springs_data", "language_type", "");
            // A switched language wins over the initial one; if neither is stored, language is the
            // empty string.
            if (StringUtil.isNotEmpty(switchLanguage)) {
                language = switchLanguage;
            } else {
                language = initLanguage;
            }
            onetimeToken = PreferencesUtils.getString("springs_data", "onetimeToken", "");
            token = PreferencesUtils.getString("springs_data", "token", "");
            systemSide = "app";
            userCurrentIdType = "";
            side = "android";
            // -1 means no identity is stored, so userCurrentIdType stays empty; a stored 2 becomes
            // the string "2".
            int currentIdentityType = PreferencesUtils.getInt("springs_data", "current_identity_type", -1);
            if (currentIdentityType != -1) {
                userCurrentIdType = userCurrentIdType + currentIdentityType;
            }
        }
    }

    public BaseRequest() {
        headerParams = new HeaderParams();
    }


    public HeaderParams getHeaderParams() {
        return headerParams;
    }

    @Override
    public String toString() {
        // HeaderParams does not override toString, so this prints its default object form rather
        // than the header values.
        return "BaseRequest{" +
                "headerParams=" + headerParams +
                '}';
    }
}
