/*
 * A ShadowLayout subclass whose three constructors only pass their arguments to the parent, so it
 * lays out and draws exactly as ShadowLayout does.
 */
package com.bridaren.capture.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.dd.ShadowLayout;

@SuppressWarnings("UnusedDeclaration")
public class ShadowHDAspectLayout extends ShadowLayout {

	public ShadowHDAspectLayout(Context context) {
		super(context);
	}

	public ShadowHDAspectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShadowHDAspectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
