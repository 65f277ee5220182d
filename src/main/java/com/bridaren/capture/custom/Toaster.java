/*
 * Shows a centered toast with one symbol character on a colored circle, optionally animated. The
 * preset overload maps each TOAST_PRESET to a symbol, background color, animation resource and
 * duration, then calls the general overload. That overload builds the view and shows the toast.
 * When the duration is neither standard length, it also cancels the toast after that many
 * milliseconds.
 */
package com.bridaren.capture.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.bridaren.capture.R;
import com.bridaren.capture.helper.FontFactory;

public class Toaster {

	public enum TOAST_PRESET {
		SUCCESS, ERROR, DELETE, INTERNET_UNAVAILABLE, LOCK, ERROR_NO_DELAY, SHUFFLE
	}

	public static void showToast(final Context ctx, final TOAST_PRESET preset) {
		// ERROR and DELETE use the grow_delay animation, while ERROR_NO_DELAY uses grow with the
		// same red circle; SHUFFLE alone passes a custom time of 750 ms.
		switch (preset) {
			case ERROR: {
				showToast(ctx, "Y", ctx.getResources().getColor(R.color.md_red_400), Color.WHITE, AnimationUtils.loadAnimation(ctx, R.anim.grow_delay), Toast.LENGTH_SHORT);
				break;
			}
			case ERROR_NO_DELAY: {
				showToast(ctx, "Y", ctx.getResources().getColor(R.color.md_red_400), Color.WHITE, AnimationUtils.loadAnimation(ctx, R.anim.grow), Toast.LENGTH_SHORT);
				break;
			}
			case DELETE: {
				showToast(ctx, "X", ctx.getResources().getColor(R.color.md_red_400), Color.WHITE, AnimationUtils.loadAnimation(ctx, R.anim.grow_delay), Toast.LENGTH_SHORT);
				break;
			}
			case INTERNET_UNAVAILABLE: {
				showToast(ctx, "t", ctx.getResources().getColor(R.color.md_deep_orange_600), Color.WHITE, AnimationUtils.loadAnimation(ctx, R.anim.grow), Toast.LENGTH_SHORT);
				break;
			}
			case LOCK: {
				showToast(ctx, "v", ctx.getResources().getColor(R.color.md_deep_orange_600), Color.WHITE, AnimationUtils.loadAnimation(ctx, R.anim.grow), Toast.LENGTH_SHORT);
				break;
			}
			case SHUFFLE: {
				showToast(ctx, "x", ctx.getResources().getColor(R.color.base), Color.WHITE, AnimationUtils.loadAnimation(ctx, R.anim.grow), 750);
				break;
			}
			case SUCCESS: {
				showToast(ctx, "T", ctx.getResources().getColor(R.color.md_green_300), Color.WHITE, AnimationUtils.loadAnimation(ctx, R.anim.tick), Toast.LENGTH_SHORT);
				break;
			}
			// No current constant reaches this branch; it would show an empty white circle with
			// black text and no animation.
			default:
				showToast(ctx, "", Color.WHITE, Color.BLACK, null, Toast.LENGTH_SHORT);
				break;
		}
	}

	public static void showToast(Context ctx, String symbol, int colorBg, int colorText, Animation anim, final int time) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toaster, null);
		SquareTextView sq = (SquareTextView) layout.findViewById(R.id.square);

		// The oval drawable becomes the text view's background, so the symbol sits on a filled
		// circle of colorBg drawn in the symbol typeface.
		ShapeDrawable biggerCircle = new ShapeDrawable(new OvalShape());
		biggerCircle.getPaint().setColor(colorBg);

		sq.setText(symbol);
		sq.setTextColor(colorText);
		sq.setBackground(biggerCircle);
		sq.setTypeface(FontFactory.getSymbol(ctx.getAssets()));

		if (anim != null) {
			sq.startAnimation(anim);
		}

		final Toast toast = new Toast(ctx);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// The toast is always requested as short, and a custom time can only end it early through
		// the cancel below. Example: a time of 750 shows a short toast and cancels it about 750 ms
		// later.
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();

		// a time other than the standard lengths closes the toast after that many ms
		if (time != Toast.LENGTH_SHORT && time != Toast.LENGTH_LONG) {
			// new Handler() binds to the calling thread's Looper, so this overload must be called
			// on a thread that has one, such as the main thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (toast != null) {
						toast.cancel();
					}
				}
			}, time);		// run ms later
		}
	}
}
