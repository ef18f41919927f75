// Stand-in for ZBar's image (net.sourceforge.zbar.Image): a camera frame and its size.
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    final String format;
    byte[] data;

    /** The format "Y800" is 8-bit greyscale: one luminance byte a pixel, row by row. */
    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
