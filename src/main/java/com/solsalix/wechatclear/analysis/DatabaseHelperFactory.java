package com.solsalix.wechatclear.analysis;

/**
 * Created before each use of DatabaseHelper; it holds nothing.
 */
public final class DatabaseHelperFactory {

    public DatabaseHelperFactory() {
    }
}
