/*
 * Orders conversations by getLastMillisecond, larger values first; neither conversation may be
 * null.
 */
package com.talrolia.ezgc.utils;

import com.talrolia.ezgc.model.Conversation;

import java.util.Comparator;

/**
 * 根据最后消息时间从新到旧排序
 */
public class ConversationSort implements Comparator<Conversation> {
    /**
     * Compares with < and > instead of subtracting the longs, so the int result cannot overflow.
     */
    public int compare(Conversation object1, Conversation object2) {
        long s1 = object1.getLastMillisecond();
        long s2 = object2.getLastMillisecond();
        if (s1 > s2) {
            return -1;
        } else if (s1 < s2) {
            return 1;
        } else {
            return 0;
        }
    }

}
