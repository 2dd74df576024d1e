/*
 * Adds the user's settings to HttpResult's envelope as a list of code and value pairs.
 * userSettings starts empty and setUserSettings replaces it as given.
 */
package com.dalvano.http.result;

import java.util.LinkedList;
import java.util.List;

/**
 * The user's notification settings, one entry per settingCode with settingValue 1 (on) or 0.
 */
public class HttpResultSettings extends HttpResult {
    private List<UserSetting> userSettings = new LinkedList<UserSetting>();

    public List<UserSetting> getUserSettings() {
        return userSettings;
    }

    public void setUserSettings(List<UserSetting> userSettings) {
        this.userSettings = userSettings;
    }

    /**
     * One setting: settingCode names it as text, settingValue holds its state.
     */
    public static class UserSetting {
        private String settingCode;
        /**
         * An int, so a value never set reads 0, the same as off.
         */
        private int settingValue;

        public String getSettingCode() {
            return settingCode;
        }

        public void setSettingCode(String settingCode) {
            this.settingCode = settingCode;
        }

        public int getSettingValue() {
            return settingValue;
        }

        public void setSettingValue(int settingValue) {
            this.settingValue = settingValue;
        }
    }
}
