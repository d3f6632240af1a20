/*
 * Timing menu screen with two entries: one always shown, and a second shown only for devices
 * flagged by GShare.getNewDevice. Each entry opens its own activity. When the fragment is created,
 * and again each time it is shown, it sets the shared CG.context, the static activity field and
 * Net.handler, so network replies reach this fragment's static handle. The handler reads a
 * four-character command code from each reply. After a login reply it sends a follow-up request.
 * After a delete-device reply it logs out and returns to LoginActivity.
 */
package cn.meltazo.e5_gprs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltazo.e5_wifi.LoginActivity;
import cn.meltazo.e5_wifi.MainActivity;
import cn.meltazo.e5_gprs.R;
import cn.meltazo.e5_wifi.TimingAccount;
import cn.meltazo.e5_wifi.TimingChildActivity;
import cn.meltazo.e5_wifi.data.AcceptData;
import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.sqlite.PhotoTools;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import cn.meltazo.e5_wifi.util.GShare;

public class ChooseTimingFragment extends Fragment {
	private ImageView titleImageBack; //菜单
    private TextView titleTextTitle;  //标题
 
    private LinearLayout chooseTimingLinearzhuji;
    private LinearLayout chooseTimingLinearziji;
    
    private static Activity activity;  //当前界面
    
    //,Main发生切换时执行处理该界面
    @Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// This runs only when the fragment becomes visible again. It re-points the shared context,
		// activity and network handler to this screen, because whichever screen was shown in
		// between may have replaced them.
		if(!hidden){
	       CG.context=getActivity();	//当前界面
	       activity= this.getActivity();	//当前界面
			Net.handler=handle;	
		}
	}
		
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	
		View view = inflater.inflate(R.layout.fragment_choosetiming_e5gprs,container, false);
		

		CG.context=getActivity();	//当前界面
		activity= this.getActivity();	//当前界面
		Net.handler=handle;		//接收数据放到handle里面处理

		//获取界面姐对应的变量
		//************************头**********************************************
		titleImageBack = (ImageView) view.findViewById(R.id.titleImageBack);
		titleTextTitle = (TextView) view.findViewById(R.id.titleTextTitle);
		//修改头内容
		titleTextTitle.setText(R.string.dingshishezhi);
		//*******************设置中************************************************
		
		chooseTimingLinearzhuji = (LinearLayout) view.findViewById(R.id.chooseTimingLinearzhuji);
		chooseTimingLinearziji = (LinearLayout) view.findViewById(R.id.chooseTimingLinearziji);
		// Devices not flagged here get the second entry set to GONE, so it takes no layout space.
		boolean newDeviceTV=GShare.getNewDevice(getActivity());
		if(newDeviceTV){	//双向设备
			chooseTimingLinearziji.setVisibility(View.VISIBLE);
		}else{
			chooseTimingLinearziji.setVisibility(View.GONE);
		}
		//*************************事件*****************************
		//头事件
		titleImageBack.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The title icon opens the main activity's left drawer instead of leaving this
				// screen.
				MainActivity.mDrawerLayout.openDrawer(Gravity.LEFT);
			}       	
        }); 
		chooseTimingLinearzhuji.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				//进入直接进入主机定时菜单
				Intent i =new Intent(getActivity(),TimingAccount.class);
				getActivity().startActivity(i);
			}       	
        });
		chooseTimingLinearziji.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				//进入子机定时菜单
				Intent i =new Intent(getActivity(),TimingChildActivity.class);
				getActivity().startActivity(i);
			}
        });
		return view;
    }
    
	/**
	 * The handler is static so Net can hold it in Net.handler. It relies on the static activity
	 * field and CG.context, which is why onCreateView and onHiddenChanged both reassign them.
	 */
	public static Handler handle=new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what == 1 messages carry a reply string; any other message is ignored.
			if(msg.what==1){
				String at=(String) msg.obj;
				// The command code is the four characters at indices 5 to 8 of the reply. For
				// example, a reply with "0001" at those positions is a login answer. A reply
				// shorter than 9 characters throws StringIndexOutOfBoundsException here.
				String cmd=at.substring(5, 9);
				
				//登录应答
				if(cmd.equals("0001")){
					boolean login= AcceptData.getLogin(at);
					// On a successful login the progress dialog is left open, because the
					// follow-up request sent here still awaits its own reply.
					if(login){
		       			String mm= SendData.getSwitchAndNextTiming(CG.ID, CG.deviceID);
		    			Net.getSend(mm);
					}else{
						MeltazoDialog.showUploading.close 	();
						//设置失败
						MeltazoDialog.showMessageDialog(R.string.peizhishibaiqingchongxinpeizhi);
					}
				}else{
					// Any non-login reply closes the progress dialog first, even when its code is
					// not one handled below.
					MeltazoDialog.showUploading.close 	();
					if(cmd.equals("0005")){
						boolean flag= AcceptData.getDeleteDevice(at);
						// On a confirmed delete, the steps run in order: close the connection,
						// clear the saved device ID and the local database, then open login and
						// finish the current activity.
						if(flag){
							//				退出登录
							Net.getClose();
							GShare.getClearDeviceID(CG.context);
							//清空本地数据库
							PhotoTools.getDeleteAll();
							Intent i=new Intent(CG.context,LoginActivity.class);
							CG.context.startActivity(i);
							// This finishes the static activity, which is the one most recently
							// set by onCreateView or onHiddenChanged.
							activity.finish();
    
						}else{
							//设置失败
							MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
						}
					}
				}				
			}
		};
	};
}
