/*
 * Holds the values as given and checks nothing, so width and height need not match the real image.
 */
package br.tv.watch.watchbrasil.cast;

/**
 * The image the Cast receiver shows for a title: its address and declared size in pixels.
 */
public class ConverterImageUrl {

    private String url;
    private int width;
    private int height;

    public ConverterImageUrl(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getURL() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
