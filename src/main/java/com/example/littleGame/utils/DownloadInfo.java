/*
 * Holds one download request (target path, URL, completion handler and naming flag) so Downloader
 * can queue it until an active slot frees up. The three-argument constructor sets the naming flag
 * to true, while the four-argument one takes it as given.
 */
package com.example.littleGame.utils;

import wendu.dsbridge.CompletionHandler;

class DownloadInfo {
    private String path = "";
    private String url = "";
    private CompletionHandler<String> handler = null;
    private Boolean isAutoName = false;


    public DownloadInfo(String path, String url,CompletionHandler<String> handler){
        this.url = url;
        this.path = path;
        this.handler = handler;
        isAutoName = true;
    }

    public DownloadInfo(String path, String url,CompletionHandler<String> handler,Boolean isAutoName){
        this.url = url;
        this.path = path;
        this.handler = handler;
        this.isAutoName = isAutoName;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public CompletionHandler<String> getHandler() {
        return handler;
    }

    public Boolean getAutoName() {
        return isAutoName;
    }
}
