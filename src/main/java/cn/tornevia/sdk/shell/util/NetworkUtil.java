/*
 * Reports the current network as a code and a coarse name: wifi, 2g, 3g, 4g or unknown.
 * currentNetworkType picks a NetworkInfo from the ConnectivityManager supplied by ShellContext,
 * and buildNetworkType turns its code into a NetworkType by looking it up in a static map that is
 * filled the first time it is needed. Wi-Fi and unknown use this class's own codes; mobile
 * networks use the TelephonyManager subtype as the code.
 */
package cn.tornevia.sdk.shell.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.tornevia.sdk.shell.ShellContext;

import java.util.HashMap;
import java.util.Map;

public class NetworkUtil {

    private static final String TAG = "APNUtil";

    /**
     * Created empty and filled lazily by initNetworkTypeMap when buildNetworkType first runs.
     */
    private static Map<Integer, String> networkTypeNames = new HashMap<Integer, String>();

    private static void initNetworkTypeMap(){
        if(networkTypeNames == null){
            networkTypeNames = new HashMap<Integer, String>();
        }
        // The Wi-Fi code -2 lies outside the non-negative TelephonyManager subtype codes, so it
        // cannot collide with a mobile entry. The unknown code 0 has the same value as
        // TelephonyManager.NETWORK_TYPE_UNKNOWN.
        networkTypeNames.put(NetworkType.TYPE_WIFI_CODE, NetworkType.NAME_WIFI);
        networkTypeNames.put(NetworkType.TYPE_UNKNOWN_CODE, NetworkType.NAME_UNKNOWN);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_1xRTT, NetworkType.NAME_2G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_CDMA, NetworkType.NAME_2G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EDGE, NetworkType.NAME_2G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EHRPD, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EVDO_0, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EVDO_A, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_EVDO_B, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_GPRS, NetworkType.NAME_2G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSDPA, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSPA, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSPAP, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_HSUPA, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_IDEN, NetworkType.NAME_2G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_LTE, NetworkType.NAME_4G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_UMTS, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_GSM, NetworkType.NAME_2G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_TD_SCDMA, NetworkType.NAME_3G);
        networkTypeNames.put(TelephonyManager.NETWORK_TYPE_IWLAN, NetworkType.NAME_4G);
    }

    /**
     *
     * 获取当前的网络环境
     *
     * @return current network environment
     */
    public static NetworkType currentNetworkType(){

        NetworkType nwt = null;

        try{
            ConnectivityManager cm = ShellContext.getConnectivityManager();
            // When no network is active, falls back to a Wi-Fi or mobile interface that reports
            // itself available, checking Wi-Fi first.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo gprsInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                //依次判断是wifi还是2g/3g,优先判断wifi
                if (wifiInfo != null && wifiInfo.isAvailable()) {
                    info = wifiInfo;
                } else if (gprsInfo != null && gprsInfo.isAvailable()) {
                    info = gprsInfo;
                }
            }
            // A network counts when it is connected, connecting or roaming; otherwise nwt stays
            // null and becomes unknown below.
            if (info!= null && (info.isConnectedOrConnecting() || info.isRoaming())) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    nwt = buildNetworkType(NetworkType.TYPE_WIFI_CODE);
                }else {
                    // Mobile networks are keyed by subtype; for example,
                    // TelephonyManager.NETWORK_TYPE_LTE gives the name "4g" with the LTE constant
                    // as the code.
                    nwt = buildNetworkType(info.getSubtype());
                }
            }
        }catch (Exception e){
            // Any exception from the connectivity calls is logged, and the result falls back to
            // unknown.
            Log.e(TAG, "getNetworkType", e);
        }

        // Because of this fallback, the method never returns null.
        if(nwt == null){
            nwt = buildNetworkType(NetworkType.TYPE_UNKNOWN_CODE);
        }

        return nwt;
    }

    private static NetworkType buildNetworkType(int code){

        // The map is filled here, before the first lookup.
        if(networkTypeNames == null || networkTypeNames.isEmpty()){
            initNetworkTypeMap();
        }

        NetworkType nwt = new NetworkType();
        nwt.setCode(code);
        // A subtype with no entry stores a null name, which getName reports as "unknown" while
        // getCode keeps the real subtype.
        nwt.setName(networkTypeNames.get(code));

        return nwt;
    }

    public static class NetworkType {

        public static final int TYPE_WIFI_CODE = -2;
        public static final int TYPE_UNKNOWN_CODE = 0;

        public static final String NAME_UNKNOWN = "unknown";
        public static final String NAME_WIFI = "wifi";
        public static final String NAME_2G = "2g";
        public static final String NAME_3G = "3g";
        public static final String NAME_4G = "4g";

        private int code;
        private String name;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getName() {
            if(name == null){
                return NAME_UNKNOWN;
            }
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
