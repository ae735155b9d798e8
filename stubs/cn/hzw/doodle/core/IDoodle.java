// Stand-in for the Doodle library (cn.hzw.doodle), which is not served: the drawing surface a listener is handed.
package cn.hzw.doodle.core;

public interface IDoodle {
    void setSize(float size);

    float getSize();
}
