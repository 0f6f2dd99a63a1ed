/*
 * Turns a map into a query string with its entries ordered by key and joined by &.
 */
package com.mj.sdk.playsdk.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class QueryStringBuilder {

    // 构造按键排序后的查询字符串
    public static String buildQueryString(Map map) {
        String queryString = "";

        ArrayList<Map.Entry<String, String>> mappingList = new ArrayList<Map.Entry<String, String>>(map.entrySet());

        // Keys are compared with String.compareTo, so order is by UTF-16 code units and uppercase
        // keys sort before lowercase ones.
        Collections.sort(mappingList, new Comparator() {
            @Override
            public int compare(Object arg0, Object arg1) {
                return compareEntries((Map.Entry<String, String>) arg0,
                        (Map.Entry<String, String>) arg1);
            }

            public int compareEntries(Map.Entry<String, String> e1, Map.Entry<String, String> e2) {
                return e1.getKey().toString().compareTo(e2.getKey());
            }
        });

        // Each entry contributes its toString, which for HashMap entries is key=value; nothing is
        // encoded. Example: {b=2, a=1} gives a=1&b=2, and an empty map gives an empty string.
        int size = mappingList.size();
        for (int i = 0; i < size; i++) {
            Map.Entry<String, String> e1 = mappingList.get(i);
            if (i == size - 1) {
                queryString += "" + e1.toString();
            } else {
                queryString += "" + e1.toString() + "&";
            }
        }
        return queryString.trim();
    }

}
