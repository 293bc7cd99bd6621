package com.google.android.gms.cast;

/**
 * Stand-in for the Google Cast framework (TextTrackStyle): no cast device here. It keeps the
 * subtitle colours and edge type set on it.
 */
public class TextTrackStyle {

    public static final int EDGE_TYPE_DROP_SHADOW = 2;

    private int backgroundColor;
    private int foregroundColor;
    private int edgeType;
    private int edgeColor;

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public void setEdgeType(int edgeType) {
        this.edgeType = edgeType;
    }

    public int getEdgeType() {
        return edgeType;
    }

    public void setEdgeColor(int edgeColor) {
        this.edgeColor = edgeColor;
    }

    public int getEdgeColor() {
        return edgeColor;
    }
}
