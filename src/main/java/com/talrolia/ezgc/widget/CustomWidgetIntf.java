package com.talrolia.ezgc.widget;

/**
 * 自定义设置页面的窗口接口
 */
public interface CustomWidgetIntf {

    /**
     * 获取设置的值
     * @return
     */
    public String getValue();

    /**
     * 校验值是否合法
     * @return 校验结果
     */
    public abstract int verify();

    /**
     * 释放资源
     */
    public abstract void release();
}
