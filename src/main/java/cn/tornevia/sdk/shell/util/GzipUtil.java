/*
 * Compresses and decompresses GZIP data, for byte arrays and by streaming from an InputStream to
 * an OutputStream through a 1 KB buffer. The array methods wrap their data in memory streams and
 * delegate to the stream methods, which catch IOException and log it instead of throwing.
 */
package cn.tornevia.sdk.shell.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    private static final String TAG = GzipUtil.class.getSimpleName();

    private static final int BUFFER_SIZE = 1024;

	/**
	 * 压缩
	 */
	public static byte[] compress(byte[] srcByte) {
		ByteArrayInputStream in = new ByteArrayInputStream(srcByte);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		// compressStream closes out itself, but a closed ByteArrayOutputStream keeps its bytes, so
		// toByteArray still works. After an IOException, whatever was written so far is returned.
		compressStream(in, out);
		
		byte[] outByte = out.toByteArray();
		
		IoUtil.closeQuietly(out);
		IoUtil.closeQuietly(in);
		
		return outByte;
	}
	
	/**
	 * 压缩流
	 * 
     * @param in 原始不压缩流
     * @param out 生成新的压缩流
     */
	public static void compressStream(InputStream in, OutputStream out){
		try {
			GZIPOutputStream output = new GZIPOutputStream(out);
			
	        byte[] buf = new byte[BUFFER_SIZE];
	        
	        while (true) {
				int count = in.read(buf);
				
				if (count == -1) {
					break;
				}
				
				output.write(buf, 0, count);
			}
	        
	        // finish writes the GZIP trailer without closing; out is closed next, so callers
	        // cannot write more to it after this call.
	        output.finish();
	        
	        IoUtil.closeQuietly(out);
		} catch (IOException e) {
			Log.w(TAG, "compress", e);
		}
	}

	
	/**
	 * 解压缩
	 * 
     * @param src 压缩字节
     * @return 原始字节，数据损坏或不完整时为null
     */
	public static byte[] decompress(byte[] src) {
		ByteArrayInputStream in = new ByteArrayInputStream(src);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		// out is read only on success, so partial output from corrupt or truncated input is
		// discarded and null is returned.
		byte[] outByte = decompressStream(in, out) ? out.toByteArray() : null;
		
		IoUtil.closeQuietly(out);
		IoUtil.closeQuietly(in);
		
		return outByte;
	}
	
	/**
	 * 解压缩流
	 * 
     * @param in 压缩流
     * @param out 生成原始流
     * @return 是否成功
     */
	public static boolean decompressStream(InputStream in, OutputStream out) {
		try {
			// The constructor reads the GZIP header at once, so input that is not GZIP fails here
			// with an IOException and the method returns false.
			GZIPInputStream input = new GZIPInputStream(in);
			
	        byte[] buf = new byte[BUFFER_SIZE];
	        
	        while (true) {
				int count = input.read(buf);
				
				if (count == -1) {
					break;
				}
				
				out.write(buf, 0, count);
			}
	        
	        // Closing the GZIP stream also closes in; out is left open for the caller.
	        IoUtil.closeQuietly(input);
	        return true;
		} catch (IOException e) {
			Log.w(TAG, "decompress", e);
			return false;
		}
	}
}
