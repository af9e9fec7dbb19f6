/*
 * Rewrites characters that would break XML text, replacing each with the code name of its
 * SpecificSymbolEnum constant, while leaving well-formed tags as they are. replaceSpecSymbol scans
 * the string once and tracks the '<' of the tag being read; special characters seen inside that
 * tag wait in a pending list until the tag's fate is known. Opening tags are stacked as XNode
 * objects and popped by a matching closing tag, and any tag left unmatched is turned back into
 * replacement points through getRPoints. A TreeSet then sorts the collected RPoint positions, and
 * the output is assembled from the text between them.
 */
package com.talrolia.ezgc.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

public class XmlSpecificSymbolParser {
    /**
     * Each constant pairs the text written in place of a symbol (code, equal here to the
     * constant's name) with the source text it replaces (character); the length of character tells
     * the output loop how many source characters to skip.
     */
    public enum SpecificSymbolEnum {
        SC_XIOYUHAO_LESS("SC_XIOYUHAO_LESS", "<"), //小于号&lt;
        SC_DAYUHAO_MORE("SC_DAYUHAO_MORE", ">"), //大于号&gt;
        SC_YUHAO_AND("SC_YUHAO_AND", "&"), //与号&amp;
        SC_BAIFENHAO_PERCENT("SC_BAIFENHAO_PERCENT", "%"), //百分号&%
        SC_MEIYUANFUHAO_DOLLAR("SC_MEIYUANFUHAO_DOLLAR", "$"), //美元符号&$
        SC_MICIHAO_POWER("SC_MICIHAO_POWER", "^"), //脱字号&^
        SC_BOLANGHAO_WAVE("SC_BOLANGHAO_WAVE", "~"), //波浪号&~
        /**
         * The Java literal holds two backslash characters, so this entry replaces a doubled
         * backslash as one unit and advances the output by 2.
         */
        SC_ZHUANYIFUHAO_CHANGE("SC_ZHUANYIFUHAO_CHANGE", "\\\\") //转义符号&\
        ;
        public String code; //编号
        public String character; //字符
        SpecificSymbolEnum(String code, String character) {
            this.code = code;
            this.character = character;
        }
        public String getCode() {
            return code;
        }
        public void setCode(String code) {
            this.code = code;
        }
        public String getCharacter() {
            return character;
        }
        public void setCharacter(String character) {
            this.character = character;
        }
    }
    /**
     * Position in the source of one symbol to replace, together with which symbol it is. Ordering,
     * equality and hash use only start, so a TreeSet keeps one point per position and iterates
     * from left to right.
     */
    private static class RPoint implements Comparable<RPoint> {
        private int start = 0; //在原有XML结构中的起始点
        private SpecificSymbolEnum ssEnum = null;
        public RPoint(int start, SpecificSymbolEnum ssEnum) {
            this.start = start;
            this.ssEnum = ssEnum;
        }
        public int compareTo(RPoint o) {
            int result = 0;
            if (o != null) {
                if (this.start > o.start) {
                    result = 1;
                }
                else if (this.start != o.start) {
                    result = -1;
                }
            }
            return result;
        }
        public int hashCode() {
            return this.start;
        }
        @Override public boolean equals(Object rpointObj) {
            boolean result = false;
            if (rpointObj != null && getClass().getName().equals(rpointObj.getClass().getName())) {
                RPoint rpoint = (RPoint) rpointObj;
                if (this.start == rpoint.start) {
                    result = true;
                }
            }
            return result;
        }
    }
    /**
     * One tag read from the source: its start index, its text, and the points found inside it.
     * Equality compares only the text, so lastIndexOf can find the opener a closing tag pairs
     * with; a closing tag is stored without its '/', so "</a>" equals an opening "<a>" but not "<a
     * x='1'>".
     */
    private static class XNode {
        public static final int NODE_TYPE_S = 1; //start
        public static final int NODE_TYPE_E = 2; //end
        private int start = 0;
        private String node = null;
        private RPoint[] rpoints = null;
        private int type = NODE_TYPE_S;
        public XNode(int start, String node, RPoint[] rpoints) {
            this.start = start;
            this.node = node;
            this.rpoints = rpoints;
        }
        public XNode(int start, String node, RPoint[] rpoints, int type) {
            this.start = start;
            this.node = node;
            this.rpoints = rpoints;
            this.type = type;
        }
        //重写
        public int hashCode() {
            return this.node == null ? 0 : this.node.hashCode();
        }
        @Override public boolean equals(Object nodeObj) {
            boolean result = true;
            if (nodeObj != null && getClass().getName().equals(nodeObj.getClass().getName())) {
                XNode tmpNode = (XNode) nodeObj;
                if ((this.node != null || tmpNode.node != null) && (this.node == null || !this.node.equals(tmpNode.node))) {
                    result = false;
                }
            }
            else {
                result = false;
            }
            return result;
        }
        /**
         * Gives every point needed to escape this tag as plain text: its '<', the inner points in
         * stored order, then its '>'; null for null or empty text.
         */
        public RPoint[] getRPoints() {
            RPoint[] retPoints = null;
            if (this.node != null && this.node.length() != 0) {
                int lenght = 0;
                if (this.rpoints == null) {
                    lenght = 2;
                }
                else {
                    lenght = this.rpoints.length + 2;
                }
                // A closing tag's stored text lacks the '/', so start + length lands on its '>';
                // an opening tag's '>' is at start + length - 1. Example: "</b>" at 10 is stored
                // as "<b>", and 10 + 3 = 13 is the index of '>'.
                int endPoint = 0; //结端点
                //注：如果和结端点则在原有基础上多1位
                if (this.type == NODE_TYPE_E) {
                    endPoint = this.start + this.node.length();
                }
                else {
                    endPoint = this.start + this.node.length() - 1;
                }
                retPoints = new RPoint[lenght];
                if (lenght == 2) {
                    retPoints[0] = new RPoint(this.start, SpecificSymbolEnum.SC_XIOYUHAO_LESS);
                    retPoints[1] = new RPoint(endPoint, SpecificSymbolEnum.SC_DAYUHAO_MORE);
                }
                else {
                    retPoints[0] = new RPoint(this.start, SpecificSymbolEnum.SC_XIOYUHAO_LESS);
                    System.arraycopy(this.rpoints, 0, retPoints, 1, this.rpoints.length);
                    retPoints[lenght - 1] = new RPoint(endPoint, SpecificSymbolEnum.SC_DAYUHAO_MORE);
                }
            }
            return retPoints;
        }
    }

    /**
     * Only these characters change the scan; all others are copied through unchanged.
     */
    private static final char SPEC_CHAR_LESS = '<';
    private static final char SPEC_CHAR_REVDIAG = '/';
    private static final char SPEC_CHAR_GREAT = '>';
    private static final char SPEC_CHAR_AND = '&';
    private static final char SPEC_CHAR_PRECENT = '%';
    private static final char SPEC_CHAR_DOLLAR = '$';
    private static final char SPEC_CHAR_POWER = '^';
    private static final char SPEC_CHAR_WAVE = '~';
    private static final char SPEC_CHAR_DIAG = '\\';
    /**
     * 特殊字符替换
     * @param srcStr
     * @return
     */
    public static String replaceSpecSymbol(String srcStr) {
        if (srcStr != null && srcStr.length() != 0) {
            ArrayList<XNode> nodeList = new ArrayList<XNode>(); //保存节点内容（不含配对字段）
            ArrayList<RPoint> pointList = new ArrayList<RPoint>(); //替换节点集合
            ArrayList<RPoint> tmpPointList = new ArrayList<RPoint>(); //临时点集合用于装载特殊字符
            // Index of the '<' of the opening tag being read, or -1; enodeStart does the same for
            // a '<' followed by '/'. At most one of the two is set at a time.
            int nodeStart = -1;
            int enodeStart = -1;
            //从头取字符
            char tmpChar = 0;
            for (int i = 0; i < srcStr.length(); i++) {
                tmpChar = srcStr.charAt(i);
                switch (tmpChar) {
                    // A second '<' before any '>' means the earlier one did not start a tag, so it
                    // and its pending points are committed for replacement. Example: in
                    // "<a>x<y</a>" the '<' at 4 is committed when the '<' at 6 arrives, giving
                    // "<a>xSC_XIOYUHAO_LESSy</a>".
                    case SPEC_CHAR_LESS:{  //小于号
                        //先解决在节点体内时的嵌套情况
                        if (enodeStart > -1 || nodeStart > -1) {
                            //找到更靠后的一个标记位
                            RPoint tmpRPoint = new RPoint(enodeStart > nodeStart ? enodeStart : nodeStart, SpecificSymbolEnum.SC_XIOYUHAO_LESS);
                            pointList.add(tmpRPoint);
                            //存在则加入
                            if (!tmpPointList.isEmpty()) {
                                pointList.addAll(tmpPointList);
                                tmpPointList.clear();
                            }
                            enodeStart = -1;
                            nodeStart = -1;
                        }
                        //判断下是否结尾标志
                        if (srcStr.length() > i + 1 && srcStr.charAt(i + 1) == SPEC_CHAR_REVDIAG) {
                            // The '/' is consumed here, so the name of the closing tag starts at
                            // enodeStart + 2.
                            enodeStart = i;
                            i++;
                        }
                        else {
                            nodeStart = i;
                        }
                        break;
                    }
                    case SPEC_CHAR_GREAT:{ //大于号
                        // charAt(i - 1) is in range because a '<' precedes. A self-closing tag
                        // such as <x/> is not stacked, and its pending points are discarded with
                        // it, so symbols inside it stay as they are.
                        if (nodeStart > -1) {
                            //先看下是否类似<CPrismType Type="羊角棱镜"/>这样的节点
                            if (srcStr.charAt(i - 1) != SPEC_CHAR_REVDIAG) {
                                //到这时说明是节点开始
                                XNode tmpNode = new XNode(nodeStart, srcStr.substring(nodeStart, i + 1), tmpPointList.toArray(new RPoint[0]));
                                nodeList.add(tmpNode);
                            }
                            //一旦找到一个开始就回复状态
                            nodeStart = -1;
                            tmpPointList.clear();
                        }
                        else if (enodeStart > -1) {
                            // For "</a>" at 6 this yields "<" + "a>" = "<a>", which equals the
                            // stored opener.
                            String tmpNodeName = srcStr.substring(enodeStart, enodeStart + 1) + srcStr.substring(enodeStart + 2, i + 1);
                            XNode tmpNode = new XNode(enodeStart, tmpNodeName, tmpPointList.toArray(new RPoint[0]), XNode.NODE_TYPE_E);
                            //看在开始位置的列表中是否存在该节名称的匹配节点
                            int nodeIndex = nodeList.lastIndexOf(tmpNode);
                            // The tags stacked above the matched opener are unclosed, so each one
                            // is escaped; the opener itself is removed last, when size has dropped
                            // to nodeIndex, and adds no points. A matched closing tag keeps its
                            // inner symbols unreplaced, while an unmatched one is escaped together
                            // with its inner points.
                            if (nodeIndex > -1) {
                                //移除定下标往后的所有元素
                                while (nodeList.size() > nodeIndex) {
                                    XNode tmpNode2 = nodeList.remove(nodeList.size() - 1);
                                    if (nodeList.size() > nodeIndex) {
                                        pointList.addAll(Arrays.asList(tmpNode2.getRPoints()));
                                    }
                                }
                            }
                            else {
                                pointList.addAll(Arrays.asList(tmpNode.getRPoints()));
                            }
                            //一旦找到一个结束就回复状态
                            enodeStart = -1;
                            tmpPointList.clear();
                        }
                        else {
                            // A '>' outside any tag is plain text and is replaced at once.
                            RPoint tmpRPoint = new RPoint(i, SpecificSymbolEnum.SC_DAYUHAO_MORE);
                            pointList.add(tmpRPoint);
                        }
                        
                        break;
                    }
                    case SPEC_CHAR_DIAG:
                    case SPEC_CHAR_AND:
                    case SPEC_CHAR_PRECENT:
                    case SPEC_CHAR_DOLLAR:
                    case SPEC_CHAR_POWER:
                    case SPEC_CHAR_WAVE: {
                        // Only a doubled backslash is recorded, and i++ skips its second
                        // character, so four backslashes in a row give points at the first and the
                        // third.
                        if (tmpChar == SPEC_CHAR_DIAG) {
                            if (srcStr.length() > i + 1 && srcStr.charAt(i + 1) == SPEC_CHAR_DIAG) {
                                RPoint tmpRPoint = new RPoint(i, SpecificSymbolEnum.SC_ZHUANYIFUHAO_CHANGE);
                                if (enodeStart > -1 || nodeStart > -1) {
                                    tmpPointList.add(tmpRPoint);
                                }
                                else {
                                    pointList.add(tmpRPoint);
                                }
                                i++;
                            }
                            
                            break;
                        }
                        SpecificSymbolEnum ssEnum = null;
                        switch (tmpChar) {
                            case SPEC_CHAR_AND:
                                ssEnum = SpecificSymbolEnum.SC_YUHAO_AND;
                                break;
                            case SPEC_CHAR_PRECENT:
                                ssEnum = SpecificSymbolEnum.SC_BAIFENHAO_PERCENT;
                                break;
                            case SPEC_CHAR_DOLLAR:
                                ssEnum = SpecificSymbolEnum.SC_MEIYUANFUHAO_DOLLAR;
                                break;
                            case SPEC_CHAR_POWER:
                                ssEnum = SpecificSymbolEnum.SC_MICIHAO_POWER;
                                break;
                            case SPEC_CHAR_WAVE:
                                ssEnum = SpecificSymbolEnum.SC_BOLANGHAO_WAVE;
                                break;
                        }
                        // Inside a tag, the point waits in tmpPointList because it is replaced
                        // only if that tag proves to be text.
                        if (ssEnum != null) {
                            RPoint tmpRPoint = new RPoint(i, ssEnum);
                            if (enodeStart > -1 || nodeStart > -1) {
                                tmpPointList.add(tmpRPoint);
                            }
                            else {
                                pointList.add(tmpRPoint);
                            }
                        }
                        
                        break;
                    }
                }
            }
            //清空节点集合
            if (enodeStart > -1 || nodeStart > -1) {
                // A tag still open at the end never got its '>', so its '<' and pending points are
                // escaped; every opener left on the stack had no closing tag and is escaped whole.
                pointList.add(new RPoint(enodeStart > nodeStart ? enodeStart : nodeStart, SpecificSymbolEnum.SC_XIOYUHAO_LESS));
                pointList.addAll(tmpPointList);
            }
            for (XNode tmpNode : nodeList) {
                pointList.addAll(Arrays.asList(tmpNode.getRPoints()));
            }
            nodeList.clear();
            tmpPointList.clear();
            //如果没有特殊字符就返回，不浪费资源
            if (pointList.isEmpty()) {
                return srcStr;
            }
            //利用TreeSet排序列表
            TreeSet<RPoint> sortList = new TreeSet<RPoint>(pointList);
            // Points with equal start merge into one. Each code is under 25 characters, so this
            // capacity covers the worst case.
            StringBuilder sb = new StringBuilder(srcStr.length() + sortList.size() * 25);
            Iterator<RPoint> iterator = sortList.iterator();
            //遍历&替换
            int strStart = 0;
            RPoint tmpRPoint = null;
            //指针集合可以清空
            pointList.clear();
            // Each point copies the untouched text before it, writes the code and skips the
            // symbol's characters. For "a&b", the point at 1 gives "a" + "SC_YUHAO_AND", strStart
            // becomes 2, and "b" is appended after the loop.
            while (iterator.hasNext()) {
                tmpRPoint = iterator.next();
                //判断是否装配断点
                if (strStart < tmpRPoint.start) {
                    sb.append(srcStr.substring(strStart, tmpRPoint.start));
                }
                //注：因为从小到大排序，所以用于替换的代码在下一段数据之前直接加入
                sb.append(tmpRPoint.ssEnum.getCode());
                //重设起点位置
                strStart = tmpRPoint.start + tmpRPoint.ssEnum.getCharacter().length();
            }
            //判断是否需要将尾部数据装载
            if (srcStr.length() > strStart) {
                sb.append(srcStr.substring(strStart, srcStr.length()));
            }
            //丢弃原值
            srcStr = sb.toString();
            sortList.clear();
            sb.delete(0, srcStr.length());
        }
        return srcStr;
    }
}
