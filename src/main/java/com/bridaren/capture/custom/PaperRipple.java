/*
 * Adds a touch ripple to a host view, which must pass its touch events to onTouchEvent and its
 * canvas to onDraw. A press starts a wave at the touch point and schedules run, which keeps
 * starting new waves at the latest finger position. Release or cancel fades every wave and stops
 * those repeats. Each wave moves its radius and alpha through Animations that only report
 * interpolated time, all added to one AnimationSet started on the host view. onDraw clips to the
 * view's rounded bounds, paints the live waves and removes the finished ones.
 */
package com.bridaren.capture.custom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.Iterator;

public class PaperRipple implements Runnable {

    /**
     * Defaults: the wave duration is in ms, alpha uses the 0–255 paint range, and the radius is in
     * pixels.
     */
    private final int EASE_ANIM_DURATION = 200;
    private final int MAX_RIPPLE_ALPHA = 255;
    private final int MAX_RIPPLE_RADIUS = 300;
    private Path mCirclePath = new Path();
    private boolean hasRippleEffect = false;
    private int mEffectColor = 0xffcccccc;
    private RectF mDrawRect;
    private int mMaxRadius = MAX_RIPPLE_RADIUS;
    private int mMaxAlpha = MAX_RIPPLE_ALPHA;
    private int animDuration = EASE_ANIM_DURATION;
    private View mView;
    private AnimationSet mAnimationSet = null;
    private ArrayList<RippleWave> mWavesList = new ArrayList<RippleWave>();
    private int mClipRadius;
    private float _lastX = 0, _lastY = 0;
    private Handler _handler;

    public PaperRipple(View view) {
        mView = view;
        // The view may not have a size yet at construction, so onDraw resets this rectangle before
        // each use.
        mDrawRect = new RectF(0, 0, mView.getWidth(), mView.getHeight());
        // Shared by every wave so that new waves join one running animation on the view.
        mAnimationSet = new AnimationSet(true);
        _handler = new Handler();
    }

    public void setHasRippleEffect(boolean hasRippleEffect) {
        this.hasRippleEffect = hasRippleEffect;
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    public void setEffectColor(int effectColor) {
        mEffectColor = effectColor;
    }

    public void setClipRadius(int radius) {
        mClipRadius = radius;
    }

    public void setRippleSize(int maxRadius) {
        mMaxRadius = maxRadius;
    }

    public void setMaxAlpha(int alpha) {
        mMaxAlpha = alpha;
    }

    /**
     * Reposts itself, so with a 200 ms duration a new wave starts about every 80 ms while the
     * finger is down. It stops only when removeCallbacks runs on up or cancel.
     */
    public void run () {
        if (null != mView) {
            RippleWave ripple = new RippleWave(mView, mAnimationSet, animDuration, mEffectColor);
            ripple.setMaxAlpha(mMaxAlpha);
            ripple.setWaveMaxRadius(mMaxRadius);
            ripple.startWave(_lastX, _lastY);
            mWavesList.add(ripple);
            _handler.postDelayed(this, (int) (animDuration * 0.4));
        }
    }

    public void onTouchEvent(MotionEvent event) {
        // Cancel and up are handled the same way: every wave fades and the repeat is removed.
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_CANCEL) {
            for (RippleWave ripple : mWavesList) {
                ripple.fadeOutWave();
            }
            _handler.removeCallbacks(this);
        } else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
            for (RippleWave ripple : mWavesList) {
                ripple.fadeOutWave();
            }
            _handler.removeCallbacks(this);
        } else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            // Stores the position because run reads it for the waves it starts later.
            _lastX = event.getX();
            _lastY = event.getY();

            RippleWave ripple = new RippleWave(mView, mAnimationSet, animDuration,
                    mEffectColor);
            ripple.setMaxAlpha(mMaxAlpha);
            ripple.setWaveMaxRadius(mMaxRadius);
            ripple.startWave(_lastX, _lastY);
            mWavesList.add(ripple);
            _handler.postDelayed(this, (int) (animDuration * 0.4));
        } else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_MOVE) {
            // Move only updates the position; the next scheduled run starts its wave there.
            _lastX = event.getX();
            _lastY = event.getY();
        }
    }

    public void onDraw(Canvas canvas) {
        // Finished waves are only removed here, inside this check.
        if (hasRippleEffect && mWavesList.size() > 0) {
            mDrawRect.set(0, 0, mView.getWidth(), mView.getHeight());
            mCirclePath.reset();
            // The clip radius rounds the corners so waves do not paint outside rounded view
            // shapes.
            mCirclePath.addRoundRect(mDrawRect, mClipRadius, mClipRadius, Path.Direction.CW);
            canvas.clipPath(mCirclePath);
            Iterator<RippleWave> waveIterator = mWavesList.iterator();
            while (waveIterator.hasNext()) {
                RippleWave ripple = waveIterator.next();
                // The iterator's remove is used so the list can shrink safely while it is being
                // looped over.
                if (ripple.isFinished()) {
                    waveIterator.remove();
                } else {
                    ripple.onDraw(canvas);
                }
            }
        }
    }

    /**
     * One expanding circle with its own centre, radius and alpha, driven by the host's shared
     * AnimationSet.
     */
    private class RippleWave {

        private final float opacityDecayVelocity = 1.75f; // Velocity to animate the ripple opacity
        private View mView;

        private int waveMaxRadius = MAX_RIPPLE_RADIUS;
        private boolean waveFinished = false;

        private float mDownX;
        private float mDownY;
        private float mRadius;
        /**
         * This default set is replaced by the shared one in the constructor.
         */
        private AnimationSet mAnimationSet = new AnimationSet(true);
        private int animDuration = EASE_ANIM_DURATION;
        private int mCircleAlpha = MAX_RIPPLE_ALPHA;
        private int mMaxAlpha = MAX_RIPPLE_ALPHA;
        private Paint mCirclePaint = new Paint();

        public RippleWave(View view, AnimationSet set, int duration, int color) {
            mView = view;
            mAnimationSet = set;
            animDuration = duration;
            mCirclePaint.setColor(color);
        }

        /**
         * Alpha drops linearly, 1.75 times faster than time, and is clamped at 0. With max 255 at
         * t=0.4: 255-0.4*255*1.75=76.5, stored as 76. It reaches 0 at about t=0.57.
         */
        private int waveOpacity(float interpolatedTime) {
            return (int) Math.max(0, mMaxAlpha - interpolatedTime * mMaxAlpha * opacityDecayVelocity);
        }

        private float waveRadius(float interpolatedTime) {
            // The target is 10% beyond the max radius plus 5 px, approached exponentially. For max
            // 300 the target is 335; at t=0.5 the factor is 1-80^-0.5≈0.888, about 297 px, and at
            // t=1 it is ≈0.9875, about 331 px.
            float currentRadius = waveMaxRadius * 1.1f + 5;
            return currentRadius * (1.0f - (float) Math.pow(80, -interpolatedTime));
        }

        public boolean isFinished() {
            return waveFinished;
        }

        public void startWave(float x, float y) {
            mDownX = x;
            mDownY = y;
            mCircleAlpha = mMaxAlpha;

            // Radius animation for hover wave
            ValueGeneratorAnim radiusAnimation = new ValueGeneratorAnim(new InterpolatedTimeCallback() {

                @Override
                public void onTimeUpdate(float interpolatedTime) {
                    mRadius = waveRadius(interpolatedTime);
                    // The host must redraw for each new radius, because nothing else repaints the
                    // view during the animation.
                    mView.invalidate();
                }
            });
            radiusAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            radiusAnimation.setDuration(animDuration);
            radiusAnimation.setAnimationListener(radiusAnimationListener);

            // Opacity animation for hover wave
            ValueGeneratorAnim opacityAnimation = new ValueGeneratorAnim(new InterpolatedTimeCallback() {

                @Override
                public void onTimeUpdate(float interpolatedTime) {
                    mCircleAlpha = waveOpacity(interpolatedTime);
                    mView.invalidate();
                }
            });
            // With a 200 ms duration the fade starts at 130 ms and lasts 40 ms, so it ends before
            // the 200 ms growth does.
            opacityAnimation.setDuration((int) (animDuration * 0.2));
            opacityAnimation.setAnimationListener(opacityAnimationListener);
            opacityAnimation.setStartOffset((int) (animDuration * 0.65));
            mAnimationSet.addAnimation(radiusAnimation);
            mAnimationSet.addAnimation(opacityAnimation);
            // The set is only started again when it is idle; otherwise the new animations are just
            // added to the running set.
            if (!mAnimationSet.hasStarted() || mAnimationSet.hasEnded()) {
                mView.startAnimation(mAnimationSet);
            }
        }

        public void fadeOutWave() {
            // Opacity animation for hover wave
            ValueGeneratorAnim opacityAnimation = new ValueGeneratorAnim(new InterpolatedTimeCallback() {

                @Override
                public void onTimeUpdate(float interpolatedTime) {
                    mCircleAlpha = waveOpacity(interpolatedTime);
                    mView.invalidate();
                }
            });
            opacityAnimation.setDuration((int) (animDuration * 0.2));
            opacityAnimation.setAnimationListener(opacityAnimationListener);
            // An ended set is cleared and restarted with only this fade; a running set just gets
            // the fade added.
            if (mAnimationSet.hasEnded()) {
                mAnimationSet.getAnimations().clear();
                mAnimationSet.addAnimation(opacityAnimation);
                mView.startAnimation(mAnimationSet);
            } else {
                mAnimationSet.addAnimation(opacityAnimation);
            }
        }

        private Animation.AnimationListener radiusAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Every wave fades once it has finished growing, even while the finger is still
                // down.
                fadeOutWave();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        private Animation.AnimationListener opacityAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Read by the outer onDraw, which then removes this wave.
                waveFinished = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        public void onDraw(Canvas canvas) {
            // The alpha is set again on each draw because the animations change mCircleAlpha
            // between frames.
            mCirclePaint.setAlpha(mCircleAlpha);
            canvas.drawCircle(mDownX, mDownY, mRadius, mCirclePaint);
        }

        public void setWaveMaxRadius(int radius) {
            waveMaxRadius = radius;
        }

        public void setMaxAlpha(int alpha) {
            mMaxAlpha = alpha;
        }

    }

    interface InterpolatedTimeCallback {
        void onTimeUpdate(float interpolatedTime);
    }

    /**
     * Changes nothing on the Transformation; it only passes each interpolated time to the
     * callback, which updates wave fields.
     */
    class ValueGeneratorAnim extends Animation {
        private InterpolatedTimeCallback interpolatedTimeCallback;

        ValueGeneratorAnim(InterpolatedTimeCallback interpolatedTimeCallback) {
            this.interpolatedTimeCallback = interpolatedTimeCallback;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            interpolatedTimeCallback.onTimeUpdate(interpolatedTime);
        }
    }
}
