/*
 * Writes a byte array to a file, replacing old contents; write errors propagate to the caller,
 * while close errors are only logged through IoUtil.
 */
package cn.tornevia.sdk.shell.wrapper;

import cn.tornevia.sdk.shell.util.IoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ByteFileWriter {

    //把字节写入文件，覆盖原有内容
    public static void write(byte[] bytes, File file) throws IOException {
        FileOutputStream os = new FileOutputStream(file, false);
        try {
            os.write(bytes);
        } finally {
            IoUtil.closeQuietly(os);
        }
    }
}
