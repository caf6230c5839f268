/*
 * Stand-in for the maker's signature (licence) check. The maker's certificate is not available here,
 * so this check always refuses: it throws, and nothing gets past it.
 */
package com.util;

import android.content.Context;

public class CheckSign {

    public static boolean checkSignature(Context context) {
        throw new SecurityException("Signature check refused: the maker's certificate is not available");
    }
}
