/*
 * Plain holder for one update record from the cupdate table, with no checks on its values.
 * DownloadUpdateListener takes its download url and id, and InstallUpdateListener takes its apk
 * path.
 */
package com.solsalix.wechatclear.analysis;

/**
 * 升级包信息，来自cupdate表
 */
public final class ApkInfo {
    /**
     * The cupdate _id, passed to the download service as the "id" extra.
     */
    private long id;
    private String title;
    private String content;
    private String descriptiondisplay;
    private String downloadurl;
    private String version;
    private String path;
    private String channel;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescriptiondisplay() {
        return descriptiondisplay;
    }

    public void setDescriptiondisplay(String descriptiondisplay) {
        this.descriptiondisplay = descriptiondisplay;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /** 已下载安装包的路径 */
    public String getApkPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
