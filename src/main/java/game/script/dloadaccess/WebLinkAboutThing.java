/*
 * Immutable value for one download; TouchWebDocThread reads url, saveDir and fileName to fetch url
 * into saveDir/fileName.
 */
package game.script.dloadaccess;

/**
 * 下载任务信息：下载地址、保存目录、文件名、线程数
 */
public class WebLinkAboutThing {
    public final String url;
    public final String saveDir;
    public final String fileName;
    public final int threads;

    public WebLinkAboutThing(String url, String saveDir, String fileName, int threads) {
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.threads = threads;
    }
}
