/*
 * Checks login account strings against fixed digit patterns; both methods return false for null.
 */
package com.norvarex.youyuan.helper;

/**
 * 登录账号格式校验
 */
public class FormatUtil {

    /**
     * 手机号码：11位数字，以1开头
     */
    public static boolean isMobileNum(String num) {
        // matches tests the whole string, so a 1 followed by ten digits passes, while a twelfth
        // digit or any space fails.
        return num != null && num.matches("1\\d{10}");
    }

    /**
     * 主账号（熟识圈）：7位数字，与AppDataHelper.getCirlceByAccount的7位规则一致
     */
    public static boolean isMainAccountLength(String account) {
        return account != null && account.matches("\\d{7}");
    }
}
