// Stands in for the kesar library's UUIDUtils: a random unique name.
package com.kesar.library.utils;

import java.util.UUID;

public class UUIDUtils {

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
