package fox.core.proxy.screenshot;

/**
 * What to capture: the file to write, "1" for the whole page or "0" for a region (page pixels;
 * an empty region means the whole screen).
 */
public class ScreenShotOpt {
    public String path;
    public String isLong;
    /**
     * The region edges are multiplied by display density before cropping. The region is used only
     * when right > left and bottom > top.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;
}
