/*
 * Holds shared constants: numeric ad type codes, a debug tag string and the payment channel name.
 */
package cn.callevex.CommonCore;

public class GameConstants {
	
	//广告类型
	public static final int ADTYPE_BANNER = 1;
	public static final int ADTYPE_INTERSTITIAL = 2;
	public static final int ADTYPE_VIDEO = 3;
	
	public static final String Debug = "Debug";
	
	//支付渠道
	public static String PAY_CHANNEL_EGAME = "EgamePay";
}
