/*
 * Shows a device's timer entries in a list and lets the user switch each one on or off, or open
 * one for editing. onCreate routes network replies to this activity's handler, fills the list with
 * six placeholder entries and requests the real list from the server. The handler parses each
 * reply by a type code in the reply string and updates listTiming, which the adapter renders. A
 * toggle flips its entry locally first and records the row in numTimingSlip and kongjianNum. A
 * failure reply, an error message or a dialog timeout flips that row back.
 */
package cn.meltazo.e5_gprs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.meltazo.e5_wifi.BaseActivity;
import cn.meltazo.e5_wifi.EditTimingActivity;
import cn.meltazo.e5_wifi.LoginActivity;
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
 * Screen listing the timers of the device identified by CG.ID and CG.deviceID.
 */
public class TimingAccount extends BaseActivity {

    private ImageView titleImageBack;// 返回
    private TextView titleTextSave;// 保存和编辑
    private ListView timingListView;
    private MyAdapter myAdapter;
    /**
     * When true, rows show an arrow instead of the switch and a row tap opens the editor.
     */
    boolean isEditMode = false;
    /**
     * Starts with the six entries from init and is replaced when a 0221 reply arrives; adapter
     * positions index straight into it.
     */
    private List<Timing> listTiming = new ArrayList<Timing>();
    /**
     * Row index of the most recent toggle, read when that toggle has to be reverted; being static
     * it is shared by every instance of this activity.
     */
    private static int numTimingSlip;// 定时滑动块
    /**
     * Set to 1 while a toggle is waiting for its reply and 0 otherwise.
     */
    private int kongjianNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_e5gprs);

        // Installed before any request is sent, so every reply and error from Net reaches the
        // handler below.
        Net.handler = handler;
        // Runs before the adapter is set, so the list has rows with a valid time string before the
        // server answers.
        init();
        findViews();
        listener();

        myAdapter = new MyAdapter(TimingAccount.this);
        timingListView.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();

        // Shown without a callback, so a timeout on the initial load does not revert any switch.
        MeltazoDialog.showUploading.show(CG.outTime);
        // The reply comes back as message 1 with type 0221 and refills listTiming.
        Net.getSend(SendData.getSelectTiming(CG.ID, CG.deviceID));
    }

    private void findViews() {
        titleImageBack = (ImageView) findViewById(R.id.titleImageBack1);
        titleTextSave = (TextView) findViewById(R.id.titleTextSave1);
        timingListView = (ListView) findViewById(R.id.timingListView);
    }

    private void listener() {
        titleImageBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves edit mode and clears any pending toggle before the screen closes.
                kongjianNum = 0;
                isEditMode = false;
                titleTextSave.setText(R.string.bianji);
                TimingAccount.this.finish();
            }
        });
        titleTextSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap swaps between view and edit mode; the redraw then swaps the switch and
                // the arrow on every row.
                kongjianNum = 0;
                if (isEditMode) {
                    isEditMode = false;
                    titleTextSave.setText(R.string.bianji);
                } else {
                    isEditMode = true;
                    titleTextSave.setText(R.string.baocun);
                }
                myAdapter.notifyDataSetChanged();

            }
        });
        timingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                kongjianNum = 0;
                // Taps only act in edit mode; the chosen Timing is passed under "Timing" with
                // entryNum 1, and this screen closes instead of staying on the back stack.
                if (isEditMode) {
                    Intent intent = new Intent(TimingAccount.this,
                            EditTimingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Timing", listTiming.get(position));
                    bundle.putInt("entryNum", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    TimingAccount.this.finish();
                }
            }
        });
    }

    private void init() {
        // Placeholders numbered "1" to "6": switched off, repeat "0000000", state "F", time
        // "0000".
        for (int i = 0; i < 6; i++) {
            Timing timing = new Timing();
            timing.setNum(i + 1 + "");
            timing.setOnoff("0");
            timing.setRepeat("0000000");
            timing.setStateOnoff("F");
            timing.setTime("0000");
            listTiming.add(timing);
        }
    }

    /**
     * Renders listTiming, one row per entry; a switch change sends that entry's new state to the
     * server.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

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
            // Returns the position, not the Timing; the click handler reads listTiming directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // New rows are inflated once and their child views cached in a ViewHolder tag;
            // recycled rows reuse the cache.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_item_timing_e5gprs, null);

                vh.adaptertimingLinear = (LinearLayout) convertView
                        .findViewById(R.id.adaptertimingLinear);
                vh.adaptertimingImageOnoff = (ImageView) convertView
                        .findViewById(R.id.adaptertimingImageOnoff);
                vh.adaptertimingTextTime = (TextView) convertView
                        .findViewById(R.id.adaptertimingTextTime);
                vh.adaptertimingTextRepeat = (TextView) convertView
                        .findViewById(R.id.adaptertimingTextRepeat);
                vh.adaptertimingSlip = (SlipButton) convertView
                        .findViewById(R.id.adaptertimingSlip);
                vh.adaptertimingImageRight = (ImageView) convertView
                        .findViewById(R.id.adaptertimingImageRight);
                vh.adaptertimingImageRight.setVisibility(View.GONE);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Visibility is set on every bind because a recycled row keeps whatever the previous
            // mode left.
            if (isEditMode) {
                vh.adaptertimingImageRight.setVisibility(View.VISIBLE);
                vh.adaptertimingSlip.setVisibility(View.GONE);
            } else {
                vh.adaptertimingImageRight.setVisibility(View.GONE);
                vh.adaptertimingSlip.setVisibility(View.VISIBLE);
            }
            // Only "1" checks the switch; any other value shows it off.
            if (listTiming.get(position).getOnoff().equals("1")) {
                vh.adaptertimingSlip.setCheck(true);
            } else {
                vh.adaptertimingSlip.setCheck(false);
            }
            // Only "N" shows the on icon; anything else, including the placeholder "F", shows the
            // off icon.
            if (listTiming.get(position).getStateOnoff().equals("N")) {
                vh.adaptertimingImageOnoff.setBackgroundResource(R.drawable.timing_icon_on);
            } else {
                vh.adaptertimingImageOnoff.setBackgroundResource(R.drawable.timing_icon_off);
            }
            // The time is four digits, hours then minutes; "0730" is shown as "07:30".
            String time = listTiming.get(position).getTime();
            vh.adaptertimingTextTime.setText(time.substring(0, 2) + ":"
                    + time.substring(2, 4));
            vh.adaptertimingTextRepeat.setText(CGF.getWeekXingqi(listTiming.get(position)
                    .getRepeat()));

            // The listener is replaced on each bind, so it always refers to the row's current
            // position.
            vh.adaptertimingSlip.SetOnChangedListener(new SlipButton.OnChangedListener() {

                @Override
                public void OnChanged(boolean CheckState) {
                    // The row is recorded and the value flipped before sending, so the reply, an
                    // error or a timeout knows which entry to flip back.
                    numTimingSlip = position;
                    kongjianNum = 1;
                    if (CheckState) {
                        (listTiming.get(position)).setOnoff("1");
                    } else {
                        (listTiming.get(position)).setOnoff("0");
                    }
                    // The callback lets a timeout undo this toggle.
                    MeltazoDialog.showUploading.show(CG.outTime, callback);
                    // 定时开关
                    Net.getSend(SendData.getTimingOne(CG.ID, CG.deviceID, listTiming.get(position)));
                }
            });
            return convertView;
        }
    }

    /**
     * On timeout, inverts the onoff of the last toggled row back and redraws; it does not check
     * kongjianNum.
     */
    private MeltazoDialogCallback callback = new MeltazoDialogCallback() {

        @Override
        public void timeOut() {
            if (listTiming.get(numTimingSlip).getOnoff().equals("1")) {
                (listTiming.get(numTimingSlip)).setOnoff("0");
            } else {
                (listTiming.get(numTimingSlip)).setOnoff("1");
            }
            myAdapter.notifyDataSetChanged();
            kongjianNum = 0;
        }
    };

    private class ViewHolder {
        private LinearLayout adaptertimingLinear;
        private ImageView adaptertimingImageOnoff;
        private TextView adaptertimingTextTime;
        private TextView adaptertimingTextRepeat;
        private SlipButton adaptertimingSlip;
        private ImageView adaptertimingImageRight;
    }

    // 处理返回过来的数据
    private Handler handler = new Handler() {

        // Message 1 carries a reply string in msg.obj; message 2 carries error text to show.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    MeltazoDialog.showUploading.close();
                    // 成功的处理
                    String result = (String) msg.obj;
                    // The first type code is read from characters 5 to 8 of the reply.
                    String type = result.substring(5, 9);
                    if ("0001".equals(type)) {
                        // After a successful login the switch and timer state is requested again;
                        // either way no further parsing is done.
                        if (AcceptData.getLogin(result)) {
                            Net.getSend(SendData.getSwitchAndNextTiming(CG.ID, CG.deviceID));
                        } else {
                            MeltazoDialog.showUploading.close();
                        }
                        return;
                    }
                    // Reply 0005 confirms the device was removed: the connection closes, the
                    // stored device ID and all photos are deleted, and the user returns to login.
                    if ("0005".equals(type)) {
                        if (AcceptData.getDeleteDevice(result)) {
                            Net.getClose();
                            GShare.getClearDeviceID(TimingAccount.this);
                            PhotoTools.getDeleteAll();
                            Intent intent = new Intent(TimingAccount.this, LoginActivity.class);
                            startActivity(intent);

                            TimingAccount.this.finish();
                        } else {
                            MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
                        }
                        return;
                    }
                    // Other replies carry their type code at characters 29 to 32, so they must be
                    // at least 33 characters long.
                    type = result.substring(29, 33);

                    // The server's list replaces the placeholders entirely.
                    if ("0221".equals(type)) {
                        listTiming.clear();
                        AcceptData.getTimingSelectData(result, listTiming);
                        myAdapter.notifyDataSetChanged();
                    }
                    // Reply 0214 answers a toggle: the pending flag is cleared, and on failure the
                    // recorded row is flipped back and a failure message shown.
                    if ("0214".equals(type)) {
                        kongjianNum = 0;
                        if (!AcceptData.getTimingOne(result)) {
                            MeltazoDialog.showMessageDialog(R.string.caozuoshibai);
                            if (listTiming.get(numTimingSlip).getOnoff().equals("1")) {
                                (listTiming.get(numTimingSlip)).setOnoff("0");
                            } else {
                                (listTiming.get(numTimingSlip)).setOnoff("1");
                            }
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 2:
                    // The switch is reverted on an error message only when kongjianNum is 1: a
                    // toggle still waiting for its reply.
                    if (kongjianNum == 1) {
                        if (listTiming.get(numTimingSlip).getOnoff().equals("1")) {
                            (listTiming.get(numTimingSlip)).setOnoff("0");
                        } else {
                            (listTiming.get(numTimingSlip)).setOnoff("1");
                        }
                        myAdapter.notifyDataSetChanged();
                    }
                    // The flag is cleared, the dialog closed and the error text shown whether or
                    // not a toggle was pending.
                    kongjianNum = 0;
                    MeltazoDialog.showUploading.close();
                    MeltazoDialog.showMessageDialog((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
