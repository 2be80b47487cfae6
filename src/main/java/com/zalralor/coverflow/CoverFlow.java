package com.zalralor.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery that shows its items as a cover flow: the centred item faces the viewer, the others
 * turn away and recede the farther they are from the centre.
 */
public class CoverFlow extends Gallery {
	private static final float MAX_ROTATION = 60;
	private static final float MAX_DEPTH = 150;
	
	private final Camera camera = new Camera();
	
	public CoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}
	
	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}
	
	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}
	
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float center = getWidth() / 2f;
		float halfWidth = child.getWidth() / 2f, halfHeight = child.getHeight() / 2f;
		// -1 at the left edge, 0 in the centre, 1 at the right edge
		float offset = center == 0 ? 0 : Math.max(-1, Math.min(1, (child.getLeft() + halfWidth - center) / center));
		
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0, 0, Math.abs(offset) * MAX_DEPTH);
		camera.rotateY(-offset * MAX_ROTATION);
		camera.getMatrix(matrix);
		camera.restore();
		// rotate about the child's centre
		matrix.preTranslate(-halfWidth, -halfHeight);
		matrix.postTranslate(halfWidth, halfHeight);
		return true;
	}
}
