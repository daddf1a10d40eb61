/*
 * Builds the list of years by walking the enem asset folder, keeping each year once and only when
 * its exam file is present, then shows the years and starts EnemStage with the tapped one as the
 * "year" extra.
 */
package com.valtato.perguntahenem;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the ENEM years whose exam file ships in assets (enem/<year>/<year>.xml). Tapping a year
 * opens EnemStage with it.
 */
public class EnemCategory extends ListActivity {

	ListView enemList;
	Context context = this;
	ArrayList<String> years = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_background);

		// Pega os anos que possuem o arquivo da prova
		try {
			for (String entry : getAssets().list("enem")) {
				// the year folder; some asset managers list the files below it as "<year>/<file>"
				String year = entry.split("/")[0];
				// years.contains drops the repeats the split creates: "2013/2013.xml" and
				// "2013/img.png" both give "2013". A folder without its own "<year>.xml" is
				// skipped.
				if (!years.contains(year) && Arrays.asList(getAssets().list("enem/" + year)).contains(year + ".xml"))
					years.add(year);
			}
		} catch (IOException e) {
			// If a listing fails, the screen still opens with whatever years were added before the
			// failure.
			e.printStackTrace();
		}

		enemList = getListView();
		enemList.setAdapter(new ArrayAdapter<String>(context, R.layout.lista_geral, R.id.txtLabelGeneral, years));
		enemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent iStage = new Intent(context, EnemStage.class);
				// The adapter wraps this same list, so the row position indexes years directly.
				iStage.putExtra("year", years.get(position));
				startActivity(iStage);
			}
		});
	}
}
