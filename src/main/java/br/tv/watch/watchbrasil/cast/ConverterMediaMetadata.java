/*
 * Keeps the image by reference, so one ConverterImageUrl can back several metadata objects; no
 * field is checked for null.
 */
package br.tv.watch.watchbrasil.cast;

/**
 * What the Cast receiver shows about a title: title, subtitle (the synopsis) and image.
 */
public class ConverterMediaMetadata {

    private String title;
    private String subtitle;
    private ConverterImageUrl imageUrl;

    public ConverterMediaMetadata(String title, String subtitle, ConverterImageUrl imageUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ConverterImageUrl getImageUrl() {
        return imageUrl;
    }
}
