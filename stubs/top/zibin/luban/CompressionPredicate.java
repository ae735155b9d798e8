// Stand-in for Luban's CompressionPredicate (top.zibin.luban), which is not served: decides whether a path is compressed.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
