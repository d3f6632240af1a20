package cn.meltazo.e5_wifi.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import cn.meltazo.e5_wifi.R;
import cn.meltazo.e5_wifi.net.Net;

/**
 * Dialogs on the screen in front (CG.context): the wait dialog showUploading, which times out,
 * and plain message dialogs.
 */
public class MeltazoDialog {

	/**
	 * There is one shared instance, so a new show replaces whatever wait was in progress.
	 */
	public static MeltazoDialog showUploading = new MeltazoDialog();

	private ProgressDialog dialog;
	private MeltazoDialogCallback callback;
	/**
	 * Bound to the main looper, so the timeout runs on the UI thread, where the dialog can be
	 * dismissed.
	 */
	private final Handler timer = new Handler(Looper.getMainLooper());

	/**
	 * When the wait runs out: closes the dialog, lets the callback undo what the user did, and
	 * tells the screen in front with what 2 and the timeout text.
	 */
	private final Runnable timeOut = new Runnable() {
		@Override
		public void run() {
			// Copied before close() clears the field; otherwise the callback would be lost.
			MeltazoDialogCallback back = callback;
			close();
			if (back != null) {
				back.timeOut();
			}
			if (Net.handler != null) {
				Net.handler.obtainMessage(2, CG.context.getString(R.string.chaoshi)).sendToTarget();
			}
		}
	};

	public void show(int ms) {
		show(ms, null);
	}

	public void show(int ms, MeltazoDialogCallback callback) {
		// Cancels any earlier pending timeout and dismisses its dialog, so only the latest wait
		// can time out.
		close();
		this.callback = callback;
		// Indeterminate and not cancelable, so the back key cannot dismiss it; CG.context must be
		// an activity still on screen.
		dialog = ProgressDialog.show(CG.context, "", CG.context.getString(R.string.qingdengdai), true, false);
		timer.postDelayed(timeOut, ms);
	}

	public void close() {
		timer.removeCallbacks(timeOut);
		// Cleared so that a normal close never fires the callback.
		callback = null;
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				// The screen that showed it is already gone.
			}
			dialog = null;
		}
	}

	public static void showMessageDialog(int message) {
		showMessageDialog(CG.context.getString(message));
	}

	public static void showMessageDialog(String message) {
		// Needs CG.context to be an activity on screen.
		new AlertDialog.Builder(CG.context).setTitle(R.string.tishi).setMessage(message)
				.setPositiveButton(R.string.queding, null).show();
	}
}
