/*
 * Tests the shell's plugin loader, gzip helper, JSON mapper and network-type helper under
 * Robolectric. Plugin checks compare the MD5 of the released sdk_plugin.jar under files/ucgamesdk
 * with the value recorded for it in the ucgamesdk/list asset, which is read as a properties file.
 * createSdk and releaseFile are called directly to see when the file is rewritten. The Params
 * subclasses below give the mapper nested objects, lists and a subclass to round-trip.
 */
package cn.tornevia.sdk.shell.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.tornevia.sdk.shell.param.Params;
import cn.tornevia.sdk.shell.util.GzipUtil;
import cn.tornevia.sdk.shell.util.JsonMapper;
import cn.tornevia.sdk.shell.util.NetworkUtil;
import cn.uc.gamesdk.logging.FileLogger;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    private static final String PRODUCT = "ucgamesdk";
    private static final String PLUGIN = "sdk_plugin.jar";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The place the loader releases the plugin to, inside the app's files directory.
     */
    private final File plugin = new File(app.getFilesDir(), PRODUCT + "/" + PLUGIN);

    /**
     * Reads the expected MD5 for the plugin from the list asset, whose entries map a file name to
     * its hex digest.
     */
    private String listedMd5() throws Exception {
        Properties list = new Properties();
        try (InputStream in = app.getAssets().open(PRODUCT + "/list")) {
            list.load(in);
        }
        return list.getProperty(PLUGIN);
    }

    /**
     * Lowercase hex MD5 of the file's bytes, the same form as the listed value.
     */
    private static String md5(File file) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
    }

    /**
     * Starting the app alone must release the plugin with the listed checksum.
     */
    @Test
    public void appStartReleasesThePlugin() throws Exception {
        assertEquals(listedMd5(), md5(plugin));
    }

    /**
     * releaseFile returns true when it writes the asset copy and false for a name the list lacks.
     */
    @Test
    public void releaseFileKeepsMatchingPluginAndReleasesOthers() throws Exception {
        DefaultSdkLoader loader = new DefaultSdkLoader();
        AssetManager am = app.getAssets();

        // The file gets an old fixed timestamp. An unchanged time after createSdk shows that a
        // matching plugin was kept rather than rewritten.
        plugin.setLastModified(1000000000L);
        assertNotNull(loader.createSdk(app));
        assertEquals(1000000000L, plugin.lastModified());

        // Corrupting the file makes its MD5 differ from the list, so releaseFile writes the asset
        // copy again.
        Files.write(plugin.toPath(), "changed".getBytes());
        assertTrue(loader.releaseFile(am, PRODUCT, plugin.getParent(), PLUGIN, false));
        assertEquals(listedMd5(), md5(plugin));

        // A name missing from the list is not released.
        assertFalse(loader.releaseFile(am, PRODUCT, plugin.getParent(), "unlisted.jar", false));

        // With the last argument true, the plugin goes into a new directory together with a
        // wrapper_ file beside it.
        File wrapped = new File(app.getCacheDir(), "wrapped");
        assertTrue(loader.releaseFile(am, PRODUCT, wrapped.getPath(), PLUGIN, true));
        assertArrayEquals(Files.readAllBytes(plugin.toPath()), Files.readAllBytes(new File(wrapped, PLUGIN).toPath()));
        assertTrue(new File(wrapped, "wrapper_" + PLUGIN).exists());
    }

    /**
     * Reading the product name from a missing info asset leaves productName empty and writes an
     * error log under files/errlog mentioning sdk_info.
     */
    @Test
    public void missingInfoFileLeavesProductNameEmptyAndIsLogged() throws Exception {
        DefaultSdkLoader loader = new DefaultSdkLoader();
        loader.readProductName(app, "no_info", FileLogger.create(app, "1.0", "test"));

        assertEquals("", loader.productName);
        File[] errLogs = new File(app.getFilesDir(), "errlog").listFiles();
        assertTrue(new String(Files.readAllBytes(errLogs[0].toPath())).contains("failed to read sdk_info"));
    }

    /**
     * The compressed output differs from the input and decompression restores it. A stream missing
     * its last 4 bytes decompresses to null rather than throwing.
     */
    @Test
    public void gzipRoundTrip() {
        byte[] text = "日志 log log log log log".getBytes();
        byte[] compressed = GzipUtil.compress(text);

        assertFalse(Arrays.equals(text, compressed));
        assertArrayEquals(text, GzipUtil.decompress(compressed));
        assertNull(GzipUtil.decompress(Arrays.copyOf(compressed, compressed.length - 4)));
    }

    /**
     * Fields map to JSON through their Key annotations.
     */
    public static class Item extends Params {
        @Key("name") String name;
        @Key("count") int count;
    }

    public static class Order extends Params {
        @Key("id") String id;
        @Key("item") Item item;
        @Key("items") List<Item> items;
        @Key("tags") List<String> tags;
        /**
         * A wildcard list of lists checks that nested generic element types are resolved when
         * parsing.
         */
        @Key("groups") List<? extends List<String>> groups;
    }

    /**
     * Declares no fields, so mapping into it must pick up the keys declared on Order.
     */
    public static class SpecialOrder extends Order {
    }

    /**
     * Serializes an order with a nested item, a list of two items (the second left empty) and
     * string tags, then parses it back. The last two checks parse into the subclass and into a
     * list of lists.
     */
    @Test
    public void jsonMapperRoundTrip() {
        Order order = new Order();
        order.id = "o1";
        order.item = new Item();
        order.item.name = "gem";
        order.item.count = 3;
        order.items = Arrays.asList(order.item, new Item());
        order.tags = Arrays.asList("a", "b");

        Order back = JsonMapper.fromJson(JsonMapper.toJsonObject(order).toString(), Order.class);

        assertEquals("o1", back.id);
        assertEquals("gem", back.item.name);
        assertEquals(3, back.item.count);
        assertEquals(2, back.items.size());
        assertEquals("gem", back.items.get(0).name);
        assertEquals(Arrays.asList("a", "b"), back.tags);
        assertEquals("o1", JsonMapper.fromJsonObject(JsonMapper.toJsonObject(order), SpecialOrder.class).id);
        assertEquals(Arrays.asList(Arrays.asList("a"), Arrays.asList("b", "c")),
                JsonMapper.fromJson("{\"groups\":[[\"a\"],[\"b\",\"c\"]]}", Order.class).groups);
    }

    /**
     * Wi-Fi maps to wifi, a mobile network with subtype 13 maps to 4g, and no network at all maps
     * to unknown.
     */
    @Test
    public void currentNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", NetworkUtil.currentNetworkType().getName());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
        assertEquals("4g", NetworkUtil.currentNetworkType().getName());

        // Both calls are needed, so no network remains for the helper to find.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        assertEquals("unknown", NetworkUtil.currentNetworkType().getName());
    }
}
