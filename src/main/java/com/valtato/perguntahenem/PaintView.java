/*
 * Shows a white PaintSketch drawing surface as the whole screen and lays the inflated rascunho
 * layout over it, whose clear button calls the surface's clear method.
 */
package com.valtato.perguntahenem;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class PaintView extends Activity{
	PaintSketch pv;
	Context context = this;
	Button btnClear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(pv == null){
			pv = new PaintSketch(this);
			pv.setBackgroundColor(Color.WHITE);
			setContentView(pv);
			View v = getLayoutInflater().inflate(R.layout.rascunho, null);
			// addContentView puts the layout on top of the surface instead of replacing it, sized
			// to its own content.
			getWindow().addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			btnClear = (Button)v.findViewById(R.id.btnSketchClear);
			btnClear.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					pv.clear();
				}				
			});
		}
	}
	
	
}
