/*
 * Orders ClientInfo items by String.compareTo of getFirstInfo, with an empty value sorting before
 * any non-empty one; either item being null gives 0.
 */
package com.talrolia.ezgc.utils;

import com.talrolia.ezgc.model.ClientInfo;

import java.util.Comparator;

public class CompanySort implements Comparator<ClientInfo> {
    public int compare(ClientInfo object1, ClientInfo object2) {
        int i = 0;
        if (object1 != null && object2 != null) {
            // getFirstInfo must not return null, since its length is read directly.
            String quanPin1 = object1.getFirstInfo();
            String quanPin2 = object2.getFirstInfo();
            int len1 = quanPin1.length();
            int len2 = quanPin2.length();
            if (len1 == 0) {
                if (len2 == 0) {
                    return 0;
                }
                return -1;
            } else if (len2 == 0) {
                return 1;
            } else {
                i = quanPin1.compareTo(quanPin2);
            }
        }
        return i;
    }

}
