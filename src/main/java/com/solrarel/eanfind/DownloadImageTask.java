/*
 * Downloads a single bitmap on the AsyncTask background thread from the first URL passed to
 * execute, and onPostExecute then sets it on the ImageView on the UI thread.
 */
package com.solrarel.eanfind;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Télécharge une image hors du thread UI et la pose sur la vue ; un échec laisse la vue telle quelle.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView image;

	public DownloadImageTask(ImageView image) {
		this.image = image;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// Any exception, such as a malformed URL or a network error, turns into null, as does data
		// BitmapFactory cannot decode. The stream is closed even when decoding throws.
		try {
			InputStream in = new URL(urls[0]).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null)
			image.setImageBitmap(result);
	}
}
