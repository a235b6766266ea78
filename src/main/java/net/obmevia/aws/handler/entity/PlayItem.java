package net.obmevia.aws.handler.entity;

/**
 * One track of a PlayList: the name shown and the stream URL.
 */
public class PlayItem {
    public String disp;
    public String url;

    public PlayItem(String disp, String url) {
        this.disp = disp;
        this.url = url;
    }
}
