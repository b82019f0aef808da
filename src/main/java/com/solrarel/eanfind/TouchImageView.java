/*
 * Image view that passes every touch to a ScaleGestureDetector; its listener keeps the total zoom
 * in echelle and applies each step to matrice around the pinch focus. Once the image is zoomed
 * past 1, one-finger moves outside a pinch shift the same matrix by the distance moved since the
 * previous event.
 */
package com.solrarel.eanfind;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image zoomable : on pince pour agrandir (de 1 à 4 fois) et on déplace l'image une fois agrandie.
 */
public class TouchImageView extends ImageView {
	private final Matrix matrice = new Matrix();
	private final ScaleGestureDetector detecteur;
	private float echelle = 1f;
	private float dernierX, dernierY;

	public TouchImageView(Context context) {
		super(context);
		detecteur = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// On the first pinch the current fitted matrix is copied before switching to
				// MATRIX, so the image keeps its place instead of jumping.
				if (getScaleType() != ScaleType.MATRIX) {
					matrice.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				// The target scale is clamped to the range 1 to 4, then turned back into a
				// relative step. For example, at echelle 3 with a gesture factor of 2, the target
				// 6 clamps to 4, facteur becomes 4/3 and echelle ends at exactly 4.
				float facteur = Math.max(1f, Math.min(4f, echelle * d.getScaleFactor())) / echelle;
				echelle *= facteur;
				matrice.postScale(facteur, facteur, d.getFocusX(), d.getFocusY());
				setImageMatrix(matrice);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detecteur.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && echelle > 1f && !detecteur.isInProgress()) {
			matrice.postTranslate(event.getX() - dernierX, event.getY() - dernierY);
			setImageMatrix(matrice);
		}
		// The position is stored on every event, including ACTION_DOWN, so the first move of a
		// drag shifts the image only by its own delta.
		dernierX = event.getX();
		dernierY = event.getY();
		return true;
	}
}
