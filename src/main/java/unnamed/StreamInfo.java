/*
 * Holds a video stream's width, height, frame rate and bit rate.
 */
package unnamed;

public class StreamInfo {
    public int width;
    public int height;
    public int frameRate;
    public int bitRate;
}
