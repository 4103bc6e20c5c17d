// Replacement for the obfuscated utilcode name f.h.a.c.j_2 (FileUtils); hands on to com.blankj.utilcode.util.FileUtils.
package f.h.a.c;

import com.blankj.utilcode.util.FileUtils;

public final class j_2 {
    private j_2() {
    }

    /** FileUtils.copy(src, dest). */
    public static boolean b(String src, String dest) {
        return FileUtils.copy(src, dest);
    }

    /** FileUtils.createOrExistsDir(dirPath). */
    public static boolean h(String dirPath) {
        return FileUtils.createOrExistsDir(dirPath);
    }

    /** FileUtils.delete(filePath). */
    public static boolean k(String filePath) {
        return FileUtils.delete(filePath);
    }

    /** FileUtils.getFileName(filePath). */
    public static String o(String filePath) {
        return FileUtils.getFileName(filePath);
    }

    /** FileUtils.getDirName(filePath), as t. */
    public static String q(String filePath) {
        return FileUtils.getDirName(filePath);
    }

    /** FileUtils.getFileExtension(filePath). */
    public static String r(String filePath) {
        return FileUtils.getFileExtension(filePath);
    }

    /** FileUtils.getDirName(filePath): the directory, ending with the separator. */
    public static String t(String filePath) {
        return FileUtils.getDirName(filePath);
    }

    /** FileUtils.getFileNameNoExtension(filePath). */
    public static String v(String filePath) {
        return FileUtils.getFileNameNoExtension(filePath);
    }

    /** FileUtils.getLength(filePath). */
    public static long y(String filePath) {
        return FileUtils.getLength(filePath);
    }

    /** FileUtils.isFileExists(filePath). */
    public static boolean E(String filePath) {
        return FileUtils.isFileExists(filePath);
    }
}
