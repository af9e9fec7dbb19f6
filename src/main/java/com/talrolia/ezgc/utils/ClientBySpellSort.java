/*
 * Orders ClientInfo items by the first comma-separated part of their stored pinyin, then by name
 * when those parts are equal. Each key is checked for emptiness first, so items without a spelling
 * or a name come before ones that have it. A null item makes the pair compare as equal.
 */
package com.talrolia.ezgc.utils;

import com.talrolia.ezgc.model.ClientInfo;

import java.util.Comparator;

public class ClientBySpellSort implements Comparator<ClientInfo> {

	@Override
	public int compare(ClientInfo object1, ClientInfo object2) {
        int i = 0;
        if (object1 != null && object2 != null) {
            // getQuanPing must not return null, because split is called on it directly; only the
            // part before the first comma is compared, e.g. "zhang,chang" yields "zhang".
            String strSpell1 = object1.getQuanPing();
            String quanPin1 = strSpell1.split(",")[0];
            String strSpell2 = object2.getQuanPing();
            String quanPin2 = strSpell2.split(",")[0];
            // An empty key gives -1 against a non-empty one, and a non-empty key against an
            // empty one gives 1.
            if (StringUtil.isEmpty(quanPin1)) {
                if (StringUtil.isEmpty(quanPin2)) {
                    // 两者都为空时
                    i = 0;
                } else {
                    i = -1;
                }
            } else {
                if (StringUtil.isEmpty(quanPin2)) {
                    i = 1;
                } else {
                    char p1 = quanPin1.charAt(0);
                    char p2 = quanPin2.charAt(0);
                    if (p1 < p2) {
                        // quanPin1首字母小于quanPin2首字母，quanPin1应该在前面
                        i = -1;
                    } else if (p1 > p2) {
                        // quanPin1首字母大于quanPin2首字母，quanPin1应该在后面
                        i = 1;
                    } else {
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
                            // Spellings reach this point only when their first characters already
                            // match, so compareTo settles the order within one initial letter.
                            i = quanPin1.compareTo(quanPin2);
                            if (i == 0) {
                                // Equal spellings fall back to the client names; e.g. two clients
                                // both spelled "li" are ordered by String.compareTo on their
                                // names, with an empty name first.
                                String name1 = object1.getName();
                                String name2 = object2.getName();
                                if (StringUtil.isEmpty(name1)) {
                                    if (StringUtil.isEmpty(name2)) {
                                        // 两者都为空时
                                        i = 0;
                                    } else {
                                        i = -1;
                                    }
                                } else {
                                    if (StringUtil.isEmpty(name2)) {
                                        i = 1;
                                    } else {
                                        i = name1.compareTo(name2);
                                        if (i == 0)
                                            i = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
		return i;
	}
}
