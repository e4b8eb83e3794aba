/*
 * Rewrites numbers to a 963 prefix: 0912345678 and 9630912345678 both become 963912345678, other
 * numbers return unchanged; checkPhone accepts 09-prefixed numbers of at least ten characters.
 */
package com.zalteno.silverstar.helpers;

public class PhoneHelper {
    public static String editphone(String number) {

        if (number.startsWith("963")) {
            if (number.startsWith("9630")) {
                return "963" + number.substring(4);
            }
        } else if (number.startsWith("0")) {
            return "963" + number.substring(1);
        }

        return number;

    }

    public static boolean checkPhone(String number) {
        if (number.length() >= 10 && number.startsWith("09")) {

            return true;
        } else {
            return false;
        }
    }
}
