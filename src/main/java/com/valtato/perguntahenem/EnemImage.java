/*
 * Shows a question image loaded from the app assets and lets the user drag it with one finger and
 * pinch-zoom it with two. The touch listener keeps a mode (NONE, DRAG or ZOOM) across events. A
 * down event copies the current matrix into savedMatrix and records the start point or the finger
 * spacing. Each move then rebuilds matrix from that copy plus the total offset or scale since the
 * gesture began.
 */
package com.valtato.perguntahenem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class EnemImage extends Activity {
    Context ctx = this;
    ImageView imgEnemZoom;
    TextView txtEnemZoomClose;
    ImageView imageDetail;

    /**
     * matrix is the transform applied to the image. savedMatrix is its copy taken when the current
     * gesture began.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    /**
     * Finger spacing when the pinch started, used as the divisor for each later scale.
     */
    float oldDist = 1f;

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enem_image);

        String imgName = getIntent().getStringExtra("imgName");
        String imgLocation = getIntent().getStringExtra("imgLocation");
        imgEnemZoom = (ImageView) findViewById(R.id.imgEnemZoom);
        txtEnemZoomClose = (TextView) findViewById(R.id.txtEnemZoomClose);
        txtEnemZoomClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // If the asset cannot be opened, the IOException is printed and no touch listener is
        // attached, so the view shows no image and cannot be panned.
        try {
            InputStream imgStream = getAssets().open(imgLocation);
            Drawable imgDrawable = Drawable.createFromStream(imgStream, imgName);
            imgStream.close();
            imgEnemZoom.setImageDrawable(imgDrawable);

            imgEnemZoom.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView view = (ImageView) v;
                    System.out.println("matrix=" + savedMatrix.toString());
                    // Masking drops the pointer index bits, so second-finger down and up events
                    // match the cases below.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            savedMatrix.set(matrix);
                            startPoint.set(event.getX(), event.getY());
                            mode = DRAG;
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            oldDist = spacing(event);
                            // Fingers closer than 10 px are ignored, which keeps the scale ratio
                            // away from a tiny divisor. The gesture then stays in DRAG.
                            if (oldDist > 10f) {
                                savedMatrix.set(matrix);
                                midPoint(midPoint, event);
                                mode = ZOOM;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        // Lifting any finger ends the gesture. A finger left on the screen does
                        // nothing until a new first touch.
                        case MotionEvent.ACTION_POINTER_UP:
                            mode = NONE;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (mode == DRAG) {
                                // Starting again from the copy makes each move absolute to the
                                // gesture start. Two moves that end 30 px right give one 30 px
                                // shift, not stacked shifts.
                                matrix.set(savedMatrix);
                                matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            } else if (mode == ZOOM) {
                                float newDist = spacing(event);
                                if (newDist > 10f) {
                                    matrix.set(savedMatrix);
                                    // Scale is relative to the starting spacing: 100 px growing to
                                    // 150 px gives 1.5, applied around the midpoint fixed when the
                                    // pinch began.
                                    float scale = newDist / oldDist;
                                    matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                }
                            }
                            break;
                    }
                    view.setImageMatrix(matrix);
                    // Returning true claims the event, so the later move and up events keep
                    // arriving here.
                    return true;
                }

                @SuppressLint("FloatMath")
                private float spacing(MotionEvent event) {
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    return FloatMath.sqrt(x * x + y * y);
                }

                private void midPoint(PointF point, MotionEvent event) {
                    float x = event.getX(0) + event.getX(1);
                    float y = event.getY(0) + event.getY(1);
                    point.set(x / 2, y / 2);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
