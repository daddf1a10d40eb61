/*
 * Shows a fixed list of news and study site names and opens the matching web address in a browser
 * when a row is tapped. onCreate loads the list layout and installs the adapter over the names.
 * The adapter builds each row with the standard ArrayAdapter view and attaches a click listener
 * that reads the address at the same position in the second array. If starting the view intent
 * throws, a toast asks the user to connect to the internet.
 */
package com.valtato.perguntahenem;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

public class SiteCategoryAskin extends ListActivity {
	
	ListView siteList;
	Context context = this;
	Button btnSearch;
	EditText edtSearch;
	/**
	 * Each name pairs with the address at the same index in sitesURI, so both arrays must keep the
	 * same length and order; for example, row 1, "G1", opens the second address.
	 */
	String sites[] = new String[]{
			"Enem",
			"G1",
			"R7",
			"Folha Dirigida",
			"InfoEscola",
			"PasseiWeb",
			"EstudaVest (videoaulas)",
			"Super Vestibular",
			"Guia do Estudante",
			"Mundo Vestibular",
			"Brasil Escola",
			"Seja Bixo",
			"PCI Concursos",
			"JC Concursos",
			"Concursos no Brasil",
			"VestCon",
			"Tudo sobre Concursos"};
	String sitesURI[] = new String[]{
			"http://enem.inep.gov.br",
			"http://g1.globo.com/educacao",
			"http://noticias.r7.com/educacao",
			"http://www.folhadirigida.com.br",
			"http://www.infoescola.com/noticias",
			"http://www.passeiweb.com/vestibular/noticias",
			"http://www.estudavest.com.br/index/sis_videos",
			"http://www.supervestibular.com",
			"http://guiadoestudante.abril.com.br",
			"http://www.mundovestibular.com.br",
			"http://www.vestibular.brasilescola.com",
			"http://www.sejabixo.com.br/vestibular/mural.asp",
			"http://www.pciconcursos.com.br/noticias",
			"http://jcconcursos.bol.uol.com.br",
			"http://concursosnobrasil.com.br/noticias",
			"http://www.vestcon.com.br/noticia",
			"http://www.tudosobreconcursos.com/noticias-sobre-concursos"
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_background);

		siteList = getListView();
		siteList.setAdapter(new siteAdapter());
	}
		
	// Essa classe eh a responsavel por adicionar o layout e a String lista na ListView
	private class siteAdapter extends ArrayAdapter<String> {
		public siteAdapter() {
			// The context field points at this activity, and each row shows its name in the
			// txtLabelGeneral view of lista_geral.
			super(context, R.layout.lista_geral , R.id.txtLabelGeneral, sites);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			// The listener below needs a final copy of the position to use it.
			final int positionLink = position;
			// Rows are recycled, so the listener is set again on every bind, replacing the old one
			// so that the row opens the address of its current position.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent iSite = new Intent(Intent.ACTION_VIEW);
						iSite.setData(Uri.parse(sitesURI[positionLink]));
						startActivity(iSite);
					} catch (Exception e) {
						
						// Caso o link nao possa ser aberto.
						Toast.makeText(getBaseContext(), "Você precisa se conectar à internet para entrar nos sites", 
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			return row;
		}
	}


}
