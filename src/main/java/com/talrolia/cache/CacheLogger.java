package com.talrolia.cache;

/**
 * 用于管理CACH 输出的日志  构造器   通过重写相应的方法 让 CACH服务日志 输出 相应的类型的日志 信息 
 * 相应的 消息文本 根据 传入的 消息。
 */

public interface CacheLogger {

    /**
     * Cache classes log through this interface, so the output can be redirected by another
     * implementation.
     */
    void info(String message);
    
    void warn(String message);

    void error(String message);
    
    void error(String message, Throwable e);
    
    void debug(String message);
    
    boolean isDebug();
}
