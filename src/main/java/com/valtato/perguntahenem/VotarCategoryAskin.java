/*
 * Lists twelve subject categories for voting. Tapping one sends the one-based category number to a
 * server by HTTP POST in a background task. If the reply is non-empty, the task opens
 * VotarListAskin with that number as the "category" extra. Otherwise it shows a toast for an empty
 * reply or a failed request. A progress dialog is shown before the request and closed after every
 * outcome is handled.
 */
package com.valtato.perguntahenem;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VotarCategoryAskin extends ListActivity {

	ListView lvVotarCategory;
	AsyncProgressDialog progDialog;
	HttpConnectionAskin connection = new HttpConnectionAskin();
	String index;
	Context context = this;
	static String[] categorias = new String[] {
			"Matemática", 
			"Português", 
			"Inglês", 
			"Biologia", 
			"Química",
			"Física", 
			"Geografia",
			"História", 
			"Lógica",
			"Direito",
			"Informática",
			"Conhecimentos Gerais"};
	
	int countVotarCategory = 0;
	int request_code = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_background);

		lvVotarCategory = getListView();
		lvVotarCategory.setAdapter(new votarCategory());
		
		// Monitora o clique na ListView
		lvVotarCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Position insere o index
				index = String.valueOf(position + 1);
				
				// O index eh passado como parametro pro votarCategoryAsync e enviado ao servidor
				new votarCategoryAsync().execute(index);

			}			
		});
	}		
	
	class votarCategory extends ArrayAdapter <String> {
		votarCategory () {
			super(VotarCategoryAskin.this, R.layout.lista_geral, R.id.txtLabelGeneral, categorias);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			return row;
		}
	}
	
	/**
	 * The background step reports its outcome as one of the integer codes below, and onPostExecute
	 * turns that code into a screen change or a toast.
	 */
	private class votarCategoryAsync extends AsyncTask <String, Void, Integer> {
		
		// Constantes
		final int QUESTION_FOUND = 2;
		final int QUESTION_NOT_FOUND = 1;
		final int QUESTION_ERROR = 0;
		
		//Variaveis
		Intent votarList;
		String url = "http://app.example/mobile/200/index200.php";
		String category;
		String categoryCount;
		/**
		 * Each tap creates a new task, so this list holds only the single category parameter.
		 */
		ArrayList <NameValuePair> parametrosCategoryPost = new ArrayList<NameValuePair>();

		@Override
		protected void onPreExecute() {
			progDialog = new AsyncProgressDialog(context, 0, 0);
			progDialog.setMessage("Verificando...");
			progDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			category = params[0];

			try {		
				
				parametrosCategoryPost.add(new BasicNameValuePair("votarQuantidade", category));

				// A null reply would throw on trim and be caught as QUESTION_ERROR, so only an
				// empty or whitespace-only reply leads to QUESTION_NOT_FOUND.
				categoryCount = connection.executaHttpPost(url, parametrosCategoryPost).trim();
				
				if((categoryCount != null) && (categoryCount.length() > 0)) {
					return QUESTION_FOUND;
				} 
				else {
					return QUESTION_NOT_FOUND;
				} 
				
			} catch (Exception e) {
				e.printStackTrace();
				return QUESTION_ERROR;
			}
		}
		
		@Override
		protected void onPostExecute(Integer question) {
			
			switch(question) {	
				case QUESTION_NOT_FOUND:
					Toast.makeText(context, "Não tem perguntah's nessa categoria ainda", Toast.LENGTH_SHORT).show();
					break;
					
				case QUESTION_FOUND:
					votarList = new Intent(context, VotarListAskin.class);
					// The extra carries the number string sent to the server, not the category
					// name.
					votarList.putExtra("category", category);
					startActivity(votarList);
					break;
					
				case QUESTION_ERROR:
					Toast.makeText(context, "Você precisa se conectar à internet", Toast.LENGTH_SHORT).show();
					break;
					
				default:
					Toast.makeText(context, "Atualize o aplicativo", Toast.LENGTH_SHORT).show();
			}
			
			// This runs after every case, including default, so the dialog opened in onPreExecute
			// is always closed.
			progDialog.sheSaidDestroy();
		}
	}
}
