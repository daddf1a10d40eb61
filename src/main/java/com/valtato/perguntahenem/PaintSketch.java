/*
 * A view that records touch strokes into one path, drawn with a round-capped black stroke 6 pixels
 * wide; each handled touch extends the path and redraws, and clear empties it.
 */
package com.valtato.perguntahenem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * The sketch pad of PaintView: every finger stroke is added to one path and drawn; clear() wipes
 * the strokes.
 */
public class PaintSketch extends View {

	final Path path = new Path();
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PaintSketch(Context context) {
		super(context);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6f);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// moveTo starts a new subpath, so a fresh stroke is not joined to the end of the
				// last one.
				path.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				path.lineTo(event.getX(), event.getY());
				break;
			default:
				// Other actions, such as a cancel or a second finger, are refused and leave the
				// path unchanged.
				return false;
		}
		invalidate();
		return true;
	}

	public void clear() {
		path.reset();
		invalidate();
	}
}
