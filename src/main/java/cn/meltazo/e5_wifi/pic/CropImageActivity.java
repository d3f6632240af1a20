package cn.meltazo.e5_wifi.pic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltazo.e5_wifi.BaseActivity;
import cn.meltazo.e5_wifi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁图：显示传入的图片(extra "path")，保存时取居中的正方形写成文件，把它的路径作为 "path" 返回
 */
public class CropImageActivity extends BaseActivity {
	private ImageView titleImageBack;
	private TextView titleTextTitle;
	private TextView titleTextSave;
	private ImageView cropImageView;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image_e5wifi);
		titleImageBack = (ImageView) findViewById(R.id.titleImageBackE5wifi);
		titleTextTitle = (TextView) findViewById(R.id.titleTextTitleE5wifi);
		titleTextTitle.setText(R.string.caijian);
		titleTextSave = (TextView) findViewById(R.id.titleTextSaveE5wifi);
		titleTextSave.setText(R.string.baocun);
		cropImageView = (ImageView) findViewById(R.id.cropImageView);

		// A missing extra or an unreadable file gives null; the screen then finishes without a
		// result, which the caller sees as RESULT_CANCELED.
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		if (bitmap == null) {
			Toast.makeText(this, R.string.weizhaodaotupian, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		cropImageView.setImageBitmap(bitmap);

		titleImageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		titleTextSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: a 400×300 bitmap gives size 300, with offsets 50 and 0.
				int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
				Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
						(bitmap.getHeight() - size) / 2, size, size);
				// The timestamped name makes each save a new file in the app's private files
				// directory; earlier crops are not removed.
				File file = new File(getFilesDir(), "crop_" + System.currentTimeMillis() + ".png");
				try {
					FileOutputStream out = new FileOutputStream(file);
					// PNG is lossless, so the quality value 100 has no effect.
					square.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (IOException e) {
					// On failure the screen stays open, so the user can save again.
					Toast.makeText(CropImageActivity.this, R.string.caozuoshibai, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				// Absolute path of the new square PNG, under the same extra name as the input.
				data.putExtra("path", file.getAbsolutePath());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
