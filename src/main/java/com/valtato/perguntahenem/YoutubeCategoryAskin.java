/*
 * Shows the shared subject names. A tap builds a YouTube search URL for "videoaula" plus the
 * subject and hands it to another app through ACTION_VIEW, with a toast when no app takes it.
 */
package com.valtato.perguntahenem;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Video lessons: lists the subjects in the order of the other category screens. Tapping one opens
 * its video-lesson search on YouTube in whatever app handles ACTION_VIEW. It never sets a result,
 * so MainAskin starts no download when it closes.
 */
public class YoutubeCategoryAskin extends ListActivity {

	ListView videoList;
	Context context = this;
	// the subjects in the order of the other category screens
	String[] categorias = VotarCategoryAskin.categorias;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_background);

		videoList = getListView();
		// The adapter reads the same array object that VotarCategoryAskin holds, so positions map
		// straight to categorias.
		videoList.setAdapter(new ArrayAdapter<String>(context, R.layout.lista_geral, R.id.txtLabelGeneral, categorias));
		videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				try {
					Intent iVideo = new Intent(Intent.ACTION_VIEW);
					// Uri.encode percent-encodes the UTF-8 bytes, so "videoaula Física" becomes
					// "videoaula%20F%C3%ADsica", as LinksTest expects.
					iVideo.setData(Uri.parse("https://www.youtube.com/results?search_query="
							+ Uri.encode("videoaula " + categorias[position])));
					// With no app to handle the link this throws ActivityNotFoundException, and
					// the catch turns it into the toast.
					startActivity(iVideo);
				} catch (Exception e) {
					// Caso o link nao possa ser aberto.
					Toast.makeText(getBaseContext(), "Você precisa se conectar à internet para entrar nos sites",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
