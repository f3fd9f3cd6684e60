package com.google.zxing.client.android;

import java.io.File;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stand-in for the camera QR code scanner (the camera is a device, not available here). Instead
 * of a camera frame it decodes, with zxing, the QR code in the image file named by the system
 * property "tfws.qrcode.image", and returns RESULT_OK with the text in the "SCAN_RESULT" extra,
 * or RESULT_CANCELED when there is no image or no code in it.
 */
public class CaptureActivity extends Activity {

	public static final String IMAGE_PROPERTY = "tfws.qrcode.image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(
					ImageIO.read(new File(System.getProperty(IMAGE_PROPERTY))))));
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", new MultiFormatReader().decode(bitmap).getText()));
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
