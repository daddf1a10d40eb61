/*
 * Shows twelve category buttons, highlights the ones named in the incoming "categoria" string
 * array, and on a tap counts the locally stored questions for that category before opening
 * ContentListAskin. Each button's resource entry name (for example "matematica") is the category
 * key, both when matching the incoming array and when querying dbAskinSet. No button responds to
 * taps until categoryConfig has run, because that method attaches the click listeners.
 */
package com.valtato.perguntahenem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class ContentCategoryAskin extends Activity implements View.OnClickListener {

	/**
	 * Request code for ContentListAskin. onActivityResult passes a result to the superclass only
	 * when it carries this value.
	 */
	int request_code = 1;
	float buttonAlpha = 0.5f;
	ViewGroup categoryView;
	TextView txtView;
	Button btnCategory, bio, cons, dirt, fis, geo, hist, info, ingles, logk, math, port, qui;
	String btnText;
	String btnCategoryName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_categoria);
		
		// If the extras bundle is missing, getStringArray throws here. The catch shows the update
		// toast and categoryConfig never runs, so no button gets a listener.
		try{
			Bundle bEnabled = getIntent().getExtras();
			String[] iCategory = bEnabled.getStringArray("categoria");
			categoryConfig(iCategory);
		}catch (Exception e){
			e.printStackTrace();
			Toast.makeText(this, "Erro ao passar categoria. Atualize o aplicativo", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		btnCategory = (Button) v;
		
		btnText = btnCategory.getText().toString();
		// The view's resource entry name becomes the category key, not its visible label. A button
		// with id matematica queries category "matematica".
		btnCategoryName = v.getResources().getResourceEntryName(v.getId());
		categoryCheck(btnCategoryName);
	}

	@SuppressWarnings("deprecation")
	private void categoryConfig(String[] categoryHas) {
		
		math = (Button) findViewById(R.id.matematica);
		port = (Button) findViewById(R.id.portugues);
		bio = (Button) findViewById(R.id.biologia);
		geo = (Button) findViewById(R.id.geografia);
		ingles = (Button) findViewById(R.id.ingles);
		logk = (Button) findViewById(R.id.logica);
		dirt = (Button) findViewById(R.id.direito);
		qui = (Button) findViewById(R.id.quimica);
		fis = (Button) findViewById(R.id.fisica);
		cons = (Button) findViewById(R.id.conhecimentos);
		info = (Button) findViewById(R.id.informatica);
		hist = (Button) findViewById(R.id.historia);
		
		Button[] categoryButton = {math, port, bio, geo, ingles, logk, dirt, qui, fis, cons, info, hist};
		
		// Each requested name is checked against each button's entry name. Names that match no
		// button are ignored, and an empty array leaves every button in its layout style.
		for(int i = 0; i < categoryHas.length; i++){
			for(int j = 0; j < categoryButton.length; j++){
				String btnCat = categoryButton[j].getResources().getResourceEntryName(categoryButton[j].getId());
				if(categoryHas[i].equals(btnCat)){
					categoryButton[j].setTextColor(getResources().getColor(R.color.buttonTextColor));
					categoryButton[j].setBackgroundDrawable(getResources().getDrawable(R.drawable.basic_menu));
				}
			}
		}
		
		// Listeners go on all twelve buttons, highlighted or not. categoryCheck decides on the tap
		// whether the category has questions.
		math.setOnClickListener(this);
		port.setOnClickListener(this);
		bio.setOnClickListener(this);
		geo.setOnClickListener(this);
		ingles.setOnClickListener(this);
		logk.setOnClickListener(this);
		dirt.setOnClickListener(this);
		qui.setOnClickListener(this);
		fis.setOnClickListener(this);
		cons.setOnClickListener(this);
		info.setOnClickListener(this);
		hist.setOnClickListener(this);
    }
	

	/**
	 * Opens the database only long enough to read the stored question count, then starts
	 * ContentListAskin only when that count is positive. Returns false when the category is empty
	 * or the lookup throws, and shows a toast in both cases.
	 */
	private boolean categoryCheck(String btnCategoryName){
		boolean listStarted = true;
		Bundle bCat;
		Intent i;
		int categorySize;
		try{
			dbAskinSet dbCategoryList = new dbAskinSet(this);
			dbCategoryList.open();
			categorySize = dbCategoryList.listEntryCategorySize(btnCategoryName);
			dbCategoryList.close();
			
			if((categorySize != 0) && (categorySize > 0)){
				bCat = new Bundle();
				bCat.putString("categoryType", btnCategoryName);
				bCat.putString("categorySize", String.valueOf(categorySize));
				bCat.putString("categoryMatch", "");
				bCat.putInt("categoryFilter", 0);
				i = new Intent(this, ContentListAskin.class);
				i.putExtras(bCat);

				startActivityForResult(i, request_code);
			} else {
				Toast.makeText(this, "Nenhuma pergunta ainda. No menu principal entre em \"Baixar\"", Toast.LENGTH_LONG).show();
				listStarted = false;
			}
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this, "Atualize o aplicativo", Toast.LENGTH_SHORT).show();
			listStarted = false;
		}
		return listStarted;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == request_code) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
