/*
 * Horizontal scroll view that turns each scroll change into edge events. It compares the old and
 * new left offsets with 0 and with the farthest reachable offset, and tells the registered
 * listener when the strip reaches or leaves either end. Nothing is reported until a listener has
 * been set and the view holds a child.
 */
package com.solrarel.eanfind;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Bandeau horizontal qui signale quand il atteint ou quitte chacune de ses extrémités.
 */
public class ExtendedHorizontalScrollView extends HorizontalScrollView {

	public interface IScrollStateListener {
		void onScrollMostLeft();

		void onScrollFromMostLeft();

		void onScrollMostRight();

		void onScrollFromMostRight();
	}

	private IScrollStateListener scrollStateListener;

	public ExtendedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollStateListener(IScrollStateListener listener) {
		scrollStateListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollStateListener == null || getChildCount() == 0)
			return;
		// This is the farthest scroll offset, the first child's width minus this view's width. For
		// example, a 500 px child in a 100 px view gives 400, so scrolling from 350 to 400 fires
		// onScrollMostRight.
		int max = getChildAt(0).getWidth() - getWidth();
		// Each check fires only when the old and new offsets lie on opposite sides of an edge, so
		// further scrolls on the same side raise nothing. Left and right are tested independently,
		// so one jump across the whole strip raises two events.
		if (l <= 0 && oldl > 0)
			scrollStateListener.onScrollMostLeft();
		else if (l > 0 && oldl <= 0)
			scrollStateListener.onScrollFromMostLeft();
		if (l >= max && oldl < max)
			scrollStateListener.onScrollMostRight();
		else if (l < max && oldl >= max)
			scrollStateListener.onScrollFromMostRight();
	}
}
