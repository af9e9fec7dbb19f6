/*
 * Orders BaseInfo items by the first pinyin spelling of their names, which PinyinUtil produces
 * using the context kept at construction. The spellings are compared by first character and then
 * by String.compareTo, with empty spellings sorting before non-empty ones. If either item is null,
 * the pair compares as equal.
 */
package com.talrolia.ezgc.utils;

import android.content.Context;

import com.talrolia.ezgc.model.BaseInfo;

import java.util.Comparator;

public class ChooseFabricSort implements Comparator<BaseInfo> {
    private Context mContext;

    /**
     * The context is kept only to obtain the PinyinUtil instance on each comparison.
     */
    public ChooseFabricSort(Context context) {
        mContext = context;
    }

    @Override
    public int compare(BaseInfo object1, BaseInfo object2) {
        int i = 0;
        if (object1 != null && object2 != null) {
            // Only index 0 of getPinyins is read, so it must return a non-empty array.
            String quanPin1 = PinyinUtil.getInstance(mContext).getPinyins(object1.getName())[0];
            String quanPin2 = PinyinUtil.getInstance(mContext).getPinyins(object2.getName())[0];
            i = compareString(quanPin1, quanPin2);
        }
        return i;
    }

    private int compareString(String quanPin1, String quanPin2) {
        int i = -1;
        // An empty first value gives -1 against a non-empty second value. A non-empty first value
        // gives 1 against an empty second value, so the two directions mirror each other.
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
                        // compareTo decides by the first differing char, otherwise by length; for
                        // example, "zhang" sorts before "zhao" because 'n' < 'o'.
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
