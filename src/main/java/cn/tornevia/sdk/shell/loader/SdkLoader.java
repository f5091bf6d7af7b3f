/*
 * Base for loaders that build an ISdk: subclasses implement createSdk, and the helpers here read a
 * product name from a properties asset and copy asset files into a library folder. readProductName
 * stores the log recorder that releaseFile uses later, so calling it first is what lets release
 * failures be logged. releaseFile reads a "list" properties file in the assets folder that maps
 * file names to MD5 hex values. It skips the copy when the saved file already has that hash;
 * otherwise it copies the asset, sending wrapped files through an intermediate "wrapper_" copy and
 * ByteFileWriter.
 */
package cn.tornevia.sdk.shell.loader;

import android.app.Application;
import android.content.res.AssetManager;

import cn.tornevia.sdk.shell.ILogRecorder;
import cn.tornevia.sdk.shell.ISdk;
import cn.tornevia.sdk.shell.wrapper.ByteFileWriter;
import cn.tornevia.sdk.shell.util.IoUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;

/**
 * SDK加载器基类
 */
public abstract class SdkLoader {
    private static final String TAG = SdkLoader.class.getSimpleName();

    /**
     * Properties file inside the given assets folder; its keys are file names and its values are
     * the expected MD5 hex strings of the released files.
     */
    private static final String LIST_FILE_NAME = "list";

    /**
     * Key in the info asset whose value becomes productName.
     */
    private static final String PRODUCT_KEY = "product";

    /**
     * Set by readProductName and may be null; every use below checks for null first.
     */
    protected ILogRecorder logRecorder;

    /**
     * Null until readProductName runs, then an empty string when the info asset is missing,
     * unreadable or has no non-empty product entry.
     */
    protected String productName;

    protected SdkLoader() {
    }

    //从assets中的信息文件读取产品名
    @SuppressWarnings("resource")
	protected void readProductName(Application app, String assetsInfoFileName, ILogRecorder logRecorder) {
        // Stored before the asset is read, so the recorder is in place for releaseFile even when
        // reading fails.
        this.logRecorder = logRecorder;

        // Replaced only by a non-empty property value, so every failure path leaves productName as
        // an empty string.
        String resultName = "";
        InputStream is = null;

        try {
            Properties list = new Properties();

            AssetManager assetManager = app.getAssets();
            is = assetManager.open(assetsInfoFileName);

            if (is != null) {
                list.load(is);
                String name = list.getProperty(PRODUCT_KEY);

                if (name == null || name.isEmpty()) {
                    if (logRecorder != null) {
                        logRecorder.d(TAG, "initPath", "can not read product name from " + assetsInfoFileName);
                    }
                } else {
                	resultName = name;
                }
            }
        } catch (Exception e) {
            // Any exception, including the IOException AssetManager.open throws for a missing
            // asset, is logged and swallowed; productName still ends up empty.
            e.printStackTrace();

            if (logRecorder != null) {
                logRecorder.e(TAG, "intiPath", "failed to read sdk_info", e, 2);
            }
        } finally {
            IoUtil.closeQuietly(is);
        }
        productName = resultName;
    }

    public abstract ISdk createSdk(Application app);

    //从assets中释放文件到指定目录，assetsFolder和libFolder为文件夹路径，fileName为assets中文件的名字
    //isWrapper为true代表文件是加壳的
    protected final boolean releaseFile(AssetManager am, String assetsFolder, String libFolder, String fileName, boolean isWrapper) {

        Properties list = new Properties();
        InputStream is = null;
        FileOutputStream os = null;

        // For example, assetsFolder "a" gives "a/list".
        String listFile = assetsFolder + File.separator + LIST_FILE_NAME;
        try {
            is = am.open(listFile);

            list.load(is);
        } catch (IOException e) {
            // Without the list there is no expected hash, so nothing is released and false is
            // returned.
            if (logRecorder != null) {
                logRecorder.e(TAG, "release", "list文件读取失败", e, 2);
            }
            return false;
        } finally {
            closeQuietly(is);
        }

        // A file with no entry, or an empty entry, is never released.
        String defMd5 = list.getProperty(fileName);
        if (defMd5 == null || "".equals(defMd5)) {
            return false;
        }

        String saveFileName = libFolder + File.separator + fileName;
        File saveFile = new File(saveFileName);
        // An existing copy is kept only when its MD5, in the lowercase hex that toHex produces,
        // equals the listed value exactly, so the list must hold lowercase hex for this check to
        // match. On a mismatch or an unreadable file, the copy is deleted and rewritten.
        if (saveFile.exists()) {
            String fileMd5 = md5OfFile(saveFile);
            if (fileMd5 != null && fileMd5.equals(defMd5)) {
                return true;
            }

            saveFile.delete();
        }

        // Created on demand, because the writes below open files directly in this folder.
        File lf = new File(libFolder);
        if (!lf.exists()) {
            lf.mkdirs();
        }

        // Plain files are copied straight from assets to libFolder/fileName in 1 KB chunks.
        if (!isWrapper) {
            String filePath = assetsFolder + File.separator + fileName;

            try {
                is = am.open(filePath);
                // Opened with append set to false, so any existing content is truncated rather
                // than extended.
                os = new FileOutputStream(saveFileName, false);

                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = is.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
            } catch (IOException e) {
                if (logRecorder != null) {
                    logRecorder.e(TAG, "release", "释放assets插件失败", e, 2);
                }
            } finally {
                closeQuietly(os);
                closeQuietly(is);
            }

            return true;
        }

        // Wrapped files are first copied unchanged to libFolder/wrapper_fileName, then read back
        // whole and handed to ByteFileWriter, which writes the final file at saveFileName.
        String filePath = assetsFolder + File.separator + fileName;
        String enFileName = libFolder + File.separator + "wrapper_" + fileName;

        try {
            is = am.open(filePath);
            os = new FileOutputStream(enFileName, false);

            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
        } catch (IOException e) {
            if (logRecorder != null) {
                logRecorder.e(TAG, "release", "释放assets加壳插件失败", e, 2);
            }
        } finally {
            closeQuietly(os);
            closeQuietly(is);
        }

        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(enFileName));

            // The whole intermediate file is held in memory before it is written, so its size is
            // bounded by available heap.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int length;
            while ((length = bis.read(buf)) != -1) {
                bos.write(buf, 0, length);
            }

            byte[] dex = bos.toByteArray();
            ByteFileWriter.write(dex, new File(saveFileName));
        } catch (Exception e) {
            // Any failure while reading the intermediate copy or inside ByteFileWriter.write
            // returns false.
            return false;
        } finally {
            closeQuietly(bis);
        }
        return true;
    }

    //安静的关闭流
    private final void closeQuietly(Closeable closeable) {
        // Close errors are printed, not thrown, so cleanup in a finally block cannot replace the
        // method's result.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //根据文件计算其对应的md5
    private final String md5OfFile(File file) {
        // Stays null when the path is not a regular file or hashing fails; releaseFile treats null
        // as a mismatch.
        String returnValue = null;
        if (file.isFile()) {
            MessageDigest digest;
            InputStream in = null;
            byte buffer[] = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                returnValue = toHex(digest.digest());
            } catch (Exception e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return returnValue;
    }

    //16进制的字节转换为字符串
    private final String toHex(byte[] md) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        int j = md.length;
        char str[] = new char[j * 2];
        for (int i = 0; i < j; ++i) {
            byte byte0 = md[i];
            // Each byte becomes two lowercase hex digits, high nibble first. For example, byte
            // 0xA3 (-93) gives 'a' and then '3', so a 16-byte MD5 yields 32 characters. The & 0xf
            // after >>> 4 drops the sign bits the byte gains when it is widened to int.
            str[i * 2] = hexDigits[byte0 >>> 4 & 0xf];
            str[i * 2 + 1] = hexDigits[byte0 & 0xf];
        }
        return new String(str);
    }
}
