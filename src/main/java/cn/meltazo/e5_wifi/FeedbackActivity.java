/*
 * Collects free-text feedback and hands it to another app: the send button in the title bar checks
 * the text and, if it is non-empty, calls sendMailByIntent. That method builds a text/plain
 * ACTION_SEND intent with an email recipient and opens the system chooser. The app sends nothing
 * itself; the user finishes in the chosen app.
 */
package cn.meltazo.e5_wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meltazo.e5_wifi.util.MeltazoDialog;

public class FeedbackActivity extends BaseActivity {
	
	private ImageView titleImageBack;
	private TextView titleTextTitle;
	private TextView titleTextSave;
	private EditText feedbackEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		titleImageBack = (ImageView) findViewById(R.id.titleImageBack);
		titleTextTitle = (TextView) findViewById(R.id.titleTextTitle);
		feedbackEdit = (EditText) findViewById(R.id.feedbackEdit);
		
		titleTextTitle.setText(R.string.yijianfankui);
		
		titleTextSave = (TextView) findViewById(R.id.titleTextSave);
		titleTextSave.setText(R.string.fasong);
		
		titleImageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleTextSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = feedbackEdit.getText().toString();
				// Only an exactly empty field is rejected; text made only of spaces passes through
				// and is sent on.
				if (str.equals("")) {
					MeltazoDialog.showMessageDialog(R.string.qingshurunindefankuiyijian);
				} else {
					sendMailByIntent(str);
				}
			}
		});
	}
	
	/**
	 * The subject reuses the screen's title string and the body is the typed text as entered;
	 * wrapping the intent in createChooser makes the system list matching apps instead of using a
	 * default.
	 */
	public void sendMailByIntent(String str) {
		String[] receiver = new String[] { "feedback@vendor.example"};
		String mySubject = getString(R.string.yijianfankui);
		String myCc = "";
		String mybody = str;
		Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
		myIntent.setType("text/plain");
		myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, receiver);
		myIntent.putExtra(android.content.Intent.EXTRA_CC, myCc);
		myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySubject);
		myIntent.putExtra(android.content.Intent.EXTRA_TEXT, mybody);
		startActivity(Intent.createChooser(myIntent, "mail test"));
	}
	
}
