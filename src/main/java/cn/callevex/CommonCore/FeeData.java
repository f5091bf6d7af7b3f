/*
 * Maps payment codes to fixed purchase items, each with a display name, alias, price text,
 * description and SMS flag. The table is filled once, when the class loads, by the initializer
 * block of an anonymous HashMap subclass. Callers then look items up by code through
 * getPayProperty.
 */
package cn.callevex.CommonCore;

import java.util.HashMap;

public class FeeData {
	public static class PayProperty{
		public String Name;
		public String Alias;
		public String Price;
		public String Desc;
		public boolean UseSMS;
		public PayProperty(String name,String alias,String price,String desc,boolean useSMS){
			this.Name = name;
			this.Alias = alias;
			this.Price = price;
			this.Desc = desc;
			this.UseSMS = useSMS;
		}
	}
	
	
	//支付点列表
	public static HashMap<String,PayProperty> PAYMENT_LIST = new HashMap<String,PayProperty>(){
		// The anonymous subclass inherits HashMap's Serializable, so it declares its own version
		// id.
		private static final long serialVersionUID = 1L;
	{
		
		 put("5519620",new PayProperty("新手礼包", "5519620","6", "购买后获得英雄天使，装备神谕披风，30000金币，300钻石。", true));
	 	 put("5519621",new PayProperty("进阶礼包","5519621","15", "购买后获得英雄地狱使者，装备祈福法杖，60000金币，600钻石，500星魂。", true));
	 	 put("5519622",new PayProperty("月卡","5519622","30", "购买后每天可领取100钻石，10000金币，100星魂。", true));
	 	 put("5519623",new PayProperty("600钻石","5519623","6", "购买后获得600钻石。", true));
	 	 put("5519624",new PayProperty("3000钻石","5519624","30", "购买后获得3000钻石。", true));
	 	 put("5519625",new PayProperty("6800钻石","","68", "购买后获得6800钻石。", true));
	 	 put("5519626",new PayProperty("12800钻石","","128", "购买后获得12800钻石。", true));
	 	 
	}
	};
	
	/**
	 * Returns null for any code not in the table, such as "5519627".
	 */
	public static PayProperty getPayProperty(String item){
		return PAYMENT_LIST.get(item);
	}
	
}
