// Stand-in for the Doodle library (cn.hzw.doodle), which is not served: a plain paint colour.
package cn.hzw.doodle;

public class DoodleColor {
    private final int color;

    public DoodleColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
