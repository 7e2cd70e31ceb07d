/*
 * Validates user-entered account fields: the public isMatch maps a field constant to a check,
 * mostly a whole-string regular expression applied by the private isMatch, while birthday and
 * description are checked by hand. Null or empty input fails every regular expression check, and
 * an unknown type returns false. Birthday input that is not a base-10 long throws
 * NumberFormatException instead of returning false.
 */
package cn.melberix.android.account.util;

import java.util.regex.Pattern;

/**
 * 基于正则信息的封装操作
 */
public class RegexUtil {

    /**
     * 6 to 20 characters from letters, digits and the listed symbols; a space fails.
     */
    private static final String PASSWORD_REGEX = "^[a-zA-Z0-9\\_\\-@#?!~$^&\\*\\(\\)/%<>,\\.;:\"+=|\\\\{}\\[\\]]{6,20}$";
    /**
     * Eleven digits starting with 1 and a second digit from 3 to 9: 13812345678 matches,
     * 12812345678 does not.
     */
    private static final String PHONE_REGEX = "^1[3456789]\\d{9}$";
    private static final String CAPTCHA_REGEX = "^\\d{6}$";
    /**
     * A letter followed by 5 to 29 word characters, so 6 to 30 in all.
     */
    private static final String USERNAME_REGEX = "^[a-zA-Z]{1}\\w{5,29}$";
    /**
     * 1 to 20 characters from the CJK ideograph range, underscore, letters and digits.
     */
    private static final String NICKNAME_REGEX = "^[\\u4e00-\\u9fa5_a-zA-Z0-9]{1,20}$";
    /**
     * Either 2 to 15 Chinese characters, or 4 to 30 Latin letters with single spaces allowed
     * between them: "Li Lei" matches, "Bob" does not.
     */
    private static final String FULLNAME_REGEX = "^([\\u4e00-\\u9fa5]{2,15}|[a-zA-Z](\\s?[a-zA-Z]){3,29})$";
    private static final String SEX_REGEX = "[0,1]";
    private static final String QQ_REGEX = "^\\d{5,20}$";
    private static final String EMAIL_REGEX = "^([A-Za-z0-9_\\-\\.])+\\@([A-Za-z0-9_\\-\\.])+\\.([A-Za-z]{2,4})$";
    public static final int PASSWORD = 0;
    public static final int PHONE_NUMBER = 1;
    public static final int CAPTCHA = 2;
    public static final int USERNAME = 3;
    public static final int NICKNAME = 4;
    public static final int FULLNAME = 5;
    public static final int SEX = 6;
    public static final int BIRTHDAY = 7;
    public static final int EMAIL = 8;
    public static final int DESCRIPTION = 9;
    public static final int QQ = 10;

    /**
     * 判断正则
     *
     * @param type  需要输入正则标识
     * @param input 输入的字符串
     * @return 是否正则正则
     */
    public static boolean isMatch(int type, String input) {
        boolean isMatch;
        switch (type) {
            case PASSWORD:
                isMatch = isMatch(PASSWORD_REGEX, input);
                break;
            case PHONE_NUMBER:
                isMatch = isMatch(PHONE_REGEX, input);
                break;
            case QQ:
                isMatch = isMatch(QQ_REGEX, input);
                break;
            case CAPTCHA:
                isMatch = isMatch(CAPTCHA_REGEX, input);
                break;
            case USERNAME:
                isMatch = isMatch(USERNAME_REGEX, input);
                break;
            case NICKNAME: {
                isMatch = isMatch(NICKNAME_REGEX, input);
                break;
            }
            case FULLNAME:
                isMatch = isMatch(FULLNAME_REGEX, input);
                break;
            case SEX:
                isMatch = isMatch(SEX_REGEX, input);
                break;
            case BIRTHDAY: {
                long time = Long.parseLong(input);
                // Seconds since the epoch, compared in seconds like TimeUtil: 1000 passes, while 0
                // or a future value fails.
                if (time > 0 && time < System.currentTimeMillis() / 1000) {
                    isMatch = true;
                } else {
                    isMatch = false;
                }
                break;
            }
            case EMAIL:
                isMatch = isMatch(EMAIL_REGEX, input);
                break;
            case DESCRIPTION: {
                String description = input;
                // Any characters, counted as String.length UTF-16 units, from 1 to 20.
                if (description.isEmpty() || description.length() > 20) {
                    isMatch = false;
                } else {
                    isMatch = true;
                }
                break;
            }
            default:
                isMatch = false;
                break;
        }
        return isMatch;
    }

    /**
     * 判断正则的字符
     *
     * @param regex 正则
     * @param input 输入字符串
     * @return 是否正则正则
     */
    private static boolean isMatch(String regex, CharSequence input) {
        // Pattern.matches compiles the pattern on each call and needs the whole input to match,
        // not just a part of it.
        return null != input && input.length() > 0 && Pattern.matches(regex, input);
    }
}
