package cn.meltazo.e5_gprs.data;

import cn.meltazo.e5_wifi.entity.Timing;
import cn.meltazo.e5_wifi.util.CGF;

/**
 * 网络发送数据处理类
 */
public class SendData {
	
	/** 登录认证
	 * id 设备ID
	 * String 返回校验后的内容
	 */		
	public static String getLogin(String id){
		String info=""+SendUnit.DATABANBEN+CGF.getShiToShiliu(id+"")+id+"";
		String jiaoyan=CGF.getHe(info);
		info=info+jiaoyan+"";
		return info;
	}
	/**验证设备ID是否可用
	 * id 设备ID
	 * String 返回校验后的内容
	 */			
	public static String getIdIsTrue(String id){
		String info=""+SendUnit.DATABANBEN+CGF.getShiToShiliu(id)+id;
		String jiaoyan=CGF.getHe(info);
		info=info+jiaoyan+"";
		return info;
	}
	/**添加固定设备
	 * id 设备ID
	 * zhanghao 账号ID
	 * String 返回校验后的内容
	 */					
	public static String getAddDevice(String id,String zhanghao){
		String info=""+SendUnit.DATABANBEN+CGF.getShiToShiliu(id+zhanghao)+id+zhanghao;
		String jiaoyan=CGF.getHe(info);
		info=info+jiaoyan+"";
		return info;
	}
	/**删除固定设备
	 * id 设备ID
	 * zhanghao 账号ID
	 * String 返回校验后的内容
	 */		
	public static String getDeleteDevice(String id,String zhanghao){
		String info=""+SendUnit.DATABANBEN+CGF.getShiToShiliu(id+zhanghao)+id+zhanghao;
		String jiaoyan=CGF.getHe(info);
		info=info+jiaoyan+"";
		return info;
	}
	
	/**主界面获取总开关和下次定时内容
	 *id 设备id
	 *bandh 号码簿
	 *ONOFF 总开关开或关
	 * String 返回校验后的内容
	 */
	public static String getSwitch(String id ,String bandh,String ONOFF){
		String info=""+id+bandh+""+ONOFF+SendUnit.DATABANBEN;
		String jiaoyan=CGF.getHe(info);
		info=info+jiaoyan+"";
		return info;
	}
	
	/**定时设置，添加时
	 *id 设备id
	 *bandh 号码簿
	 *timing 定时类
	 * String 返回校验后的内容
	 */
	public static String getTimingOne(String id ,String bandh,Timing timing){
		String func=""+timing.getNum()+""+timing.getOnoff()+""+timing.getRepeat()
				+""+timing.getTime()+""+timing.getStateOnoff()+"";
		String info=""+id+bandh+""+CGF.getDoubleShiToShiliu(func)+func;
		
		String jiaoyan=CGF.getHe(info);
		info=info+jiaoyan+"";
		return info;
	}
	
	
	/** 修改时间信息
	 * id 设备id
	 * bandh 号码簿
	 * time 当前时间
	 * String 返回校验后的内容
	 */		
	public static String getTimeSet(String id,String bandh,String time){
		String info=""+id+bandh+""+CGF.getDoubleShiToShiliu(""+time+"")+""+time+"";
		String jiaoyan=CGF.getHe(info);
		info=info+jiaoyan+"";
		return info;
	}
	
	
	/**子设备开关
	 *id 设备id
	 *bandh 号码簿
	 *xuhao 序号
	 *onoff 开关
	 * String 返回校验后的内容
	 */
	public static String getChildDevice(String id ,String bandh,String xuhao,String onoff){
		String func=""+onoff+"";
		String info=""+xuhao+id+bandh+""+CGF.getDoubleShiToShiliu(func)+func;
		String jiaoyan=CGF.getHe(info);
		info=info+jiaoyan+"";
		return info;
	}
	
	/**获取下次定时和总开关
	 *id 设备id
	 *bandh 号码簿
	 * String 返回校验后的内容
	 */
	public static String getSwitchAndNextTiming(String id ,String bandh){
		String info=""+id+bandh+"";
		String jiaoyan=CGF.getHe(info);
		info=info+jiaoyan+"";
		return info;
	}
	
	/**全部定时信息查询
	 *id 设备id
	 *bandh 号码簿
	 * String 返回校验后的内容
	 */
	public static String getSelectTiming(String id ,String bandh){
		String info=""+id+bandh+"";
		String jiaoyan=CGF.getHe(info);
		info=info+jiaoyan+"";
		return info;
	}
	
	/**全部子设备信息查询
	 *id 设备id
	 *bandh 号码簿
	 * String 返回校验后的内容
	 */
	public static String getSelectChildList(String id ,String bandh){
		String info=""+id+bandh+"";
		String jiaoyan=CGF.getHe(info);
		info=info+jiaoyan+"";
		return info;
	}
}
