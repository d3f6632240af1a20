/*
 * Shows the current device's timing entries in a paged pull-to-refresh list, and sends every
 * server reply through one Handler. onCreate installs that handler as Net.handler, shows a loading
 * dialog and requests page 0. Pulling the list down or up starts a GetDataTask, which arms a
 * timeout thread and then sends a request for the current page. Replies arrive as what 1 (reply
 * content), 2 (error text) or 3 (timeout); each one cancels the timeout thread, recomputes page
 * from listChild's size and ends the refresh animation.
 */
package cn.meltazo.e5_wifi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.meltazo.e5_wifi.data.AcceptData;
import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.entity.TimingChild;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.sqlite.HeadPhoto;
import cn.meltazo.e5_wifi.sqlite.PhotoTools;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.CGF;
import cn.meltazo.e5_wifi.util.MeltazoDialog;
import cn.meltazo.e5_wifi.util.GShare;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class TimingChildActivity extends BaseActivity {
	private ImageView timingChildImageBack;
	private TextView timingChildTextSave;
	private TextView timingChildTextTitle;
	private MyAdapter myAdapter;
	private PullToRefreshListView pull_refresh_list;
	/**
	 * Rows shown by MyAdapter; the handler fills it through AcceptData.getSelectTimingChild,
	 * clearing it first when boolReplace is true.
	 */
	private List<TimingChild> listChild = new ArrayList<TimingChild>();
	/**
	 * Chooses whether the next list reply replaces listChild (true) or appends to it (false); it
	 * starts true so the reply to the first request fills an empty list.
	 */
	private boolean boolReplace = true;
	private boolean boolRefresh = false;
	/**
	 * Page index sent with the next request, derived from listChild's size: 0 items give 0, 6 give
	 * 1, 12 give 2 and 15 give 3, while any other size leaves it unchanged.
	 */
	private int page = 0;
	/**
	 * Indexed by the same position as listChild in getView, so a row's name comes from the entry
	 * at its position.
	 */
	private List<HeadPhoto> listHead = new ArrayList<HeadPhoto>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timingchild_e5wifi);
		// Must be set before the first Net.getSend so that replies reach this activity's handler.
		Net.handler = handler;
		findViews();
		listener();
		listHead = PhotoTools.getAllPic();
		initIndicator();
		
		myAdapter=new MyAdapter(TimingChildActivity.this);
		pull_refresh_list.setAdapter(myAdapter);
		MeltazoDialog.showUploading.show(CG.outTime);
		// The reply arrives as what 1 with boolReplace still true, so it replaces the empty list.
		Net.getSend(SendData.getSelectTimingChild(CG.ID,CG.deviceID,0));		
	}
	
	private void findViews() {
		timingChildImageBack = (ImageView) findViewById(R.id.timingChildImageBack);
		timingChildTextSave = (TextView) findViewById(R.id.timingChildTextSave);
		timingChildTextTitle = (TextView) findViewById(R.id.timingChildTextTitle);
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables the pull-down callback (reload from page 0) and the pull-up callback (load
		// the next page).
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				// Pull-down restarts at page 0, and boolReplace makes the reply replace the list instead
				// of extending it.
				boolReplace = true;
				page=0;
				new GetDataTask(1,listChild,page).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				// Pull-up keeps the current page, and boolReplace false makes the reply append to
				// listChild.
				boolReplace = false;
				new GetDataTask(1,listChild,page).execute();
			}

			

		});
	}

	private void listener() {
		timingChildImageBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				TimingChildActivity.this.finish();
			}
		});
	}
	private void initIndicator() {
		pull_refresh_list.getLoadingLayoutProxy(true, false);
		pull_refresh_list.getLoadingLayoutProxy(false, true);
	}
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listChild.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_item_timingchild_e5wifi, null);
				viewholder.adapterTimingChildLinear = (LinearLayout) convertView.findViewById(R.id.adapterTimingChildLinear);
				viewholder.adaptertimingLinearVisible = (LinearLayout) convertView.findViewById(R.id.adaptertimingLinearVisible);
				viewholder.adapterTimingChildText = (TextView) convertView.findViewById(R.id.adapterTimingChildText);
				viewholder.adaptertimingTextTime1 = (TextView) convertView.findViewById(R.id.adaptertimingTextTime1);
				viewholder.adapterTimingChildImage1 = (ImageView) convertView.findViewById(R.id.adapterTimingChildImage1);
				viewholder.adaptertimingTextTime2 = (TextView) convertView.findViewById(R.id.adaptertimingTextTime2);
				viewholder.adapterTimingChildImage2 = (ImageView) convertView.findViewById(R.id.adapterTimingChildImage2);
				viewholder.adaptertimingTextRepeat = (TextView) convertView.findViewById(R.id.adaptertimingTextRepeat);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// Entries with num 0 get a default label plus a 1-based index, e.g. position 2 shows
			// the label followed by " 3". The click listener is cleared because rows are recycled,
			// and a view reused from a clickable row would otherwise keep opening the editor.
			if(listChild.get(position).getNum()==0){
				viewholder.adapterTimingChildText.setText(getString(R.string.ziji)+" "+(position+1));
				viewholder.adaptertimingLinearVisible.setVisibility(View.VISIBLE);
				viewholder.adapterTimingChildLinear.setOnClickListener(null);
			}else{
				viewholder.adaptertimingLinearVisible.setVisibility(View.GONE);
				// A null name falls back to the same default label and index used for num 0
				// entries.
				if(listHead.get(position).getName()!=null){
					viewholder.adapterTimingChildText.setText(""+listHead.get(position).getName());
				}else{
					viewholder.adapterTimingChildText.setText(getString(R.string.ziji)+" "+(position+1));
				}
				
				// The chosen TimingChild is passed as a Serializable under the key "TimingChild",
				// and this activity then finishes.
				viewholder.adapterTimingChildLinear.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TimingChildActivity.this,EditTimingChildActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("TimingChild",listChild.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				});
			}
			
			// The time string gets a colon after its first two characters, e.g. "0830" becomes
			// "08:30"; the string needs at least two characters, or insert throws.
			StringBuilder sb = new StringBuilder(listChild.get(position).getTimeOn());
			sb.insert(2, ":");
			viewholder.adaptertimingTextTime1.setText(sb.toString());
			StringBuilder sb2 =new StringBuilder(listChild.get(position).getTimeOff());
			sb2.insert(2, ":");
			viewholder.adaptertimingTextTime2.setText(sb2.toString());
			// Only the value "1" selects the active icon; any other value selects the "_1"
			// variant, and the off switch below works the same way.
			if(listChild.get(position).getTimeOnSwitch().equals("1")){
				viewholder.adapterTimingChildImage1.setBackgroundResource(R.drawable.timing_icon_on);
			}else{
				viewholder.adapterTimingChildImage1.setBackgroundResource(R.drawable.timing_icon_on_1);
			}
			if(listChild.get(position).getTimeOffSwitch().equals("1")){
				viewholder.adapterTimingChildImage2.setBackgroundResource(R.drawable.timing_icon_off);
			}else{
				viewholder.adapterTimingChildImage2.setBackgroundResource(R.drawable.timing_icon_off_1);
			}
			
			
			viewholder.adaptertimingTextRepeat.setText(CGF.getWeekXingqi(listChild.get(position).getRepeat()));
			return convertView;
		}

	}

	private class ViewHolder {
		private LinearLayout adapterTimingChildLinear;
		private TextView adaptertimingTextRepeat;
		private TextView adaptertimingTextTime1;
		private ImageView adapterTimingChildImage1;
		private TextView adaptertimingTextTime2;
		private ImageView adapterTimingChildImage2;
		private TextView adapterTimingChildText;
		private LinearLayout adaptertimingLinearVisible;
	}
	/**
	 * Only xuhao is kept from the constructor. A request is sent only when xuhao < 3 (pages 0 to
	 * 2), and the refresh is ended here only when xuhao > 2. For page 3 no request goes out and
	 * the spinner stops at once; for lower pages the handler stops it when a reply or the timeout
	 * arrives.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		private int xuhao;
		public GetDataTask(int chu,List<TimingChild> list,int xuhao) {
			this.xuhao = xuhao;
		}

		@Override
		protected String doInBackground(Void... arg0) {
				if (xuhao < 3) {
					boolRefresh = true;
					Net.boolAcceptData = false;
			        // Timeout watchdog: after CG.outTime it posts what 3. The handler interrupts
			        // and clears this thread on every message, so any reply that arrives first
			        // cancels the timeout; it starts before the request is sent.
			        threadOut=new Thread(new Runnable() {		
						@Override
						public void run() {
				     		 try {
				     			 Thread.sleep(CG.outTime);
				     			 Message message=new Message();
				     			 message.what=3;
				     			 handler.sendMessage(message);
				     		 } catch (InterruptedException e) {
				     		 }					
						}	
					});
				    // The watchdog starts before the request is sent, so even a very fast reply
				    // finds it running and can cancel it.
				    threadOut.start();
					// xuhao is sent as the page index of the requested entries.
					Net.getSend(SendData.getSelectTimingChild(CG.ID,CG.deviceID,xuhao));
				}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (xuhao > 2) {
				pull_refresh_list.onRefreshComplete();
			}
		}

	}

	//---下拉刷新结束---
	
	//---接收handler---
	Thread threadOut=null;
	/**
	 * Handles the reply from every Net request made while this activity is Net.handler, together
	 * with the watchdog's timeout. It is created on the activity's thread, so handleMessage runs
	 * there and can touch the list and its adapter.
	 */
	private Handler handler= new Handler(){
     	public void handleMessage(android.os.Message msg) {
     		super.handleMessage(msg);
     		try {
     			// Interrupting the watchdog on any message stops a timeout from firing after a
     			// reply has already arrived.
     			if (threadOut != null) {
     				threadOut.interrupt();
     				threadOut = null;
     			}
     		} catch (Exception e) {
     		}
     		switch (msg.what) {
     		case 1:
     			if (listChild.size() == 0) {
					page = 0;
				} else if (listChild.size() == 6) {
					page = 1;
				} else if (listChild.size() == 12) {
					page = 2;
				} else if (listChild.size() == 15) {
					page = 3;
				}
     			pull_refresh_list.onRefreshComplete();
     			MeltazoDialog.showUploading.close();
     			String content = (String)msg.obj;
     			// Characters 5 to 8 hold the reply key: "0001" is a login reply and "0005" is a
     			// device deletion reply. Any other key falls through to the check on characters 29
     			// to 32 for a list reply ("0226").
     			String contentKey = content.substring(5, 9);
     			if (contentKey.equals("0001")){
     				//登录
     				if(AcceptData.getLogin(content)){
     					// After a successful login, the switch state and next-timing request is
     					// sent on the same connection.
     					Net.getSend(SendData.getSwitchAndNextTiming(CG.ID,CG.deviceID));
     				}else{
     					MeltazoDialog.showUploading.close();
     				}
     			}else if(contentKey.equals("0005")){
     				//删除设备
     				if(AcceptData.getDeleteDevice(content)){
     					// A successful deletion closes the connection, clears the stored device ID
     					// and all saved photos, and then returns to LoginActivity.
     					Net.getClose();
     					GShare.getClearDeviceID(TimingChildActivity.this);
						PhotoTools.getDeleteAll();
     					Intent intent = new Intent(TimingChildActivity.this,LoginActivity.class);
     					startActivity(intent);
     			    	finish();
     				}else{
     					MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
     				}
     			} else if("0226".equals(content.substring(29, 33))){
     				// On replace, clearing the list makes its size 0, so page becomes 0 before
     				// parsing. On append, the reply is parsed at the current page, so the rows are
     				// added after the existing ones.
     				if (boolReplace) {
						listChild.clear();
						if (listChild.size() == 0) {
							page = 0;
						} else if (listChild.size() == 6) {
							page = 1;
						} else if (listChild.size() == 12) {
							page = 2;
						} else if (listChild.size() == 15) {
							page = 3;
						}
						AcceptData.getSelectTimingChild(content,page,listChild);
						myAdapter.notifyDataSetChanged();
					} else {
						AcceptData.getSelectTimingChild(content,page,listChild);
						myAdapter.notifyDataSetChanged();
					}
     			// Recomputed after parsing so the next pull-up asks for the following page, e.g. 6
     			// entries give page 1 and 12 give page 2.
     			if (listChild.size() == 0) {
					page = 0;
				} else if (listChild.size() == 6) {
					page = 1;
				} else if (listChild.size() == 12) {
					page = 2;
				} else if (listChild.size() == 15) {
					page = 3;
				}
     				
     			}
     			break;
     		case 2:
     			if (listChild.size() == 0) {
					page = 0;
				} else if (listChild.size() == 6) {
					page = 1;
				} else if (listChild.size() == 12) {
					page = 2;
				} else if (listChild.size() == 15) {
					page = 3;
				}
     			pull_refresh_list.onRefreshComplete();
     			MeltazoDialog.showUploading.close();
     			// For what 2, msg.obj carries the error text that is shown to the user.
     			MeltazoDialog.showMessageDialog((String)msg.obj);
     			break;
     		case 3:
     			if (listChild.size() == 0) {
					page = 0;
				} else if (listChild.size() == 6) {
					page = 1;
				} else if (listChild.size() == 12) {
					page = 2;
				} else if (listChild.size() == 15) {
					page = 3;
				}
     			pull_refresh_list.onRefreshComplete();
     			// what 3 comes only from the watchdog thread, after CG.outTime passes with no
     			// message reaching this handler.
     			MeltazoDialog.showMessageDialog(R.string.chaoshi);
     			break;
     		}
     	};
     };
	
}
