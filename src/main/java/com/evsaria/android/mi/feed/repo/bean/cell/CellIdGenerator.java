/*
 * Builds string keys for cells, either fixed keys or typed keys that end in a shared sequence
 * number.
 */
package com.evsaria.android.mi.feed.repo.bean.cell;

public class CellIdGenerator {

    private static int sequence = 0;

    public static String getStaticKeyOne() {
        return "1";
    }

    /**
     * With sequence 0, createTypeThreeKey(5, "r") gives "3_5_r_0", and extractKeyPayload turns
     * that back into "r".
     */
    public static String createTypeThreeKey(long userId, String requestId) {
        return "3" + "_" + userId + "_" + requestId + "_" + sequence++;
    }

    /**
     * A key that does not match the pattern, such as "7_9_0" from createTypeSevenKey, is returned
     * unchanged.
     */
    public static String extractKeyPayload(String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        // Drops the leading "<type>_<id>_" and the trailing "_<sequence>" of a generated key
        String requestId = key.replaceAll("^\\d+_\\d+_(.+)_\\d+$", "$1");
        return requestId;
    }

    public static String createTypeSevenKey(long bannerId) {
        return "7" + "_" + bannerId + "_" + sequence++;
    }

    public static String getStaticKeyNine() {
        return "9";
    }

    public static String getStaticKeyTwenty() {
        return "20";
    }
}
