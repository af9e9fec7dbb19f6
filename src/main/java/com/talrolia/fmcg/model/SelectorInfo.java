package com.talrolia.fmcg.model;

import com.talrolia.fmcg.util.SplitStringParser;

/**
 * One choice of a selector list: the title shown and its values (0 name, 1 id, then any extra
 * values). The values travel between screens as one string built by SplitStringParser.
 */
public class SelectorInfo {

    private String title;
    private String[] values;
    private int recordSum;

    public SelectorInfo(String title, String[] values) {
        this.title = title;
        this.values = values;
    }

    public SelectorInfo(String title, String builtValues) {
        this(title, SplitStringParser.sliptForComma(builtValues));
    }

    public String toBuildString() {
        return SplitStringParser.replaceForComma(values);
    }

    public String getTitle() {
        return title;
    }

    public String[] getValues() {
        return values;
    }

    public int getRecordSum() {
        return recordSum;
    }

    public void setRecordSum(int recordSum) {
        this.recordSum = recordSum;
    }
}
