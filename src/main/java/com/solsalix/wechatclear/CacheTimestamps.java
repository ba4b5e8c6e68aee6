/*
 * Plain mutable holder for four long timestamps, each with its own getter and setter, with no
 * checks or synchronization; a field never set reads as 0, and nothing here fixes the unit or
 * range of the values stored.
 */
package com.solsalix.wechatclear;

/**
 * 时间戳记录
 */
public final class CacheTimestamps {
    private long clearTime;
    private long warnTime;
    private long checkTime;
    private long updateTime;

    public long getClearTime() {
        return clearTime;
    }

    public void setClearTime(long clearTime) {
        this.clearTime = clearTime;
    }

    public long getWarnTime() {
        return warnTime;
    }

    public void setWarnTime(long warnTime) {
        this.warnTime = warnTime;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}
