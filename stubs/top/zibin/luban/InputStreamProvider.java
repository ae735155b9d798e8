// Stand-in for Luban's InputStreamProvider (top.zibin.luban), which is not served: the source of one image.
package top.zibin.luban;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {
    InputStream open() throws IOException;

    String getPath();

    void close();
}
