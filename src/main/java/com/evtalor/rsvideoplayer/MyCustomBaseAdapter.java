/*
 * Backs a list of videos whose rows show a title, a duration, a WATCHED marker and a rounded
 * thumbnail, with text colored by the stored theme. getView reuses rows through ViewHolder tags
 * and reads stored durations and the theme from default shared preferences. Thumbnails come from a
 * path-keyed bitmap map owned by the adapter. On a miss, a ThumbnailTask builds one on the thread
 * pool. Its onPostExecute fills the row and the map only while the row still shows the same
 * position, and it rounds both real thumbnails and the fallback image with getRoundedCornerBitmap.
 */
package com.evtalor.rsvideoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCustomBaseAdapter extends BaseAdapter {
	/**
	 * Static, so every instance of this adapter reads the list handed to the most recently
	 * constructed one.
	 */
	private static ArrayList<VideoInfo> searchArrayList;

	private LayoutInflater mInflater;
	/**
	 * Thumbnail cache keyed by video path. ThumbnailTask writes to it in onPostExecute, which runs
	 * on the main thread like getView.
	 */
	private HashMap<String, Bitmap> bitmapArray = new HashMap<String, Bitmap>();
	private Context mContext;

	public MyCustomBaseAdapter(Context context, ArrayList<VideoInfo> results) {
		mContext = context;
		searchArrayList = results;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return searchArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the video.
		return position;
	}

	// Getting view for holder
	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated once and keeps its child views in a ViewHolder tag. Recycled rows
		// reuse the holder, and their texts are reset below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.durationView = (TextView) convertView.findViewById(R.id.dur);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.videoPreview);
			holder.watchedView = (TextView) convertView
					.findViewById(R.id.watch);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleView.setText(searchArrayList.get(position).getTitle());
		holder.durationView.setText("");
		holder.watchedView.setText("");
		// A duration known to VideoInfo wins. Otherwise, the value stored under "duration$" plus
		// the path is shown when it is above 0.
		if (searchArrayList.get(position).getDuration() > 0) {
			holder.durationView
					.setText(searchArrayList.get(position)
							.getDurationInSeconds(
									searchArrayList.get(position).getDuration()));
		} else {
			if (loadSavedPreferences("duration$"
					+ searchArrayList.get(position).getPath()) > 0) {
				holder.durationView.setText(searchArrayList.get(position)
						.getDurationInSeconds(
								loadSavedPreferences("duration$"
										+ searchArrayList.get(position)
												.getPath())));
			}
		}
		// A stored duration above 0 for this path marks the video as watched.
		if (loadSavedPreferences("duration$"
				+ searchArrayList.get(position).getPath()) > 0) {
			holder.watchedView.setText("WATCHED");
		}
		// Theme values 0 to 4 pick the text colors. Any other value leaves the colors a recycled
		// row already had.
		if (loadSavedPreferences("DefaultTheme") == 0) {
			holder.titleView.setTextColor(Color.rgb(33, 33, 33));
			holder.durationView.setTextColor(Color.rgb(33, 33, 33));
		} else if (loadSavedPreferences("DefaultTheme") == 1) {
			holder.titleView.setTextColor(Color.rgb(244, 136, 1));
			holder.durationView.setTextColor(Color.rgb(244, 136, 1));
		} else if (loadSavedPreferences("DefaultTheme") == 2) {
			holder.titleView.setTextColor(Color.rgb(13, 164, 149));
			holder.durationView.setTextColor(Color.rgb(13, 164, 149));
		} else if (loadSavedPreferences("DefaultTheme") == 3) {
			holder.titleView.setTextColor(Color.rgb(56, 171, 238));
			holder.durationView.setTextColor(Color.rgb(56, 171, 238));
		} else if (loadSavedPreferences("DefaultTheme") == 4) {
			holder.titleView.setTextColor(Color.rgb(254, 64, 74));
			holder.durationView.setTextColor(Color.rgb(254, 64, 74));
		}

		// Recorded so a ThumbnailTask started for this row can tell whether the row was recycled
		// for another position before the task finished.
		holder.position = position;
		if (holder.imageView != null) {
			try {
				// A cached bitmap is shown at once. Otherwise a task is started, and the row keeps
				// whatever image it had until the task finishes.
				if (bitmapArray.size() > 0 && bitmapArray.get(searchArrayList.get(position).getPath()) != null) {
					holder.imageView.setImageBitmap(bitmapArray.get(searchArrayList.get(position)
							.getPath()));
				} else {
					// The thread pool executor lets thumbnails for several rows build in parallel
					// instead of one after another on the default serial executor.
					new ThumbnailTask(position, holder, bitmapArray, searchArrayList.get(position).getPath(), mContext)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									(Object[]) null);
				}
			} catch (Exception e) {
			}

		}

		return convertView;
	}

	/**
	 * Draws an opaque rounded rectangle the size of the bitmap on a transparent ARGB_8888 canvas,
	 * then draws the bitmap with SRC_IN so only pixels inside that shape remain. pixels is the
	 * corner radius, which is 10 in both calls here.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	private int loadSavedPreferences(String param) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		int result = sharedPreferences.getInt(param, 0);
		return result;
	}

	static class ViewHolder {
		TextView titleView;
		TextView watchedView;
		TextView durationView;
		ImageView imageView;
		int position;
	}

	private static class ThumbnailTask extends AsyncTask<Object, Object, Object> {
		private int mPosition;
		private ViewHolder mHolder;
		private HashMap<String, Bitmap> mBitmapArray;
		private String mPath;
		private Context mContext;

		public ThumbnailTask(int p, ViewHolder v,
				HashMap<String, Bitmap> bitmapArray, String path, Context ctx) {
			mPosition = p;
			mHolder = v;
			mBitmapArray = bitmapArray;
			mPath = path;
			mContext = ctx;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Object doInBackground(Object... ob) {
			// MICRO_KIND asks for a small thumbnail. The call returns null when no frame can be
			// extracted, and onPostExecute handles that case.
			return ThumbnailUtils.createVideoThumbnail(mPath,
					android.provider.MediaStore.Video.Thumbnails.MICRO_KIND);
		}

		@Override
		protected void onPostExecute(Object image) {
			if (mHolder.imageView != null) {
				if (image != null) {
					// Skips a row that was recycled for another position, so a late thumbnail
					// never lands on the wrong video. Nothing is cached then, and a later getView
					// starts a new task.
					if (mHolder.position == mPosition) {
						mHolder.imageView
								.setImageBitmap(getRoundedCornerBitmap(
										(Bitmap) image, 10));
						mBitmapArray.put(mPath, getRoundedCornerBitmap(
												(Bitmap) image, 10));
					}
				} else {
					// When no thumbnail could be made, the bundled thumb_video image is rounded
					// the same way, shown and cached under the path. The failed extraction is then
					// not retried while this adapter lives.
					if (mHolder.position == mPosition) {
						mHolder.imageView
								.setImageBitmap(getRoundedCornerBitmap(
										BitmapFactory
												.decodeResource(
														mContext
																.getResources(),
														R.drawable.thumb_video),
										10));
						mBitmapArray.put(mPath, getRoundedCornerBitmap(
								BitmapFactory.decodeResource(
										mContext.getResources(),
										R.drawable.thumb_video), 10));
					}
				}
			}
		}
	}

}
