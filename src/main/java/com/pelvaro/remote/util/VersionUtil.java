package com.pelvaro.remote.util;

import java.util.Scanner;

public class VersionUtil {

    /**
     * @param str1 a string starting with integer followed by zero or more: ".integer"
     * @param str2 as str1
     * @return <ul>
     *      <li>1 if str1 is less than str2</li>
     *      <li>0 if str1 is equal to str2</li>
     *      <li>-1 if str1 is greater than str2</li>
     *     </ul>
     */
    public static int compare(String str1, String str2) {
        if(str1.equals(str2)) { return 0; }

        Scanner s1 = new Scanner(str1);
        s1.useDelimiter("\\.");

        Scanner s2 = new Scanner(str2);
        s2.useDelimiter("\\.");

        // Stops at the first part that is not an integer in either string.
        while ((s1.hasNextInt() && s2.hasNextInt())) {
            int v1 = s1.nextInt();
            int v2 = s2.nextInt();
            if (v1 < v2) {
                s1.close();
                s2.close();
                return 1;
            } else if (v1 > v2) {
                s1.close();
                s2.close();
                return -1;
            }
        }

        int result = 0;

        // When all compared parts are equal, an extra part in str1 gives -1: "1.2.1" vs "1.2". An
        // extra part in str2 gives 1: "1.2" vs "1.2.1". Extra zero parts change nothing.
        while (result == 0 && s1.hasNextInt()) {
            if (s1.nextInt() != 0) { result = -1; }
        }
        while (result == 0 && s2.hasNextInt()) {
            if (s2.nextInt() != 0) { result = 1; }
        }

        s1.close();
        s2.close();
        return result;
    }

}
