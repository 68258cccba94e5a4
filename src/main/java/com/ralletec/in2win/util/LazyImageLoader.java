/*
 * Fetches images over HTTP off the UI thread, caches them as files in an imageCache folder under
 * the external cache directory, and shows them in ImageViews through a Handler. A request first
 * looks for the cached file. Otherwise an AsyncTask downloads the image, may scale it down to
 * maxWidth and maxHeight, and writes the file. It then posts the bitmap to the view if that view
 * still wants the same URL. A batch preloader fills the cache and reports to a listener. The
 * two-argument getLoader hands out one shared instance, and every construction resets the static
 * cache path.
 */
package com.ralletec.in2win.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LazyImageLoader implements AbsListView.OnScrollListener {
	private static final String TAG = LazyImageLoader.class.getSimpleName();

	private BitmapFactory.Options opts;
	private Handler handler;
	private static LazyImageLoader instance;
	/**
	 * Maps each view to the URL most recently requested for it, so a download finishing for an
	 * older URL is dropped and a reused view keeps the right image.
	 */
	private static ConcurrentHashMap<ImageView, String> cache = new ConcurrentHashMap<ImageView, String>();
	/**
	 * Static but set only by the constructor, so exists and getImageFile need a loader to have
	 * been built first.
	 */
	private static String CACHE_FILE_PATH;

	private Context context;

	// basic auth support
	private String username = null;
	private String password = null;

	/**
	 * When false, loadImage does nothing; it is read and written only through the synchronized
	 * methods below.
	 */
	private boolean load = true;

	private boolean acceptAnySsl = false;

	/**
	 * -1 means no limit; scaling applies only when both limits are set.
	 */
	private float maxWidth = -1;
	private float maxHeight = -1;

	/**
	 * Private, so instances come from the getLoader factories; also creates the cache folder if it
	 * is missing.
	 */
	private LazyImageLoader(Handler handler, Context ctx) {
		this.handler = handler;
		this.context = ctx;
		this.opts = new BitmapFactory.Options();
		CACHE_FILE_PATH = context.getExternalCacheDir() + "/imageCache/";

		File cacheDir = new File(CACHE_FILE_PATH);

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public LazyImageLoader setAcceptAnySsl(boolean val) {
		this.acceptAnySsl = val;
		return this;
	}
	
	public float getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(float maxHeight) {
		this.maxHeight = maxHeight;
	}

	public float getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(float maxWidth) {
		this.maxWidth = maxWidth;
	}

	/**
	 * Sets the basic authentication username and password for later URL loads
	 */
	public LazyImageLoader setAuth(String username, String password) {
		this.username = username;
		this.password = password;
		return this;
	}

	/**
	 * checks to see if the image file already exists in the filesystem
	 */
	public static boolean exists(String file) {
		File image = new File(CACHE_FILE_PATH + file);
		return image.exists();
	}

	/**
	 * Returns null rather than a File for a missing image, so callers can test for a cached copy
	 * in one step.
	 */
	public static File getImageFile(String file) {
		File image = new File(CACHE_FILE_PATH + file);
		if (!image.exists()) {
			return null;
		} else {
			return image;
		}
	}

	public static File getImageFile(PreloadImageInfo info) {
		return getImageFile(info.filename);
	}

	/**
	 * Lazily builds the shared instance; while it exists, the handler and context passed in later
	 * calls are ignored.
	 */
	public static LazyImageLoader getLoader(Handler handler, Context context) {
		if (instance == null) {
			instance = new LazyImageLoader(handler, context);
		}
		return instance;
	}

	/**
	 * @param maxWidth
	 *            - images larger than this will be scaled down to the max
	 *            param.
	 * @param maxHeight
	 *            - images larger than this will be scaled down to the max
	 *            param.
	 */
	public static LazyImageLoader getLoader(Handler handler, Context context,
			float maxWidth, float maxHeight) {
		// Unlike the two-argument form, this builds a separate loader that is not stored as the
		// shared instance.
		LazyImageLoader l = new LazyImageLoader(handler, context);
		l.maxWidth = maxWidth;
		l.maxHeight = maxHeight;
		return l;
	}

	public void loadImage(ImageView imageView, View progress, String url) {
		loadImage(imageView, progress, url, null);
	}

	/**
	 * A null or empty filename falls back to the last URL segment. The view's entry is recorded
	 * before either path starts, so the check in onPostExecute sees it.
	 */
	public void loadImage(ImageView imageView, View progress, String url,
			String filename) {
		if (shouldLoad()) {
			ImageInfo info = new ImageInfo(url, filename, imageView, progress);

			synchronized (cache) {
				cache.put(info.view, info.url);
			}

			// check cache first
			File image = new File(CACHE_FILE_PATH + info.filename);
			// A cached file is decoded on the handler's thread and never downloaded again, however
			// old it is.
			if (image.exists()) {
				loadImageFromDisk(imageView, info.filename, progress);
			}
			else {
				try {
						new ImageDownloadTask(acceptAnySsl).execute(info);
				} catch (KeyManagementException e) {
				} catch (UnrecoverableKeyException e) {
				} catch (NoSuchAlgorithmException e) {
				} catch (KeyStoreException e) {
				}
			}
		}
	}

	/**
	 * Errors while building the task are reported to the listener as a failed preload instead of
	 * being thrown.
	 */
	public void preloadImages(List<PreloadImageInfo> imageMap,
			OnImagesPreloadedListener listener) {
		try {
			PreloadImageInfo[] arr = new PreloadImageInfo[imageMap.size()];
			imageMap.toArray(arr);
			new ImagePreLoader(listener, acceptAnySsl).execute(arr);
		} catch (Exception e) {
			if (listener != null) {
				listener.onImagesPreLoaded(false);
			}
		}
	}

	private void loadImageFromDisk(final ImageView imageView,
			final String fileName, final View progress) {

		// Decoding runs on the handler's thread, not the caller's; a file that fails to decode
		// sets a null bitmap.
		handler.post(new Runnable() {

			@Override
			public void run() {
				Bitmap bmp = BitmapFactory.decodeFile(CACHE_FILE_PATH
						+ fileName);
				imageView.setImageBitmap(bmp);
				if (progress != null) {
					progress.setVisibility(View.INVISIBLE);
				}
			}

		});

	}

	private Bitmap loadImageFromUrl(DefaultHttpClient client, String url,
			String filename) {
		Bitmap bmp = null;

		HttpGet get = new HttpGet(url);

		// Credentials are scoped to the URL's host on port 443 and stay on the client that was
		// passed in.
		if (username != null && password != null) {
			client.getCredentialsProvider().setCredentials(
					new AuthScope(get.getURI().getHost(), 443),
					new UsernamePasswordCredentials(username, password));
		}

		try {
			HttpResponse resp = client.execute(get);

			HttpEntity entity = resp.getEntity();
			try (InputStream content = entity.getContent()) {
				bmp = BitmapFactory.decodeStream(content);
			}

			float scale = 1f;

			// Fits the image inside both limits with one factor, trying the overflowing side
			// first. With 200x200 limits, a 400x100 image gets 0.5 from its width and becomes
			// 200x50, and a 100x400 image gets 0.5 from its height and becomes 50x200. Images
			// already inside both limits keep scale 1 and are not copied.
			if (bmp != null && maxWidth != -1 && maxHeight != -1) {
				// determine if the resulting bitmap is larger than the max
				if (bmp.getWidth() > maxWidth) {
					scale = maxWidth / bmp.getWidth();
					if ((bmp.getHeight() * scale) > maxHeight) {
						scale = maxHeight / bmp.getHeight();
					}
				} else if (bmp.getHeight() > maxHeight) {
					scale = maxHeight / bmp.getHeight();
					if ((bmp.getWidth() * scale) > maxWidth) {
						scale = maxWidth / bmp.getWidth();
					}
				}

				if (scale != 1) {
					bmp = Bitmap.createScaledBitmap(bmp,
							((int) (bmp.getWidth() * scale)),
							((int) (bmp.getHeight() * scale)), true);
				}
			}

			// The scaled bitmap, not the downloaded bytes, is stored as JPEG at quality 75 under
			// the given name, so later requests for that name load the smaller copy.
			File image = new File(CACHE_FILE_PATH + filename);
			if (bmp != null) {
				image.createNewFile();
				try (FileOutputStream out = new FileOutputStream(image)) {
					bmp.compress(Bitmap.CompressFormat.JPEG, 75, out);
				}
			}
		} catch (ClientProtocolException e) {
			bmp = null;
		} catch (IOException e) {
			bmp = null;
		}

		return bmp;
	}

	private synchronized boolean shouldLoad() {
		return load;
	}

	private synchronized void stopLoad() {
		load = false;
	}

	private synchronized void startLoad() {
		load = true;
	}

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int scrollState) {
	}

	/**
	 * One task is created per request. Its client is built in the constructor, on the calling
	 * thread, so construction can throw.
	 */
	private class ImageDownloadTask extends AsyncTask<ImageInfo, Void, ImageInfo> {
		private DefaultHttpClient httpClient;

		public ImageDownloadTask(boolean acceptAllSsl)
				throws NoSuchAlgorithmException, KeyManagementException,
				UnrecoverableKeyException, KeyStoreException {
			DefaultHttpClient httpClient = new DefaultHttpClient();

			if (acceptAllSsl) {
				this.httpClient = AcceptAnySslClient
						.getAcceptAnySslClient(httpClient);
			} else {
				this.httpClient = httpClient;
			}

		}

		@Override
		protected ImageInfo doInBackground(ImageInfo... arg) {
			// Runs on a background thread; only the first argument is used.
			arg[0].image = loadImageFromUrl(httpClient, arg[0].url,
					arg[0].filename);
			return arg[0];
		}

		@Override
		protected void onPostExecute(final ImageInfo result) {
			// Shown only if the URL is still the one last requested for this view.
			if (result != null && result.url.equals(cache.get(result.view))
					&& result.image != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						result.view.setImageBitmap(result.image);
						if (result.progress != null) {
							result.progress.setVisibility(View.INVISIBLE);
						}
						// Drops the request's references to the view and bitmap once they are
						// shown.
						result.destroy();
					}

				});
			}
		}

	}

	private class ImagePreLoader extends
			AsyncTask<PreloadImageInfo, Void, Void> {
		private OnImagesPreloadedListener listener;
		private DefaultHttpClient httpClient;
		private boolean success = true;

		public ImagePreLoader(OnImagesPreloadedListener listener,
				boolean acceptAllSSL) throws NoSuchAlgorithmException,
				KeyManagementException, UnrecoverableKeyException,
				KeyStoreException {
			DefaultHttpClient httpClient = new DefaultHttpClient();

			if (acceptAllSSL) {
				// add support for bypassing ssl
				this.httpClient = AcceptAnySslClient
						.getAcceptAnySslClient(httpClient);
			} else {
				this.httpClient = httpClient;
			}

			this.listener = listener;
		}

		@Override
		protected Void doInBackground(PreloadImageInfo... arg) {

			// Already-cached files are skipped. Success is reported after the loop, unless a
			// download gave no image.
			for (PreloadImageInfo info : arg) {
				// check if the image exists here
				File f = new File(CACHE_FILE_PATH + info.filename);
				if (!f.exists()) {
					// cache this thing!
					if (loadImageFromUrl(httpClient, info.url, info.filename) == null) {
						success = false;
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Runs on the UI thread after every download in the batch has finished.
			if (listener != null) {
				listener.onImagesPreLoaded(success);
			}
		}
	}

	/**
	 * Deletes every cached file and the folder, forgets recorded view requests, and clears the
	 * shared instance so the next getLoader builds a new one.
	 */
	public void onDestory() {
		File cacheDir = new File(CACHE_FILE_PATH);
		if (cacheDir.exists()) {
			for (File i : cacheDir.listFiles()) {
				i.delete();
			}
			cacheDir.delete();
		}
		cache.clear();
		instance = null;
	}

	public static class PreloadImageInfo {
		public PreloadImageInfo(String imageURL, String filename) {
			this.url = imageURL;
			if (filename == null || filename.length() == 0) {
				// generate filename
				this.filename = imageURL
						.substring(imageURL.lastIndexOf("/") + 1);
			} else {
				// use specified filename
				this.filename = filename;
			}
		}

		public String url;
		public String filename;
	}

	public static class ImageInfo {
		public String url;
		public String filename;
		public Bitmap image;
		public ImageView view;
		public View progress;

		public ImageInfo(String url, String filename, ImageView view,
				View progress) {
			this.url = url;
			this.view = view;
			this.progress = progress;
			if (filename == null || filename.length() == 0) {
				// generate filename
				this.filename = url.substring(url.lastIndexOf("/") + 1);
			} else {
				// use specified filename
				this.filename = filename;
			}
		}

		public ImageInfo(String url, ImageView view, View progress) {
			this(url, null, view, progress);
		}

		public void destroy() {
			view = null;
			url = null;
			filename = null;
			image = null;

			progress = null;
		}
	}

	public interface OnImagesPreloadedListener {
		public void onImagesPreLoaded(boolean success);
	}
}
