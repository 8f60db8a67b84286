package com.briveno.qiekenao.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Rows come in like cards dealt from below: each new row rises from below its place while it
 * tilts back upright. Callers hand it the list with setAbsListView.
 */
public class CardsAnimationAdapter extends AnimationAdapter {

	private static final float START_TRANSLATION_DP = 150f;
	private static final float START_ROTATION_X = 15f;

	public CardsAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	@Override
	public Animator[] getAnimators(ViewGroup parent, View view) {
		float startY = START_TRANSLATION_DP * parent.getResources().getDisplayMetrics().density;
		return new Animator[] {
				ObjectAnimator.ofFloat(view, "translationY", startY, 0),
				ObjectAnimator.ofFloat(view, "rotationX", START_ROTATION_X, 0) };
	}
}
