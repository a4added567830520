/*
 * Extracts video frames with MediaMetadataRetriever to use as thumbnails. createVideoThumbnail
 * returns a scaled bitmap synchronously. createVideoImg posts the work to the calling thread's
 * looper and sets the frame on an ImageView. setVideoBitmap decodes a frame at a given time on a
 * new thread and posts it back to the view. Each path releases the retriever in finally and
 * swallows extraction errors, which leaves the bitmap null.
 */
package com.veltetro.djzc.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.widget.ImageView;

import java.util.HashMap;

public class ThumbnailUtil extends ThumbnailUtils {

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static Bitmap createVideoThumbnail(String filePath, int width, int height) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int kind = MediaStore.Video.Thumbnails.MICRO_KIND;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// The overload that takes a headers map is used from Ice Cream Sandwich on, and
				// older releases take the path alone.
				retriever.setDataSource(filePath, new HashMap<String, String>());
			} else {
				retriever.setDataSource(filePath);
			}
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
		} catch (RuntimeException ex) {
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
			}
		}

		// When a frame was read, extractThumbnail scales and center-crops it to width by height
		// and recycles the full frame.
		if (kind == Images.Thumbnails.MICRO_KIND && bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void createVideoImg(final String filePath, final ImageView imageview) {
		// new Handler() binds to the calling thread's looper, so the caller needs one, and the
		// extraction runs later on that thread.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				int kind = MediaStore.Video.Thumbnails.MINI_KIND;
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						retriever.setDataSource(filePath, new HashMap<String, String>());
					} else {
						retriever.setDataSource(filePath);
					}
					bitmap = retriever.getFrameAtTime();
				} catch (IllegalArgumentException ex) {
				} catch (RuntimeException ex) {
				} finally {
					try {
						retriever.release();
					} catch (Exception ex) {
					}
				}

				if (kind == Images.Thumbnails.MICRO_KIND && bitmap != null) {
					bitmap = ThumbnailUtils.extractThumbnail(bitmap,
							imageview.getWidth(), imageview.getWidth(),
							ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				}
				imageview.setImageBitmap(bitmap);

			}
		});
	}

	public static void setVideoBitmap(final String url, final ImageView imageView, final long time) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				MediaMetadataRetriever rev = new MediaMetadataRetriever();
				Bitmap bitmap = null;
				try {
					// An error leaves bitmap null, which clears the view's image.
					rev.setDataSource(url, new HashMap<String, String>());
					// time is in milliseconds but getFrameAtTime takes microseconds, so 1500
					// becomes 1,500,000 and the sync frame closest to it is returned.
					bitmap = rev.getFrameAtTime(time * 1000,
							MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				} catch (RuntimeException ex) {
				} finally {
					try {
						rev.release();
					} catch (Exception ex) {
					}
				}
				final Bitmap frame = bitmap;
				imageView.post(new Runnable() {

					@Override
					public void run() {
						imageView.setImageBitmap(frame);
					}
				});
			}
		}).start();

	}

}
