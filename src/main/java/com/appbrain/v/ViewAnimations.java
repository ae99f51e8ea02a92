/*
 * Animates a view's width or margins over 200 ms by rewriting its layout params on every animation
 * frame and calling requestLayout, so the parent lays the view out again each time. The
 * Transformation argument is never used. Each public method first checks that the view has no
 * animation or that its animation has ended, so a call made during a running animation is ignored.
 * expand and collapse measure the view with no limits to get its natural width, then run between a
 * tiny width and that width, ending with the width set back to WRAP_CONTENT. animateMargins moves
 * all four margins from their current values to the given targets.
 */
package com.appbrain.v;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ViewAnimations {

	/**
	 * Holds no fields, so one instance can serve any number of views.
	 */
	public ViewAnimations(@SuppressWarnings("unused") ViewGroup v) {
	}

	/**
	 * Expands the view. Does nothing if there is an animation in progress.
	 */
	public final void expand(final View view) {
		if (view.getAnimation() == null || view.getAnimation().hasEnded()) {
			// A measure spec of 0 is UNSPECIFIED mode with size 0, so the measured width is the
			// view's natural width with no limit from the parent.
			view.measure(0, 0);
			final int targetWidth = view.getMeasuredWidth();

			Animation a = new Animation() {

				@Override
				protected final void applyTransformation(float interpolatedTime, @SuppressWarnings("unused")
				Transformation t) {
					view.setVisibility(View.VISIBLE);
					// On the last frame the fixed width is replaced by WRAP_CONTENT, so the view
					// sizes itself again after the animation.
					if (interpolatedTime >= 1) {
						view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					} else {
						// For example, a targetWidth of 300 at time 0.5 gives 150; at time 0.001
						// it truncates to 0 and Math.max raises it to 1.
						view.getLayoutParams().width = Math.max(1, (int) (targetWidth * interpolatedTime));
					}
					view.requestLayout();
				}

				@Override
				public final boolean willChangeBounds() {
					return true;
				}
			};

			// The view starts visible at width 1 before the first frame, so it does not show at
			// its old size.
			view.setVisibility(View.VISIBLE);
			view.getLayoutParams().width = 1;
			view.requestLayout();

			a.setDuration(200);
			view.startAnimation(a);
		}
	}

	/**
	 * Animates the view's margins to the given values. Does nothing if there is
	 * an animation in progress.
	 */
	public final void animateMargins(final View view, final int leftMargin, final int topMargin, final int rightMargin,
			final int bottomMargin, final Animation.AnimationListener listener) {
		if (view.getAnimation() == null || view.getAnimation().hasEnded()) {
			final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			final int oldLeft = lp.leftMargin, oldRight = lp.rightMargin, oldTop = lp.topMargin;
			final int oldBottom = lp.bottomMargin;
			// Deltas between target and start margins; for example, an old right margin of 10 and
			// a target of 50 give w = 40, and time 0.25 gives 10 + 10 = 20.
			final int w = rightMargin - oldRight;
			final int h = bottomMargin - oldBottom;
			final int l = leftMargin - oldLeft;
			final int t = topMargin - oldTop;
			Animation a = new Animation() {

				@Override
				protected final void applyTransformation(float interpolatedTime,
						@SuppressWarnings("unused") Transformation transformation) {
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
					// The last frame writes the exact targets, so truncation by the int casts
					// leaves no remainder.
					if (interpolatedTime >= 1) {
						lp.leftMargin = leftMargin;
						lp.rightMargin = rightMargin;
						lp.topMargin = topMargin;
						lp.bottomMargin = bottomMargin;
					} else {
						lp.leftMargin = oldLeft + (int) (interpolatedTime * l);
						lp.rightMargin = oldRight + (int) (interpolatedTime * w);
						lp.topMargin = oldTop + (int) (interpolatedTime * t);
						lp.bottomMargin = oldBottom + (int) (interpolatedTime * h);
					}
					view.requestLayout();
				}

				@Override
				public final boolean willChangeBounds() {
					return true;
				}
			};

			a.setDuration(200);
			if (listener != null) {
				a.setAnimationListener(listener);
			}
			view.startAnimation(a);
		}
	}

	/**
	 * Collapses the view. Does nothing if there is an animation in progress.
	 */
	public final void collapse(final View view) {
		if (view.getAnimation() == null || view.getAnimation().hasEnded()) {

			view.measure(0, 0);
			final int initialWidth = view.getMeasuredWidth();

			Animation a = new Animation() {

				@Override
				protected final void applyTransformation(float interpolatedTime, @SuppressWarnings("unused")
				Transformation t) {
					// Ending sets the view to GONE and puts WRAP_CONTENT back in place of the last
					// shrunk width.
					if (interpolatedTime >= 1) {
						view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
						view.setVisibility(View.GONE);
					} else {
						// For example, initialWidth 200 at time 0.5 gives 100; once truncation
						// reaches 0 the view is hidden before the last frame.
						int w = (int) (initialWidth * (1 - interpolatedTime));
						if (w != 0) {
							view.getLayoutParams().width = w;
							view.requestLayout();
						} else {
							view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
							view.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public final boolean willChangeBounds() {
					return true;
				}
			};

			// Making the view visible first means the collapse can be seen even when the view
			// starts out hidden.
			view.setVisibility(View.VISIBLE);
			a.setDuration(200);
			view.startAnimation(a);
		}
	}
}
