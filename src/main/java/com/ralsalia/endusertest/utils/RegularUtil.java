/*
 * Validates email and password input. Only checkPassword tells the user, by toast, why a value is
 * rejected.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralsalia.endusertest.R;

import java.util.regex.Pattern;

public class RegularUtil {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static final int PASSWORD_MIN_LENGTH = 6;
    public static final int PASSWORD_MAX_LENGTH = 20;

    public static boolean emailFormat(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * A password is 6 to 20 characters. When it is not valid the user is told why with a toast.
     */
    public static boolean checkPassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, R.string.password_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Counts UTF-16 chars: 5 fails, 6 to 20 pass and 21 fails. The kinds of characters are not
        // checked.
        if (password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH) {
            Toast.makeText(context, context.getString(R.string.password_length_error,
                    PASSWORD_MIN_LENGTH, PASSWORD_MAX_LENGTH), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
