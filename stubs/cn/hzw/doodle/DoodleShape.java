// Stand-in for the Doodle library (cn.hzw.doodle), which is not served: the shape a drag draws.
package cn.hzw.doodle;

public enum DoodleShape {
    ARROW
}
