package cn.meltazo.e5_wifi.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap 与 byte[] 互转，用于把头像存进数据库
 */
public class FormatTools {
	/**
	 * It holds no state, so one instance serves every caller.
	 */
	private static FormatTools tools = new FormatTools();

	public static FormatTools getInstance() {
		return tools;
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG ignores the quality value and keeps every pixel.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public Bitmap Bytes2Bitmap(byte[] b) {
		// An empty array gives null without decoding; a null array throws.
		if (b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}
}
