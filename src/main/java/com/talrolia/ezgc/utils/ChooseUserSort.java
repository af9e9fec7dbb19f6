/*
 * Sorts UserInfo items by the first pinyin spelling of their names, obtained on each comparison
 * from PinyinUtil with the stored context. Empty spellings come first, and non-empty ones are
 * ordered by String.compareTo after a first-character check; a null item makes the pair compare as
 * equal.
 */
package com.talrolia.ezgc.utils;

import android.content.Context;

import com.talrolia.ezgc.model.UserInfo;

import java.util.Comparator;

public class ChooseUserSort implements Comparator<UserInfo> {
    private Context mContext;

    public ChooseUserSort(Context context) {
        mContext = context;
    }

    @Override
    public int compare(UserInfo object1, UserInfo object2) {
        int i = 0;
        if (object1 != null && object2 != null) {
            // Index 0 of getPinyins is used, so the result must hold at least one spelling.
            String quanPin1 = PinyinUtil.getInstance(mContext).getPinyins(object1.getName())[0];
            String quanPin2 = PinyinUtil.getInstance(mContext).getPinyins(object2.getName())[0];
            i = compareString(quanPin1, quanPin2);
        }
        return i;
    }

    private int compareString(String quanPin1, String quanPin2) {
        // Starts at -1 so the empty-versus-non-empty case needs no branch of its own.
        int i = -1;
        // Empty against non-empty gives -1, and non-empty against empty gives 1.
        if (StringUtil.isEmpty(quanPin1)) {
            if (StringUtil.isEmpty(quanPin2)) {
                // 两者都为空时
                i = 0;
            }
        } else {
            if (StringUtil.isEmpty(quanPin2)) {
                i = 1;
            } else {
                char p1 = quanPin1.charAt(0);
                char p2 = quanPin2.charAt(0);
                if (p1 < p2) {
                    i = -1;
                } else if (p1 > p2) {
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
                        // For example, "li" against "liu" gives a negative value, since the
                        // shorter prefix sorts first.
                        i = quanPin1.compareTo(quanPin2);
                        if (i == 0)
                            i = 0;
                    }
                }
            }
        }
        return i;
    }
}
