/*
 * Shows a device's child-unit timers in a pull-to-refresh list that loads in pages. onCreate
 * points the shared Net.handler at this activity's handler and sends the page-0 query. Pulls start
 * GetDataTask, which sends the next query and arms a timeout thread. Replies, network notices and
 * timeouts all reach the handler, which cancels the timeout, recomputes the page from the list
 * size, parses replies into listChild and refreshes MyAdapter. Tapping a configured row opens
 * EditTimingChildActivity with that TimingChild and closes this screen.
 */
package cn.meltazo.e5_gprs;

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

import cn.meltazo.e5_wifi.BaseActivity;
import cn.meltazo.e5_wifi.LoginActivity;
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

/**
 * 子机定时
 */
public class TimingChildActivity extends BaseActivity {

	private ImageView timingChildImageBack;// 返回键
	private TextView timingChildTextSave;// 保存键
	private TextView timingChildTextTitle;// 标题文字
	private PullToRefreshListView pull_refresh_list;
	private MyAdapter myAdapter;
	/**
	 * Public and static; GetDataTask sets it to true before each paged query it sends.
	 */
	public static boolean boolRefresh = false;// 下拉刷新标志位
	private List<TimingChild> listChild = new ArrayList<TimingChild>();// 自定义类集合

	/**
	 * True after a pull-down and false after a pull-up; the handler reads it to decide whether a
	 * 0226 reply replaces or extends listChild.
	 */
	private boolean boolReplace = true;
	/**
	 * Next page index to request, derived from listChild's size by the handler: 0, 6, 12 and 15
	 * rows map to 0, 1, 2 and 3, and any other size leaves it unchanged.
	 */
	private int page = 0;// 页码
	/**
	 * getView reads this by position alongside listChild, so a row with a nonzero num needs an
	 * entry at the same index.
	 */
	private List<HeadPhoto> listHead = new ArrayList<HeadPhoto>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_timingchild_e5gprs);

		// Net delivers replies to this handler, so it is assigned before the first query is sent
		// below.
		Net.handler = handler;
		findViews();
		listener();
		listHead = PhotoTools.getAllPic();// 获得全部图片
		System.out.println("----------->" + listHead.size());
		initIndicator();

		myAdapter = new MyAdapter(this);
		pull_refresh_list.setAdapter(myAdapter);

		// The handler closes this dialog when a reply or network notice arrives.
		MeltazoDialog.showUploading.show(CG.outTime);// 显示等待框
		Net.getSend(SendData.getSelectTimingChild(CG.ID, CG.deviceID, 0));// 发送查询子机定时命令
	}

	private void findViews() {
		timingChildImageBack = (ImageView) this
				.findViewById(R.id.timingChildImageBack);
		timingChildTextSave = (TextView) this
				.findViewById(R.id.timingChildTextSave);
		timingChildTextTitle = (TextView) this
				.findViewById(R.id.timingChildTextTitle);
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// 刷新类型：上拉和下拉
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				boolReplace = true;
				// Restarts paging from page 0 whatever page the pull-ups had reached.
				page = 0;
				new GetDataTask(1, listChild, page).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				boolReplace = false;
				// page still holds the index computed from the current row count, so with 6 rows
				// it is 1 and the next slice is requested.
				new GetDataTask(1, listChild, page).execute();
			}
		});
	}

	private void listener() {
		timingChildImageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initIndicator() {
		pull_refresh_list.getLoadingLayoutProxy(true, false);
		pull_refresh_list.getLoadingLayoutProxy(false, true);
	}

	// 适配器
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;// 布局控件

		public MyAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listChild.size();
		}

		@Override
		public Object getItem(int position) {
			return listChild.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.adapter_item_timingchild_e5gprs, null);// 要填充的layout布局
				// findViewById
				holder.adapterTimingChildLinear = (LinearLayout) convertView
						.findViewById(R.id.adapterTimingChildLinear);
				holder.adaptertimingLinearVisible = (LinearLayout) convertView
						.findViewById(R.id.adaptertimingLinearVisible);
				holder.adapterTimingChildText = (TextView) convertView
						.findViewById(R.id.adapterTimingChildText);
				holder.adaptertimingTextTime1 = (TextView) convertView
						.findViewById(R.id.adaptertimingTextTime1);
				holder.adapterTimingChildImage1 = (ImageView) convertView
						.findViewById(R.id.adapterTimingChildImage1);
				holder.adaptertimingTextTime2 = (TextView) convertView
						.findViewById(R.id.adaptertimingTextTime2);
				holder.adapterTimingChildImage2 = (ImageView) convertView
						.findViewById(R.id.adapterTimingChildImage2);
				holder.adaptertimingTextRepeat = (TextView) convertView
						.findViewById(R.id.adaptertimingTextRepeat);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A num of 0 shows the default numbered label with the extra panel visible. Its click
			// listener is removed because convertView may be a recycled row that had one.
			if (listChild.get(position).getNum() == 0) {
				holder.adapterTimingChildText.setText(getString(R.string.ziji)
						+ " " + (position + 1));
				holder.adaptertimingLinearVisible.setVisibility(View.VISIBLE);
				holder.adapterTimingChildLinear.setOnClickListener(null);
			} else {
				holder.adaptertimingLinearVisible.setVisibility(View.GONE);
				// Configured rows use the head photo name at the same position and fall back to
				// the numbered label, so position 2 reads as the ziji string followed by 3.
				if (listHead.get(position).getName() != null) {
					holder.adapterTimingChildText.setText(""
							+ listHead.get(position).getName());
				} else {
					holder.adapterTimingChildText.setText(getString(R.string.ziji)
							+ " " + (position + 1));
				}
				holder.adapterTimingChildLinear
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The listener reads the TimingChild at click time through the
								// final position, and the activity finishes after starting the
								// editor.
								Intent intent = new Intent(
										TimingChildActivity.this,
										EditTimingChildActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("TimingChild",
										listChild.get(position));
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}
						});
			}

			// Times are stored as digit strings; inserting a colon at index 2 turns 0730 into
			// 07:30. A value shorter than two characters makes insert throw.
			StringBuilder stringBuilder = new StringBuilder(listChild.get(
					position).getTimeOn());
			stringBuilder.insert(2, ":");
			holder.adaptertimingTextTime1.setText(stringBuilder.toString());

			StringBuilder stringBuilder1 = new StringBuilder(listChild.get(
					position).getTimeOff());
			stringBuilder1.insert(2, ":");
			holder.adaptertimingTextTime2.setText(stringBuilder1.toString());

			// Only the string 1 selects the enabled icon; any other value shows the disabled
			// variant.
			if (listChild.get(position).getTimeOnSwitch().equals("1")) {
				holder.adapterTimingChildImage1
						.setBackgroundResource(R.drawable.timing_icon_on);
			} else {
				holder.adapterTimingChildImage1
						.setBackgroundResource(R.drawable.timing_icon_on_1);
			}
			if (listChild.get(position).getTimeOffSwitch().equals("1")) {
				holder.adapterTimingChildImage2
						.setBackgroundResource(R.drawable.timing_icon_off);
			} else {
				holder.adapterTimingChildImage2
						.setBackgroundResource(R.drawable.timing_icon_off_1);
			}
			holder.adaptertimingTextRepeat.setText(CGF.getWeekXingqi(listChild
					.get(position).getRepeat()));
			return convertView;
		}

	}

	/**
	 * Holds a row's views on the inflated view's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		private LinearLayout adapterTimingChildLinear;// 点击
		private LinearLayout adaptertimingLinearVisible;
		private TextView adapterTimingChildText;
		private TextView adaptertimingTextTime1;
		private ImageView adapterTimingChildImage1;
		private TextView adaptertimingTextTime2;
		private ImageView adapterTimingChildImage2;
		private TextView adaptertimingTextRepeat;
	}

	// 下拉 回弹
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		/**
		 * Page index to request; values of 3 and above send nothing.
		 */
		private int xuhao;

		public GetDataTask(int type, List<TimingChild> listChild, int xuhao) {
			this.xuhao = xuhao;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Pages 0 to 2 are fetched. For xuhao 3, reached once 15 rows are loaded, no query
			// goes out and onPostExecute closes the refresh indicator instead.
			if (xuhao < 3) {
				TimingChildActivity.boolRefresh = true;
				Net.boolAcceptData = false;
				// Timeout guard: after CG.outTime milliseconds it posts what 3 to the handler
				// unless the handler interrupts it first, which it does on any message.
				threadOut = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(CG.outTime);
							Message msg = new Message();
							msg.what = 3;
							handler.sendMessage(msg);// 如果到达超时时间，发送超时信息
						} catch (InterruptedException e) {
						}
					}
				});
				threadOut.start();
				Net.getSend(SendData.getSelectTimingChild(CG.ID, CG.deviceID,
						xuhao));// 发送查询子机定时命令
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// For pages below 3 the indicator is closed later by the handler, on a reply or on a
			// timeout.
			if (xuhao > 2) {
				pull_refresh_list.onRefreshComplete();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Interrupting the timeout thread on every message keeps a late timeout from firing
			// after a reply. Its swallowed InterruptedException lets the thread end quietly.
			try {
				if (threadOut != null) {
					threadOut.interrupt();
					threadOut = null;
				}
			} catch (Exception e) {
			}
			switch (msg.what) {
			case 1: // 查询子机定时
				// The page is recomputed before the reply is handled, so even a reply for another
				// command leaves it matching the current row count.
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
				String result = (String) msg.obj;
				// The command code sits in characters 5 to 8 of the reply. The reply must be at
				// least 9 characters, and at least 33 for the 0226 check, or substring throws.
				String baseString = result.substring(5, 9);
				if (baseString.equals("0001")) {// 登陆
					boolean b = AcceptData.getLogin(result);
					if (b) {
						// After a successful login the switch and next-timing query is sent.
						Net.getSend(SendData.getSwitchAndNextTiming(CG.ID,
								CG.deviceID));
					} else {
						MeltazoDialog.showUploading.close();// 关闭等待框
					}
				} else if (baseString.equals("0005")) {// 删除设备确认
					// A confirmed deletion closes the connection, clears the stored device ID and
					// all photos, and returns to LoginActivity.
					boolean b = AcceptData.getDeleteDevice(result);
					if (b) {
						Net.getClose();
						GShare.getClearDeviceID(TimingChildActivity.this);// 清空设备编号
						// 清空图片
						PhotoTools.getDeleteAll();
						Intent intent = new Intent(TimingChildActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
					}
				} else if ("0226".equals(result.substring(29, 33))) {
					// A pull-down sets boolReplace to true, so the list is cleared and rebuilt from page
					// 0. A pull-up appends the new rows at the current page.
					if (boolReplace == true) {
						// Because the list is cleared first, the size chain below always resolves
						// to page 0, so a pull-down reply is parsed as page 0.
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
						AcceptData.getSelectTimingChild(result, page,
								listChild);
						myAdapter.notifyDataSetChanged();
					} else {
						// With 6 rows loaded, page 1 is passed together with the existing list.
						AcceptData
								.getSelectTimingChild(result, page, listChild);
						myAdapter.notifyDataSetChanged();
					}
					// Recomputed after parsing so the next pull-up asks for the following page: 6
					// rows growing to 12 moves page from 1 to 2.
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
			// Network notice: ends the refresh, closes the waiting dialog and shows msg.obj as
			// text.
			case 2: // 网络信息。提示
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
				MeltazoDialog.showMessageDialog((String) msg.obj);
				break;
			// Timeout posted by threadOut: ends the refresh indicator and shows the timeout
			// message.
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
				MeltazoDialog.showMessageDialog(R.string.chaoshi);
			default:
				break;
			}
		}
	};
	/**
	 * Pending timeout thread. GetDataTask starts it, and the handler interrupts it and sets it
	 * back to null.
	 */
	Thread threadOut = null;// 超时

}
