package com.briveno.qiekenao.zxing.camera;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Stand-in for the phone's camera, a device this phone (Robolectric) lacks. Each preview frame is
 * the picture in the file named by the system property qkn.camera.frame (PNG, JPEG, BMP or GIF),
 * handed on the way a camera preview hands frames: NV21 bytes, whose first width*height bytes are
 * the luminance the decoder reads. Without that file the camera can't be opened.
 */
public class CameraManager {
	public static final String FRAME_PROPERTY = "qkn.camera.frame";

	private File frameFile;
	private boolean previewing;

	public CameraManager(Context context) {
	}

	/** The preview would show in holder; this stand-in only checks that there is a frame to give. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		String path = System.getProperty(FRAME_PROPERTY);
		if (path == null || !new File(path).canRead()) {
			throw new IOException("no camera: " + FRAME_PROPERTY + "=" + path);
		}
		frameFile = new File(path);
	}

	public void startPreview() {
		previewing = frameFile != null;
	}

	public void stopPreview() {
		previewing = false;
	}

	public void closeDriver() {
		frameFile = null;
	}

	/**
	 * Sends the next frame to handler as message what, with arg1 the width, arg2 the height and
	 * obj the NV21 bytes. A frame that can't be read is not sent.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (!previewing) {
			return;
		}
		BufferedImage image;
		try {
			image = ImageIO.read(frameFile);
		} catch (IOException e) {
			return;
		}
		if (image == null) {
			return;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int rgb = image.getRGB(x, y);
				int r = (rgb >> 16) & 0xff;
				int g = (rgb >> 8) & 0xff;
				int b = rgb & 0xff;
				nv21[y * width + x] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
			}
		}
		// no colour: the chroma plane stays at its middle value
		for (int i = width * height; i < nv21.length; i++) {
			nv21[i] = (byte) 128;
		}
		handler.obtainMessage(what, width, height, nv21).sendToTarget();
	}
}
