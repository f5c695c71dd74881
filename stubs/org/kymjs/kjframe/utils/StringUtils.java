// Stand-in for org.kymjs.kjframe.utils.StringUtils: string checks.
package org.kymjs.kjframe.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
