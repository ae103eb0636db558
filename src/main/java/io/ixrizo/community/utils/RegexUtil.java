package io.ixrizo.community.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks a mainland China resident ID card number (GB 11643-1999): 18 characters, a region code
 * not starting with 0, a real birth date not in the future, and the ISO 7064 MOD 11-2 check
 * character (digit or X).
 */
public class RegexUtil {

    private static final Pattern kIdPattern = Pattern.compile("^[1-9]\\d{5}(\\d{8})\\d{3}[\\dXx]$");
    private static final int[] kWeights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] kCheck = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isRealIDCard(String id) {
        if (id == null) {
            return false;
        }
        id = id.trim();
        if (!kIdPattern.matcher(id).matches()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Date birth = format.parse(id.substring(6, 14));
            if (birth.after(new Date()) || Integer.parseInt(id.substring(6, 10)) < 1900) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * kWeights[i];
        }
        return Character.toUpperCase(id.charAt(17)) == kCheck[sum % 11];
    }
}
