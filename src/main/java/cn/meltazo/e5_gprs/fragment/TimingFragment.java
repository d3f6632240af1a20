/*
 * Shows the device's six timing entries in a list, where each entry can be switched on or off in
 * place, or opened for editing while edit mode is on. The fragment registers its own handler as
 * Net.handler so replies arrive here. Reply commands are routed by characters 5 to 8, and by the
 * sub-code at 29 to 32. A switch change updates the entry at once and sends it. If the send
 * reports an error, times out, or gets a failed reply, the change is undone by flipping the value
 * back, using the shared position and pending flag.
 */
package cn.meltazo.e5_gprs.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.meltazo.e5_wifi.EditTimingActivity;
import cn.meltazo.e5_wifi.LoginActivity;
import cn.meltazo.e5_wifi.MainActivity;
import cn.meltazo.e5_gprs.R;
import cn.meltazo.e5_wifi.data.AcceptData;
import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.entity.Timing;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.sqlite.PhotoTools;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.CGF;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import cn.meltazo.e5_wifi.util.MeltazoDialogCallback;
import cn.meltazo.e5_wifi.util.GShare;
import cn.meltazo.e5_wifi.view.SlipButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时列表界面
 */
public class TimingFragment extends Fragment {

	/**
	 * Edit mode shows an arrow instead of the slide switch and makes row taps open the editor.
	 */
	boolean isEditMode=false;//是修改还是完成
	/**标题栏返回侧边栏按钮 */		
	private ImageView titleImageBack;
	
	/**标题栏编辑按钮  */		
	private TextView titleTextSave;
	
	/**定时列表 */		
	private ListView timingListView;
	
	/** view */		
	private View view;
	
	/**适配器 */		
	private MyAdapter myAdapter;
	
	private List<Timing> listTiming=new ArrayList<Timing>();
	
	/**
	 * Static, so every instance shares it; it holds the row of the last switch change so later
	 * replies or timeouts know which entry to revert.
	 */
	private static int numTimingSlip = 0;
	
	

	/**
	 * Set to 1 while a switch change awaits its reply; the network error case reverts only when
	 * this is 1.
	 */
	private int kongjianNum=0;
	/**
	 * Order matters: the handler must be installed before any send, and init must fill the list
	 * before the adapter is bound so the list shows six rows.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.fragment_timing, container, false);
			CG.context=getActivity();
			Net.handler=handler;
			init();
			findViews();
			listener();
			
			myAdapter=new MyAdapter(getActivity());
			timingListView.setAdapter(myAdapter);
			myAdapter.notifyDataSetChanged();
		return view;
	}
		
	
    private void findViews() {
    	titleImageBack=(ImageView) view.findViewById(R.id.titleImageBack);//标题栏返回侧边栏按钮
    	titleTextSave=(TextView) view.findViewById(R.id.titleTextSave);//标题栏编辑按钮
    	timingListView=(ListView) view.findViewById(R.id.timingListView);//定时列表
    }
    
    private void listener() {
    	titleImageBack.setOnClickListener(new View.OnClickListener() {// 标题栏返回侧边栏按钮
			@Override
			public void onClick(View v) {
				// Leaving the screen drops any pending switch change, so a late error no longer
				// reverts it.
				kongjianNum=0;
				isEditMode=false;
				titleTextSave.setText(R.string.bianji);
				MainActivity.mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		});
    	
    	titleTextSave.setOnClickListener(new View.OnClickListener() {//标题栏编辑按钮
    		@Override
    		public void onClick(View v) {
    			kongjianNum=0;
    			if(isEditMode){
    				isEditMode=false;
    				titleTextSave.setText(R.string.bianji);
    			}else{
    				isEditMode=true;
    				titleTextSave.setText(R.string.baocun);
    			}
    			myAdapter.notifyDataSetChanged();
    		}
    	});
    	
    	timingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			kongjianNum=0;
    			// In edit mode, passes the tapped Timing with entryNum 1 to the editor and closes
    			// the current activity.
    			if(isEditMode){
    				Intent intent=new Intent(getActivity(), EditTimingActivity.class);
    				Bundle bundle=new Bundle();
    				bundle.putSerializable("Timing", listTiming.get(position));
    				bundle.putInt("entryNum",1);
    				intent.putExtras(bundle);
    				startActivity(intent);
    				getActivity().finish();
    			}
    			
    		}
    	});
    }
    
    /**
     * 初始化6段默认定时
     */
    private void init(){
    	// Defaults are numbered "1" to "6" with a four-digit time, because getView slices the time
    	// into hours and minutes and needs four characters.
    	for(int i=0;i<6;i++){
    		Timing timing= new Timing();
    		timing.setNum(""+(i+1));
    		timing.setOnoff("0");
    		timing.setRepeat("0000000");
    		timing.setStateOnoff("");
    		timing.setTime("0000");
    		this.listTiming.add(timing);
    	}
    }
    
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	// Runs when the fragment is shown again through a show or hide change; it re-registers
    	// this fragment as context and handler, then asks for all six timings.
    	if(!hidden){
        	kongjianNum=0;
			CG.context=getActivity();
			Net.handler=handler;
			//发送获取6段定时
			MeltazoDialog.showUploading.show(CG.outTime);
			Net.getSend(SendData.getSelectTiming(CG.ID, CG.deviceID));
    	}
    	
    }
    
	
    /**
     * 定时适配器
     */
    private class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		public MyAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return listTiming.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the Timing; other code reads listTiming directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// 解析布局文件信息
				convertView = inflater.inflate(R.layout.adapter_item_timing, null);
				
				//获取控件对象
				holder.adaptertimingLinear=(LinearLayout) convertView.findViewById(R.id.adaptertimingLinear);
				
				holder.adaptertimingImageOnoff=(ImageView) convertView.findViewById(R.id.adaptertimingImageOnoff);
				
				holder.adaptertimingTextTime=(TextView) convertView.findViewById(R.id.adaptertimingTextTime);
				
				holder.adaptertimingTextRepeat=(TextView) convertView.findViewById(R.id.adaptertimingTextRepeat);
				
				holder.adaptertimingSlip=(SlipButton) convertView.findViewById(R.id.adaptertimingSlip);
				
				holder.adaptertimingImageRight=(ImageView) convertView.findViewById(R.id.adaptertimingImageRight);
				
				//为视图集合绑定数据
				convertView.setTag(holder);
			//重复使用已经存在的视图对象
			} else {
				holder = (ViewHolder) convertView.getTag();//获取绑定的数据
			}
			if(isEditMode){
				holder.adaptertimingImageRight.setVisibility(View.VISIBLE);
				holder.adaptertimingSlip.setVisibility(View.GONE);
			}else{
				holder.adaptertimingImageRight.setVisibility(View.GONE);
				holder.adaptertimingSlip.setVisibility(View.VISIBLE);

			}
			// The switch is checked only for onoff "1"; any other value shows it off.
			if(listTiming.get(position).getOnoff().equals("1")){
				holder.adaptertimingSlip.setCheck(true);
			}else{
				holder.adaptertimingSlip.setCheck(false);
			}
			if(listTiming.get(position).getStateOnoff().equals("")){
				holder.adaptertimingImageOnoff.setBackgroundResource(R.drawable.timing_icon_on);
			}else{
				holder.adaptertimingImageOnoff.setBackgroundResource(R.drawable.timing_icon_off);
			}
			String time=listTiming.get(position).getTime();
			
			// For example, time "0730" is shown as "07:30".
			holder.adaptertimingTextTime.setText(time.substring(0, 2)+":"+time.substring(2, 4));
			
			holder.adaptertimingTextRepeat.setText(CGF.getWeekXingqi(listTiming.get(position).getRepeat()));
			
			//设置自定义ListView中控件的值
			holder.adaptertimingSlip.SetOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void OnChanged(boolean CheckState) {
					numTimingSlip=position;
					kongjianNum=1;
					// The entry is updated before the reply arrives; callback undoes it if the
					// upload dialog times out.
					if(CheckState){
						listTiming.get(position).setOnoff("1");
					}else{
						listTiming.get(position).setOnoff("0");
					}
					//发送单个定时修改
					MeltazoDialog.showUploading.show(CG.outTime,callback);
					Net.getSend(SendData.getTimingOne(CG.ID, CG.deviceID, listTiming.get(position)));
				}
			});
			
			return convertView;
		}
	}
	
    /** 在为自定义ListView的属性赋值时，使用ViewHolder优化了ListView.通过 ViewHolder,将自定义ListView中的属性控件封装到其中 */
	private class ViewHolder {
		/**线性布局 */		
		private LinearLayout adaptertimingLinear;
		/**图片，开或关 */		
		private ImageView adaptertimingImageOnoff;
		/**定时时间 */		
		private TextView adaptertimingTextTime;
		/**定时的星期 */		
		private TextView adaptertimingTextRepeat;
		/**开关，滑动的按钮 */		
		private SlipButton adaptertimingSlip;
		/**图片编辑编辑状态下出现 */		
		private ImageView adaptertimingImageRight;
	}
	
	/**网络handler */		
	@SuppressLint("HandlerLeak")
	private  Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
            	MeltazoDialog.showUploading.close();
            	String info=(String) msg.obj;
            	// Characters 5 to 8 hold the command: "0001" is a login reply, which leads on to
            	// requesting the switch and next timing, and "0005" is a device deletion reply.
            	String mingling=info.substring(5, 9);
            	if(mingling.equals("0001")){
            		if(AcceptData.getLogin(info)){
                    	Net.getSend(SendData.getSwitchAndNextTiming(CG.ID, CG.deviceID));
                	}else{
                		MeltazoDialog.showUploading.close();
                	}
            	}else if(mingling.equals("0005")){
            		if(AcceptData.getDeleteDevice(info)){
            			// On a confirmed deletion, the connection is closed, the stored device ID
            			// and photos are cleared, and the app returns to the login screen.
            			Net.getClose();
            			GShare.getClearDeviceID(getActivity());
            			PhotoTools.getDeleteAll();
            			Intent intent=new Intent(getActivity(), LoginActivity.class);
        	            getActivity().startActivity(intent);
        	            getActivity().finish();
            		}else{
                    	MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
                	}
            	}else{
            		// Other replies are told apart by characters 29 to 32: "0221" carries all
            		// timings, and "0214" answers a single-entry change.
            		String swning=info.substring(29, 33);
                    if("0221".equals(swning)){
                    	// Cleared first because the parser appends six entries each time.
                    	listTiming.clear();
                    	AcceptData.getTimingSelectData(info, listTiming);
                    	myAdapter.notifyDataSetChanged();
                	}
                    if("0214".equals(swning)){
                    	kongjianNum=0;
                    	// A failed change flips the entry at numTimingSlip back, for example "1"
                    	// back to "0".
                    	if(!AcceptData.getTimingOne(info)){
                    		MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
                    		if(listTiming.get(numTimingSlip).getOnoff().equals("1")){
    							listTiming.get(numTimingSlip).setOnoff("0");
    						}else{
    							listTiming.get(numTimingSlip).setOnoff("1");
    						}
                    		myAdapter.notifyDataSetChanged();
                    	}
            		}
                    break;
            	}
            	break;
            case 2:
            	// In case 2, msg.obj holds error text; a switch change is reverted only if one is
            	// pending.
            	if(kongjianNum==1){
					if(listTiming.get(numTimingSlip).getOnoff().equals("1")){
						listTiming.get(numTimingSlip).setOnoff("0");
					}else{
						listTiming.get(numTimingSlip).setOnoff("1");
					}
					myAdapter.notifyDataSetChanged();
				}
            	kongjianNum=0;
            	MeltazoDialog.showUploading.close();
            	String errorInfo=(String) msg.obj;
            	MeltazoDialog.showMessageDialog(errorInfo);
				break;
            }
        };
    };
    
    /**上传超时回调 */		
    private MeltazoDialogCallback callback=new MeltazoDialogCallback() {
		// Upload timeout undoes the pending switch change the same way as a failed reply.
		@Override
		public void timeOut() {
			if(listTiming.get(numTimingSlip).getOnoff().equals("1")){
				listTiming.get(numTimingSlip).setOnoff("0");
			}else{
				listTiming.get(numTimingSlip).setOnoff("1");
			}
			myAdapter.notifyDataSetChanged();
			kongjianNum=0;
		}
	};
}
