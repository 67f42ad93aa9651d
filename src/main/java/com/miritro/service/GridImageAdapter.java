/*
 * Supplies thumbnails for a gallery over drawable resource ids, with three wraparound slots at
 * each end so the strip seems circular. getView maps each slot to a real index, scales that
 * drawable to 100x100 through parseImage, and tags the view with the index for the activity to
 * read.
 */
package com.miritro.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrarix.sonicexewallpapershd.live.NewHomeActivity;
import com.ralrarix.sonicexewallpapershd.live.R;

import java.util.List;

public class GridImageAdapter extends BaseAdapter {

	public List<Integer> imageUrls;
	private LayoutInflater inflater;
	private Context mContext;

	public GridImageAdapter(Context context, List<Integer> imgDetails) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.imageUrls = imgDetails;
	}

	@Override
	public int getCount() {
		// Three extra slots on each side; 50 images give positions 0 to 55.
		return imageUrls.size() + NewHomeActivity.ADDED_EXTRA;
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first and last three slots wrap around to the other end of the list
		int truePosition;
		if (position < 3) {
			// With 50 images, position 0 maps to index 47.
			truePosition = imageUrls.size() - (3 - position);
		} else {
			if (position < imageUrls.size() + 3) {
				truePosition = position - 3;
			} else {
				// With 50 images, position 53 maps to index 0.
				truePosition = position - (imageUrls.size() + 3);
			}
		}
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.gridimage, parent, false);

		}

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.gridview_image);
		try {
			imageView.setImageBitmap(parseImage(imageUrls.get(truePosition)));
			// Stores the real index, not the slot position.
			imageView.setTag("" + truePosition);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public Bitmap parseImage(int url) {
		Bitmap resizedBitmap = null;
		try {
			Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
					url);
			resizedBitmap = Bitmap.createScaledBitmap(bmp, 100, 100, true);
			// Only the scaled copy is kept; any failure returns null.
			bmp.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resizedBitmap;
	}
}
