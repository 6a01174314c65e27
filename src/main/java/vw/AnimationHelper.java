/*
 * Plays transitions that replace an old child view with a new one inside a parent group: a
 * fade-in, a horizontal slide, and a two-stage 3D flip about the X axis. The slide and the flip
 * remove the old view from the parent once their animations end. The flip keeps the new view gone
 * while the first half plays, then posts a SwapViews that shows it and plays the second half.
 * Rotate3dAnimation computes each frame of the flip, and every animation keeps its final state.
 */
package vw;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
	
	/**
	 * Length in milliseconds shared by every animation built here.
	 */
	private static final int ANIMATION_DURATION = 500;
	
	/**
	 * Camera depth reached during a flip, as a fraction of the view's width; a 200px-wide view
	 * gets a depth of -80.
	 */
	private static final float ANIMATION_Z_DEPTH_PERCENTAGE = -.4f;
	
	private ViewGroup parentView;
	
	public AnimationHelper(ViewGroup parent){
		parentView = parent;
	}
	
	/**
	 * Start and stop are fractions of the view's own width, so 0 to -1 slides it fully out to the
	 * left and 1 to 0 brings it in from the right.
	 */
	private Animation createMoveAnim(float start, float stop){
		Animation a = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, start, 
			Animation.RELATIVE_TO_SELF, stop, 
			Animation.RELATIVE_TO_SELF, 0, 
			Animation.RELATIVE_TO_SELF, 0
		);
		a.setDuration(ANIMATION_DURATION);
		a.setFillAfter(true);
		a.setInterpolator(new AccelerateInterpolator());
		a.startNow();
		return a;
	}
	
	/**
	 * Pivots on the view's centre, so the view must already be laid out; a zero width gives a zero
	 * pivot and no depth.
	 */
	private Rotate3dAnimation createRotationAnim(View v, float start, float stop, boolean reverse, Interpolator i){
		// Find the center of the view
		final float centerX = v.getWidth() / 2.0f;
		final float centerY = v.getHeight() / 2.0f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, stop, centerX, centerY, ANIMATION_Z_DEPTH_PERCENTAGE * v.getWidth(), reverse);
		rotation.setDuration(ANIMATION_DURATION);
		rotation.setFillAfter(true);
		rotation.setInterpolator(i);
		return rotation;
	}
	
	public void applyFadeIn(View newView){
		Animation alpha = new AlphaAnimation(0f, 1f);
		alpha.setDuration(ANIMATION_DURATION);
		alpha.startNow();
		alpha.setFillAfter(true);
		alpha.setInterpolator(new AccelerateInterpolator());
		newView.startAnimation(alpha);
	}
	
	/**
	 * Both views move at once; the old view's removal is posted to the parent's queue, so it runs
	 * after the animation-end callback has returned.
	 */
	public void applyMoveAnim(final View oldView, final View newView){
		Animation in = createMoveAnim(0.0f, -1.0f);
		in.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				parentView.post(new Runnable(){
					@Override
					public void run(){
						parentView.removeView(oldView);
					}
				});
			}
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationStart(Animation animation) { }
		});
		oldView.startAnimation(in);
		newView.startAnimation(createMoveAnim(1.0f, 0.0f));
	}
	
	/**
	 * In the first half the group turns from 0 to -90 degrees with the new view gone; at its end
	 * the second half, 90 to 0, is built from the new view's size and posted as a SwapViews.
	 */
	public void applyRotation(final View oldView, final View newView){
		// animate in
		newView.setVisibility(View.GONE);
		Rotate3dAnimation in = createRotationAnim(oldView, 0, -90, true, new AccelerateInterpolator());
		in.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				// swap views
				Rotate3dAnimation out = createRotationAnim(newView, 90, 0, false, new DecelerateInterpolator());
				parentView.post(new SwapViews(oldView, newView, out));
			}
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationStart(Animation animation) { }
		});
		// The animation runs on the parent, so the whole group turns, while its pivot and depth
		// come from the old view's size.
		parentView.startAnimation(in);
	}
	
	/**
	 * Runnable that swaps two views and plays the supplied animation
	 */
	public final class SwapViews implements Runnable {
		/**
		 * The view hidden and then removed when the second half ends.
		 */
		private View view;
		/**
		 * The view made visible before the second half plays.
		 */
		private View viewNew;
		/**
		 * The second half of the flip, played on the parent.
		 */
		private Animation animation;
		
		public SwapViews(View oldView, View newView, Animation anim) {
			view = oldView;
			viewNew = newView;
			animation = anim;
		}

		@Override
		public void run() {
			// Hiding and showing come before the animation starts, so the second half turns the
			// new view in; the old view is removed only when it ends.
			view.setVisibility(View.GONE);
			viewNew.setVisibility(View.VISIBLE);
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					parentView.removeView(view);
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
	
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
			});
			parentView.startAnimation(animation);
			
		}
	}
	
	/**
	 * Rotates about the X axis from mFromDegrees to mToDegrees around the given pivot while moving
	 * the camera along Z; reverse moves from 0 toward mDepthZ, otherwise from mDepthZ back to 0.
	 */
	public static class Rotate3dAnimation extends Animation {

	     private final float mFromDegrees;   // this is the starting angle of the animation
	     private final float mToDegrees;		   // this is the ending angle of the animation
	     private final float mCenterX;		   // this is the x coordinate of the center of our animating view
	     private final float mCenterY;		   // this is the y coordinate of the center of our animating view
	     private final float mDepthZ;		   // this is the depth of the translation
		 private final boolean mReverse;	   // this selects the direction of the depth translation over time
		
		 private Camera mCamera;               // the camera we'll use for our 3d effects
	
		public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse){
			mFromDegrees = fromDegrees;
			mToDegrees = toDegrees;
			mCenterX = centerX;
			mCenterY = centerY;
			mDepthZ = depthZ;
			mReverse = reverse;
		}
		
		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight){
			super.initialize(width, height, parentWidth, parentHeight);
			// The Camera is created here, so applyTransformation depends on initialize having run
			// first.
			mCamera = new Camera();
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t){
			// angle interpolates from mFromDegrees to mToDegrees
			// according to how much of the animation this step represents
			final float fromDegrees = mFromDegrees;
			// Linear in the already-interpolated time: from 90 to 0 at time 0.25 gives 67.5
			// degrees.
			float degrees = fromDegrees + (mToDegrees - fromDegrees) * interpolatedTime;
			final float centerX = mCenterX;
			final float centerY = mCenterY;
			final Camera camera = mCamera;
	
			final Matrix matrix = t.getMatrix();
			
			// save and restore bracket the frame's changes, so each frame starts from an unmoved
			// camera instead of adding to the last one.
			camera.save();
			// With a depth of -80 at time 0.25, reverse gives -20, moving toward -80, and the
			// other direction gives -60, moving back toward 0.
			if(mReverse){
				camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
			}else{
				camera.translate(0.0f, 0.0f, mDepthZ * (1 - interpolatedTime));
			}
			camera.rotateX(degrees);
			camera.getMatrix(matrix);
			camera.restore();
	
			// Moves the pivot to the origin before the camera transform and back after it, so the
			// turn happens about the view's centre rather than its top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
	
}
