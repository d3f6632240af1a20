/*
 * Builds the host home screen as a ViewPager of two pages, each the window decor view of an
 * activity (HostShowActivity, HostListActivity) started through a LocalActivityManager. A row of
 * indicator dots, one ImageView per page, is added to hostpageGroup, with the first dot marked as
 * chosen. When the user switches page, the listener re-marks the dots and sends a network request
 * for that page. Page 0 asks for switch and next-timing data, and the other page asks for the
 * child list. The pager is kept in a public static field.
 */
package cn.meltazo.e5_wifi.fragment;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import cn.meltazo.e5_wifi.HostListActivity;
import cn.meltazo.e5_wifi.HostShowActivity;
import cn.meltazo.e5_wifi.R;
import cn.meltazo.e5_wifi.data.SendData;
import cn.meltazo.e5_wifi.net.Net;
import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.MeltazoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 主机画面的首页，包括两个页面
 */
public class HostFragment extends Fragment {

	private View view, view1, view2;
	private ViewGroup hostpageGroups;
	public static ViewPager pager;
	private ArrayList<View> pageViews;
	private ImageView[] imageViews;
	private ImageView imageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_host_e5wifi, container, false);
		hostpageGroups = (ViewGroup) view
				.findViewById(R.id.hostpageGroup);
		pager = (ViewPager) view.findViewById(R.id.hostpagePager);
		// Must run before the dot array is sized, because it creates pageViews; with the two pages
		// added there, the loop below makes two dots.
		initPagerViewer(savedInstanceState);
		imageViews = new ImageView[pageViews.size()];
		// 联动效果的线圈
		 for (int i = 0; i < pageViews.size(); i++) {
		 imageView = new ImageView(getActivity());
		 LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
		 LayoutParams.WRAP_CONTENT);
		 lp.leftMargin = 20;
		 lp.bottomMargin = 20;
		 imageView.setLayoutParams(lp);
		 imageViews[i] = imageView;
		 if (i == 0) {
		 imageViews[i]
		 .setBackgroundResource(R.drawable.page_indicator_choose);
		 } else {
		 imageViews[i]
		 .setBackgroundResource(R.drawable.page_indicator_default);
		 }
		 hostpageGroups.addView(imageViews[i]);
		 }
		return view;
	}

	class MyPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Sets the selected dot to chosen and every other dot to default, so one dot is
			// highlighted after each switch.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[index]
						.setBackgroundResource(R.drawable.page_indicator_choose);
				if (index != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_default);
				}
			}
			// Each page switch shows the uploading dialog for CG.outTime and sends the request for
			// that page's data; the reply goes to whichever handler is currently in Net.handler.
			if (index == 0) {
				MeltazoDialog.showUploading.show(CG.outTime);
				Net.getSend(SendData.getSwitchAndNextTiming(CG.ID, CG.deviceID));
			} else {
				MeltazoDialog.showUploading.show(CG.outTime);
				Net.getSend(SendData.getSelectChildList(CG.ID, CG.deviceID));
			}
		}
	}

	private void initPagerViewer(Bundle savedInstanceState) {
		pageViews = new ArrayList<View>();
		pageViews.add(activityToView(getActivity(), HostShowActivity.class,
				savedInstanceState));
		pageViews.add(activityToView(getActivity(), HostListActivity.class,
				savedInstanceState));
		pager.setAdapter(new MyPagerAdapter(pageViews));
		// The listener is attached after setCurrentItem(0), so selecting the first page here sends
		// no request.
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/* 当前是用于浏览的适配器 */
	public class MyPagerAdapter extends PagerAdapter {

		/**
		 * Replaced by the constructor argument, so the adapter works on the caller's pageViews
		 * list and page order follows it.
		 */
		List<View> list = new ArrayList<View>();

		public MyPagerAdapter(ArrayList<View> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.removeView(list.get(position));
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Each page view is its own key object: it is added to the pager and returned. That is why
		 * isViewFromObject compares by identity and destroyItem removes the same view.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so restoreState has nothing to read back.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	private View activityToView(Activity activity, Class<?> cls,
			Bundle savedInstanceState) {
		LocalActivityManager manager = new LocalActivityManager(activity, true);
		manager.dispatchCreate(savedInstanceState);
		manager.dispatchResume();
		manager.dispatchDestroy(true);
		Intent intent = new Intent(activity, cls);
		// The class name serves as the embedded activity's id, and the page content is the decor
		// view of the returned Window.
		Window window = manager.startActivity(cls.getName(), intent);
		View view = null;
		// When no window comes back, the method returns null.
		if (window != null) {
			view = window.getDecorView();
		}
		if (view != null) {
			// Makes the embedded decor view visible, clickable and focusable, and lets its
			// children take focus before it, so controls inside the embedded activity get touches
			// and keys.
			view.setVisibility(View.VISIBLE);
			view.setClickable(true);
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			((ViewGroup) view)
					.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards to the superclass; no results are handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
