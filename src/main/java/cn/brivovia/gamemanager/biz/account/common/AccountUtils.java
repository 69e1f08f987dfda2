/*
 * Static account helpers: a phone-number format check, plus two getters that return session ids
 * from SdkPreference and BusinessUtil.
 */
package cn.brivovia.gamemanager.biz.account.common;

import cn.brivovia.gamemanager.app.BrivoViaClientApplication;
import cn.brivovia.gamemanager.biz.account.config.SdkPreference;
import cn.brivovia.gamemanager.biz.account.util.StringUtils;
import cn.brivovia.gamemanager.biz.util.BusinessUtil;

import java.util.regex.Pattern;

public class AccountUtils {

    public static boolean isValidPhone(String phoneStr) {
        if (StringUtils.isEmpty(phoneStr)) {
            return false;
        } else {
            // Requires exactly 11 digits: 1, then 3, 4, 5 or 8 with a limited set of third digits,
            // then any 8 digits; 13812345678 passes, 15412345678 fails at the third digit.
            String regex = "^1(3[0-9]|4[57]|5[0-35-9]|8[02-35-9])\\d{8}$";
            Pattern p = Pattern.compile(regex);
            return p.matcher(phoneStr).find();
        }
    }

    public static String getAccountInfo() {
        return SdkPreference.getSessionId();
    }

    public static String getDeviceId() {
        return BusinessUtil.getSessionId(BrivoViaClientApplication.instance());
    }

}
