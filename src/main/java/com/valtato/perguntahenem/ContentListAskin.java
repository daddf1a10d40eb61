/*
 * Lists the questions of one category, optionally narrowed by a search term, and lets the user
 * answer, edit, delete or send each one. onCreate reads the category, size, search term and filter
 * flag from the intent extras and starts AsyncList, which loads the matching question texts off
 * the UI thread and hands them to IconicAdapter. Each row finds its record by its question text
 * and wires its buttons: a row tap opens mostraDialogResp, edit opens mostraDialogAlt, delete
 * removes the record and the row, and send builds a "$$"-joined payload that doEnviar posts on a
 * background thread. Searching and showing all do not refilter in place; mostraAtualiza restarts
 * the activity with new extras. The open dialog's state lives in shared activity fields such as
 * responseQuestion, itemID and itemIndex, so only one dialog's data is held at a time.
 */
package com.valtato.perguntahenem;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContentListAskin extends ListActivity {

	/**
	 * The getText* fields hold raw dialog input and the *Trim fields hold the same values trimmed
	 * for validation; getTextDownloadFlag stays "0" and is written as the last value of every
	 * edited row.
	 */
	String getTextCategory, getSizeCategory, getMatchCategory, getQuestionTrim, getATrim, getBTrim, getCTrim, getDTrim, getRightTrim, getTextQuestionOriginal, 
	getTextQuestion, getTextA, getTextB, getTextC, getTextD, getTextRight, getTextDownloadFlag = "0", getTagA, getTagB, getTagC, getTagD,
	getTagMatch, tResponder, error;
	dbAskinSet dbRespondido, dbDelete;
	Button btnPerguntah, btnConfirm, btnCancel, btnAlterar, btnExcluir, btnResponder, btnResponderCancel, btnRascunho, 
	btnEnviar, btnDeviceShowAll, btnDeviceFilter, btnSketchClear, btnSketchExit;
	TextView textResp1, txtHeaderCountDevice, txtDeviceStatus;
	RadioGroup rgAlt, rgResponder;
	RadioButton rgRight, rResponder, rbRespA, rbRespB, rbRespC, rbRespD;
	Thread thEnviarCategory;
	Runnable rEnviarCategory;
	EditText textDg1, textDgA, textDgB, textDgC, textDgD, textRight, edtDeviceFilter;
	String [] ltArray, itemAltera, questionArray, dbListQuestion, dbAlteraQuestion, responseQuestion, iList;
	ArrayList<String>lvArray, lvString = new ArrayList<String>(), questionCheckList;
	ListView lv;
	Matcher m1Alt, maAlt ,mbAlt ,mcAlt ,mdAlt ;
	Context context = this;
	IconicAdapter lvAdapter;
	AlertDialog alertSketch, rDialog, wDialog;
	AlertDialog.Builder rndDialog, wndDialog;
	View viewChildSketch;
	AsyncList asyncStart;
	AsyncProgressDialog progDialogList, progDialogSend;
	/**
	 * getFilterCategory is 1 when the list came from mostraAtualiza, and on an empty result it
	 * decides between reloading all questions and closing; tRespondidoFlag is 1 for a right answer
	 * and 2 for a wrong one, the same codes getView uses to colour rows.
	 */
	int indexRight, getFilterCategory = 0, itemID, itemIndex, itemRespID, tRespondidoFlag = 0, request_code = 1, changedFocus = 0;
	/**
	 * Built while the activity is constructed, so posts from doEnviar's worker thread run on the
	 * UI thread.
	 */
	Handler hEnviarCategory = new Handler();
	int enviarResponse = 0;
	HttpConnectionAskin connection = new HttpConnectionAskin();
	/**
	 * context is declared earlier and initialised first, so these helpers receive the activity;
	 * each use opens and closes its helper around a single query.
	 */
	dbAskinSet dbCheckFlag = new dbAskinSet(context);
	dbAskinSet dbList = new dbAskinSet(context);
	dbAskinSet dbAltera = new dbAskinSet(context);
	dbAskinSet dbEnviarPost = new dbAskinSet(context);
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.lista_header_device);
	
		// Any failure in setup, such as missing extras making bList null, lands in the catch below
		// and leaves the list empty with a toast.
		try{
			
			// Get the values passed in the intent
			final Bundle bList = getIntent().getExtras();
			//get the category title
			getTextCategory = bList.getString("categoryType");
			// get the questions size
			getSizeCategory = bList.getString("categorySize");
			// get query string
			getMatchCategory = bList.getString("categoryMatch");
			
			// recupera cada item Matching
			getMatchCategory = bList.getString("categoryMatch");
			
			// recupera o Flag da Categoria
			getFilterCategory = bList.getInt("categoryFilter");
			
			// inicia o progress dialog para lista
			progDialogList = new AsyncProgressDialog(context, 0, 0);
			
			// inicia o progress dialog para enviar
			progDialogSend = new AsyncProgressDialog (context, 2, 0);

			// inicia o edt de busca
			edtDeviceFilter = (EditText) findViewById(R.id.edtDeviceFilter);
			// implementa Filtro
		    edtDeviceFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The search runs only when the field loses focus, not on each keystroke.
					if (!hasFocus) {
						String m = edtDeviceFilter.getText().toString();
						mostraAtualiza(m);
					}
				}
			});
			
			// Mostra todas as perguntas
			btnDeviceShowAll = (Button) findViewById(R.id.btnDeviceShowAll);
			btnDeviceShowAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty term reloads the whole category, but mostraAtualiza still marks the
					// new list as filtered.
					mostraAtualiza("");
				}
			});
	
			// Inicia a lista console de acordo com a categoria solicitada
			asyncStart = new AsyncList();
			// The argument is not read; doInBackground uses the getTextCategory and
			// getMatchCategory fields.
			asyncStart.execute(getTextCategory );
		        
		} catch (Exception e) { e.printStackTrace(); Toast.makeText(this, "Erro ao listar itens. Atualize seu aplicativo.", Toast.LENGTH_SHORT).show(); }
    } 
	
	/**
	 * Expects responseQuestion to be filled by a row tap: index 0 is the record id, 1 the
	 * question, 2 to 5 the options and 6 the right answer text.
	 */
	private void mostraDialogResp(){
		
	String titulo = "Responda a perguntah!";
	itemRespID = Integer.parseInt(responseQuestion[0]);
    
	// Inflate the dialog contents
	View vf = getLayoutInflater().inflate(R.layout.dialogo_responder, null);
	rndDialog = new AlertDialog.Builder(context);
	rndDialog.setCustomTitle(vf);
	rndDialog.setTitle(titulo);
	rndDialog.setCancelable(true);
	rDialog = rndDialog.create();
	
	// Show the dialog
	rDialog.show();
	
    // The dialog's views are looked up only after show(), which is when its content exists.
    textResp1 = 	(TextView)	rDialog.findViewById(R.id.txtResponderQuestion);
	rbRespA	=		(RadioButton)rDialog.findViewById(R.id.radioResponderA);
	rbRespB	= 		(RadioButton)rDialog.findViewById(R.id.radioResponderB);
	rbRespC	= 		(RadioButton)rDialog.findViewById(R.id.radioResponderC);
	rbRespD	= 		(RadioButton)rDialog.findViewById(R.id.radioResponderD);
	// Each radio button's layout text serves as its letter prefix; the option text is appended
	// after it and the prefix is stripped again when checking the answer. For example, with a
	// prefix "A)" and option "Paris", the button reads "A)Paris" and stripping "A)" gives back
	// "Paris".
	getTagA = 		rbRespA.getText().toString().trim();
	getTagB = 		rbRespB.getText().toString().trim();
	getTagC = 		rbRespC.getText().toString().trim();
	getTagD = 		rbRespD.getText().toString().trim();

	// The question is appended to the label's existing layout text, not substituted for it.
	textResp1.setText(textResp1.getText().toString()+ responseQuestion[1]);
	rbRespA.setText(getTagA + responseQuestion[2]);
	rbRespB.setText(getTagB + responseQuestion[3]);
	rbRespC.setText(getTagC + responseQuestion[4]);
	rbRespD.setText(getTagD + responseQuestion[5]);
		
	// Answer the question
		btnResponder = (Button) rDialog.findViewById(R.id.btnResponder);
		btnResponder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
				
					rgResponder = (RadioGroup) rDialog.findViewById(R.id.radioResponderAll);
					int rbuttonResponder = rgResponder.getCheckedRadioButtonId();
					
					if (rbuttonResponder != View.NO_ID){
						
						rResponder = (RadioButton) rDialog.findViewById(rbuttonResponder);
						
						// Picks the prefix that belongs to the checked button; an unknown id falls
						// back to prefix A.
						if (rbuttonResponder == R.id.radioResponderA) getTagMatch = getTagA;
						else if (rbuttonResponder == R.id.radioResponderB) getTagMatch = getTagB;
						else if (rbuttonResponder == R.id.radioResponderC) getTagMatch = getTagC;
						else if (rbuttonResponder == R.id.radioResponderD) getTagMatch = getTagD;
						else getTagMatch = getTagA;
						
						tResponder = (rResponder.getText().toString()).trim().replace(getTagMatch, "");

						// Both sides are trimmed, so spaces stored around the right answer do not
						// make a correct choice fail.
						responseQuestion[6] = responseQuestion[6].trim();

						if(tResponder.equals(responseQuestion[6])){

							tRespondidoFlag = 1;
							
							Toast.makeText(getApplicationContext(), "Você acertou, parabéns!", Toast.LENGTH_SHORT).show();
							
						} else {
							
							tRespondidoFlag = 2;
							
							Toast.makeText(getApplicationContext(), "Você errou, estude mais.", Toast.LENGTH_SHORT).show();
							
							// loop para verificar qual eh o radio correto
							for (int i=0; i<rgResponder.getChildCount(); i++){
								
								String [] radioTags = {getTagA, getTagB, getTagC, getTagD};
								
								RadioButton radioRight = (RadioButton) rgResponder.getChildAt(i);
								String textRight = radioRight.getText().toString().trim().replace(radioTags[i], "");
								
								if (textRight.equals(responseQuestion[6]))
									Toast.makeText(context, "A alternativa certa é  "+radioTags[i] + " "+textRight, Toast.LENGTH_SHORT).show();
									
								}

							}
							
							// The result is stored by record id, and notifyDataSetChanged makes
							// getView reread the flag and recolour the row.
							dbRespondido = new dbAskinSet(context);
							dbRespondido.open();
							dbRespondido.updateRespondidoFlag(itemRespID, tRespondidoFlag);
							dbRespondido.close();

							lvAdapter.notifyDataSetChanged();
							
					} else {
						
						Toast.makeText(getApplicationContext(), "Escolha uma opção", Toast.LENGTH_SHORT).show();
						
					}
					
				} catch (Exception e){
					
					Toast.makeText(getApplicationContext(), "Atualize o aplicativo", Toast.LENGTH_SHORT).show();
					
				} finally {
					
					// Runs after every outcome, so the dialog also closes when no option was
					// chosen.
					if (rDialog != null && rDialog.isShowing())
						rDialog.cancel();
					
				}
				
			}
		});
		
		// Open the sketch screen
		btnRascunho = (Button) rDialog.findViewById(R.id.btnRascunho);
		btnRascunho.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sketch opens as a separate activity on top, with the answer dialog still
				// present beneath it.
				Intent iSketch = new Intent( context, PaintView.class );
				startActivity(iSketch);
			}
		});

	}
	
	// mosta dialogo para alterar alternativas
	private void mostraDialogAlt(String [] txtDialog, int index){
		
	// txtDialog uses the same layout as responseQuestion; itemID keys the database update and
	// itemIndex is the row position updated in lvArray afterwards.
	String titulo = "Edite sua pergunta:";
	itemAltera = txtDialog;
	itemID = Integer.valueOf(txtDialog[0]);
	itemIndex = index;
	indexRight = 6;
    int ttr = 0;
    
	// Inflate the dialog contents
	View vf = getLayoutInflater().inflate(R.layout.dialogo_lista, null);
	wndDialog = new AlertDialog.Builder(context);
	wndDialog.setView(vf);
	wndDialog.setTitle(titulo);
	wndDialog.setCancelable(true);
	wDialog = wndDialog.create();
	
	// Show the dialog
	wDialog.show();
	
	// Pega a perguntah antes da alteração
	getTextQuestionOriginal = txtDialog [1];
	
	// altera o texto da nova pergunta
	textDg1 = (EditText) wDialog.findViewById(R.id.edtDg1);
	// altera o texto da resposta a
	textDgA = (EditText) wDialog.findViewById(R.id.edtDgA);
	// altera o texto da resposta b
	textDgB = (EditText) wDialog.findViewById(R.id.edtDgB);
	// altera o texto da resposta c
	textDgC = (EditText) wDialog.findViewById(R.id.edtDgC);
	// altera o texto da resposta d
	textDgD = (EditText) wDialog.findViewById(R.id.edtDgD);
	// altera o texto da alternativa
	rgAlt = 	(RadioGroup) wDialog.findViewById(R.id.radioDgAll);
	
	// adivinha a alternativa certa
	try { for (int i=2; i<indexRight; i++)
        {
                // Finds which option equals the stored right answer; the last match wins. If none
                // matches, ttr stays 0, no case applies and rgRight keeps its earlier value, null
                // the first time, so setChecked throws and the catch shows the toast.
                if (txtDialog [indexRight].equals(txtDialog [i])) ttr = i;
        }

// Define a alternativa certa
	switch (ttr){
		
	case 2: rgRight = (RadioButton) wDialog.findViewById(R.id.radioDgA); break;
	case 3: rgRight = (RadioButton) wDialog.findViewById(R.id.radioDgB); break;
	case 4: rgRight = (RadioButton) wDialog.findViewById(R.id.radioDgC); break;
	case 5: rgRight = (RadioButton) wDialog.findViewById(R.id.radioDgD); break;

	}
	
	
// Base de dados
	textDg1.setText(txtDialog[1]);
	textDgA.setText(txtDialog[2]);
	textDgB.setText(txtDialog[3]);
	textDgC.setText(txtDialog[4]);
	textDgD.setText(txtDialog[5]);
	rgRight.setChecked(true);
	
	} catch (Exception e) { e.printStackTrace(); Toast.makeText(context, "Houve um erro. Atualize o aplicativo", Toast.LENGTH_SHORT).show(); }

	// Alterar nova pergunta
	btnConfirm = (Button) wDialog.findViewById(R.id.bntDgConfirm);
	btnConfirm.setOnClickListener( new View.OnClickListener() {
	@Override
	public void onClick( View v ) {
	// Success is known only when updateEntry reports it; any validation failure leaves the dialog
	// open so the user can correct the input.
	boolean didAlterou = false;
	try {
	
	getTextQuestion = textDg1.getText().toString();
	getTextA = 	textDgA.getText().toString();
	getTextB =	textDgB.getText().toString();
	getTextC = 	textDgC.getText().toString();
	getTextD = 	textDgD.getText().toString();

// Converte de acordo qual o status da variavel para resposta certa
	int rbAlt = rgAlt.getCheckedRadioButtonId();
	if (rbAlt == R.id.radioDgA) getTextRight = getTextA;
	else if (rbAlt == R.id.radioDgB) getTextRight = getTextB;
	else if (rbAlt == R.id.radioDgC) getTextRight = getTextC;
	else if (rbAlt == R.id.radioDgD) getTextRight = getTextD;

// Dados fica trimados
	getQuestionTrim = getTextQuestion.trim();
	getATrim =	getTextA.trim();
	getBTrim = 	getTextB.trim();
	getCTrim = 	getTextC.trim();
	getDTrim = 	getTextD.trim();
	getRightTrim = 	getTextRight.trim();

//  Filtra caracteres especiais
	String pAltText = "(.*)[\\!/'`\"´*&#%$<>º°{}\\[\\]@](.*)";

	Pattern pAlt = Pattern.compile(pAltText, Pattern.DOTALL);
	m1Alt = pAlt.matcher(getTextQuestion);
	maAlt = pAlt.matcher(getTextA);
	mbAlt = pAlt.matcher(getTextB);
	mcAlt = pAlt.matcher(getTextC);
	mdAlt = pAlt.matcher(getTextD);

// Verifica se a pergunta foi digitada
if (getQuestionTrim.length() > 0 && getATrim.length() > 0 && getBTrim.length() > 0 && getCTrim.length() > 0 && getDTrim.length() > 0){

// Verifica se existem alternativas iguais
if(getATrim.equals(getBTrim) || getATrim.equals(getCTrim) || getATrim.equals(getDTrim) || getBTrim.equals(getCTrim) || getBTrim.equals(getDTrim) || getCTrim.equals(getDTrim)){
// Options are compared trimmed, so "Rio" and " Rio " count as equal.
Toast.makeText(context, "Não podem existir alternativas iguais!", Toast.LENGTH_SHORT).show(); 

} else {
if (!m1Alt.matches() && !maAlt.matches() && !mbAlt.matches() && !mcAlt.matches() && !mdAlt.matches() ){

// The untrimmed texts are saved, in the order question, A to D, right answer, category and flag.
String [] rowValues = { getTextQuestion, getTextA, getTextB, getTextC, getTextD, getTextRight, getTextCategory, getTextDownloadFlag };

//* Verifica se mudou a pergunta e se a nova pergunta acaso existe*//

if (getTextQuestion.equals(getTextQuestionOriginal) || altCheck(getTextQuestion)){

dbAltera.open();
didAlterou = dbAltera.updateEntry(itemID, rowValues);
dbAltera.close();

// Putting the new text at the row's position redraws the row without a reload, and later lookups
// by text for this row use the new text.
lvArray.set(itemIndex, getTextQuestion);

lvAdapter.notifyDataSetChanged();

} else Toast.makeText(context, "Essa perguntah já existe!", Toast.LENGTH_SHORT).show(); 

} else Toast.makeText(context, "Caracteres especiais: \\!/'`\"´*&#%$<>º°{}[]@ não são permitidos", Toast.LENGTH_SHORT).show(); 
} }
else Toast.makeText(context, "Não deixe de digitar a pergunta e as opções!", Toast.LENGTH_SHORT).show(); 

} catch (Exception e) { e.printStackTrace(); didAlterou = false; Toast.makeText(context, "Dados não foram alterados por favor atualize sua versão.", Toast.LENGTH_SHORT).show(); }

finally { 
 // Kept in finally so the dialog closes only when the update succeeded, whatever path came before.
 if (didAlterou){ Toast.makeText(context, "Perguntah! alterada com sucesso", Toast.LENGTH_SHORT).show(); wDialog.cancel(); }
}

} });		
	}
	
	/**
	 * Restarts this screen with the same category and size, the new term and the filter flag 1;
	 * finish() closes the current list, so Back does not return to it.
	 */
	private void mostraAtualiza(String m){
		
    	// cria um novo Bundle
 		Bundle bFilter = new Bundle();
 		// coloca o titulo da categoria
		bFilter.putString("categoryType", getTextCategory);
		// coloca o tamanho da categoria
		bFilter.putString("categorySize", getSizeCategory);
		// coloca a string da pesquisa
		bFilter.putString("categoryMatch", m);
		// flag da pesquisa
		bFilter.putInt("categoryFilter", 1);
		
		// chama uma nova lista
	 	Intent iListSearch = new Intent ( context, ContentListAskin.class );
	 	// anexa o bundle ao intent
	 	iListSearch.putExtras(bFilter);
	 	// inicia a nova lista
	 	startActivityForResult(iListSearch, request_code);
	 	// finaliza a lista atual
	 	finish();
		
	}
	
	/**
	 * Returns true only when checkEntry reports zero or fewer matches; a count of 1 gives false,
	 * and so does any exception, which means the edit is refused as a duplicate.
	 */
	private boolean altCheck(String altQuestion) {
	
	boolean verificaAlteraQuestion= false;
	
	try {
		
		dbAltera.open();
		int checkAltSize = dbAltera.checkEntry(altQuestion);
		dbAltera.close();
		
	if (checkAltSize <= 0)
		verificaAlteraQuestion = true;
	
	} catch (Exception e)
	{
		e.printStackTrace();
	}
	
	return verificaAlteraQuestion;	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    // Only results for request code 1 are forwarded to the superclass.
	    if (requestCode == request_code) {
	    	super.onActivityResult(requestCode, resultCode, data); 
	}
	}
	
	
	private class AsyncList extends AsyncTask<String, Integer, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(String... q) {
			// Abre a base de dados
			dbList.open();
			// Runs on a worker thread and assigns the shared lvString field there.
			lvString = dbList.listEntryCategoryItens(getTextCategory, getMatchCategory );			
			// fecha a base de dados
			dbList.close();

			return lvString;

		}
		
		protected void onPreExecute() {
			progDialogList.show();
		}
		
	    protected void onProgressUpdate(Integer... values) { }

		protected void onPostExecute(ArrayList <String> questions) {
				// On a null or empty result, a searched list reports that nothing matched and
				// reloads the full category, and an unfiltered list closes the screen.
				if( questions != null && questions.size() > 0 ) {
				
				lvAdapter = new IconicAdapter(questions);
				setListAdapter (lvAdapter);				
				
			} else {
				if (getFilterCategory == 1) {
					
					Toast.makeText(context, "Ainda não existem perguntas com esse termo.", Toast.LENGTH_SHORT).show();
					mostraAtualiza("");
					
				} else {
					
					finish();
					
				}
					
				}
			// Dismissed on both branches, after the adapter is set or the restart is requested.
			progDialogList.sheSaidDestroy();
		}
	}
	
	    private class IconicAdapter extends ArrayAdapter<String> {

		/**
		 * lvArray refers to the adapter's own list, so removals and replacements made through it
		 * change what the adapter shows once notified.
		 */
		IconicAdapter(ArrayList<String> lvArrayOriginal) {
		 super(getBaseContext(), R.layout.lista_content, R.id.lvtxtLabel, lvArrayOriginal);
		 lvArray = lvArrayOriginal;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) { 
			// The superclass recycles or inflates the row and fills R.id.lvtxtLabel with the item
			// text.
			View row = super.getView(position, convertView, parent);

		final	String item = getItem(position); 
		 int itemSize = item.length();
		 final int itemDeleteSize;

		 // Caps the preview in the confirm dialogs at 75 characters; a 120-character question
		 // shows its first 75 then "... ?".
		 if (itemSize > 75){ itemDeleteSize = 75; }
		 else itemDeleteSize = itemSize;

		TextView rowText = (TextView) row.findViewById(R.id.lvtxtLabel); 

	// Deleta a perguntah
		btnExcluir = (Button) row.findViewById(R.id.lvbtnExcluir);
		btnExcluir.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        // Cria o dialogo
          AlertDialog.Builder deleteConfirm = new AlertDialog.Builder(context);
          deleteConfirm.setTitle("Deletar perguntah!");
          deleteConfirm.setMessage("Tem certeza que deseja deletar esta perguntah: \n\n" + item.substring(0, itemDeleteSize) +"... ?");
     // Confirma a alteração
        deleteConfirm.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

        	@Override
			public void onClick( DialogInterface dialog, int which ) {
		try {
			// Inicia class Database	
			dbDelete = new dbAskinSet(context);
			// Abre a base de dados
			dbDelete.open();
			// Deleta o item 
			dbDelete.deleteEntry(item);
			// Fecha class Database	
			dbDelete.close();
			// Exclui o item do array
			lvArray.remove(position); 
			// Removing the last row closes the screen rather than showing an empty list.
			if (lvArray.size() > 0 ){ notifyDataSetChanged(); }
			else finish();
			Toast.makeText(getApplicationContext(), "Perguntah! deletada com sucesso", Toast.LENGTH_SHORT).show();

			} catch (Exception e){ e.printStackTrace(); Toast.makeText(getApplicationContext(), "Houve um erro ao deletar. Atualize seu aplicativo.", Toast.LENGTH_SHORT).show(); }
			} });

        deleteConfirm.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

			// Mostra o dialogo
            AlertDialog deleteDialog = deleteConfirm.create();
            deleteDialog.show();
			
			}
		});
		
	// Altera a Perguntah
		btnAlterar = (Button) row.findViewById(R.id.lvbtnAlterar);
		btnAlterar.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		try {
		dbAltera.open();
		dbAlteraQuestion = dbAltera.listEntryID(item);
		dbAltera.close();
// Verifica se a perguntas existe
		if (dbAlteraQuestion[0] != null)
		mostraDialogAlt(dbAlteraQuestion, position);
		else Toast.makeText(getApplicationContext(), "Atualize seu aplicativo", Toast.LENGTH_SHORT).show();
		} catch (Exception e){ e.printStackTrace(); Toast.makeText(getApplicationContext(), "Atualize seu aplicativo", Toast.LENGTH_SHORT).show(); }
			} });

			btnEnviar = (Button)row.findViewById(R.id.lvbtnEnviar);
			btnEnviar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					AlertDialog.Builder sendConfirm = new AlertDialog.Builder(context);
					sendConfirm.setTitle("Mandar perguntah!");
					sendConfirm.setMessage("Tem certeza que deseja mandar para votação esta perguntah: \n\n" + item.substring(0, itemDeleteSize) +"... ?");
				// Confirma o envio
					sendConfirm.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							try {
								// Inicia class Database	
								dbEnviarPost = new dbAskinSet(getBaseContext());
								// Abre a base de dados
								dbEnviarPost.open();
								// Recupera a perguntah para envio
								questionArray = dbEnviarPost.listEntryID(item);
								// Fecha class Database	
								dbEnviarPost.close();

								// Index 0, the id, is skipped; each later value but the last is
								// followed by "$$", and the last, the category name, becomes a
								// number from 1 to 12 with unknown names mapped to 12. For example
								// {"7","Q","a","b","c","d","a","fisica"} gives
								// "Q$$a$$b$$c$$d$$a$$6".
								String questionArrayPost="";
								
								// Organiza em uma única string, com a categoria convertida em número no final
								for (int i = 1; i < questionArray.length; i++) {
									
									if (i == questionArray.length-1){
										
										if (questionArray[i].equals("matematica")) questionArrayPost = questionArrayPost + "1";
										else if (questionArray[i].equals("portugues")) questionArrayPost = questionArrayPost + "2";
										else if (questionArray[i].equals("ingles")) questionArrayPost = questionArrayPost + "3";
										else if (questionArray[i].equals("biologia")) questionArrayPost = questionArrayPost + "4";
										else if (questionArray[i].equals("quimica")) questionArrayPost = questionArrayPost + "5";
										else if (questionArray[i].equals("fisica")) questionArrayPost = questionArrayPost + "6";
										else if (questionArray[i].equals("geografia")) questionArrayPost = questionArrayPost + "7";
										else if (questionArray[i].equals("historia")) questionArrayPost = questionArrayPost + "8";
										else if (questionArray[i].equals("logica")) questionArrayPost = questionArrayPost + "9";
										else if (questionArray[i].equals("direito")) questionArrayPost = questionArrayPost + "10";
										else if (questionArray[i].equals("informatica")) questionArrayPost = questionArrayPost + "11";
										else if (questionArray[i].equals("conhecimentos")) questionArrayPost = questionArrayPost + "12";
										else questionArrayPost = questionArrayPost + "12";
										
									} else questionArrayPost = questionArrayPost + questionArray[i] + "$$";
									
								}
								
								// executa o thread enviarCategory
								rEnviarCategory = new doEnviar(questionArrayPost);
								// Each send runs on a new thread so the network call stays off the
								// UI thread.
								thEnviarCategory = new Thread(rEnviarCategory);
								thEnviarCategory.start();
							
								} catch (Exception e){ e.printStackTrace(); 
								Toast.makeText(getApplicationContext(), "Você precisa se conectar à internet.", Toast.LENGTH_LONG).show(); }	
						}

				});

				sendConfirm.setNegativeButton("Não", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                    dialog.cancel();
			                }
			            });

					// Mostra o dialogo
				    AlertDialog sendDialog = sendConfirm.create();
		            sendDialog.show();
					
				}
			});
			
    if (item != null)
    {
		
	// Both flags are read from the database on every getView call, one open and close per row
	// drawn.
	dbCheckFlag.open();
	String [] checkFlag = dbCheckFlag.listCheck(item);
	dbCheckFlag.close();
		
// HIDE/SHOW ALTERAR | DELETAR 	
		if (checkFlag[0].equals("1")){
			
				btnAlterar.setVisibility(View.GONE);
				btnEnviar.setVisibility(View.GONE);
				btnExcluir.setVisibility(View.GONE);
				
		} else {
			
				btnAlterar.setVisibility(View.VISIBLE);
				btnEnviar.setVisibility(View.VISIBLE);
				btnExcluir.setVisibility(View.VISIBLE);
			
		}	
		
// Cor da linha conforme a resposta (1 = certa, 2 = errada, 0 = sem resposta)
	if (checkFlag[1].equals("1")) { row.setBackgroundColor(getResources().getColor(R.color.right)); rowText.setTextColor(Color.WHITE); }
	else if (checkFlag[1].equals("2")) { row.setBackgroundColor(getResources().getColor(R.color.wrong)); rowText.setTextColor(Color.WHITE); }
	else if (checkFlag[1].equals("0")) { row.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_background)); rowText.setTextColor(getResources().getColor(R.color.listTextColor)); }
	
    }
      
		row.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		try {
// Verifica o item clicado
        dbList.open();
        // Loads the tapped question into responseQuestion, which mostraDialogResp reads.
        responseQuestion = dbList.listEntryID(item);
        dbList.close();
        // Mostra o dialogo
        mostraDialogResp();
		} catch (Exception e){ e.printStackTrace(); Toast.makeText(getApplicationContext(), "Atualize o aplicativo", Toast.LENGTH_SHORT).show(); }
				}
			});
	
		return(row);
			}
		}
	
	private class doEnviar implements Runnable {
		
		Boolean enviaConexao = false;
		// Each send keeps its own payload, fields and reply, so two sends never mix
		String qArrayPost, enviarResponseString;
		ArrayList<NameValuePair>parametrosEnviarPost = new ArrayList<NameValuePair>();
		
		public doEnviar(String qArray){
			qArrayPost = qArray;
		}
		
		@Override
		public void run(){

			hEnviarCategory.post( new Runnable() {
				@Override
				public void run() {
					progDialogSend.show();
				}
			});
			
			try {
			parametrosEnviarPost.add(new BasicNameValuePair( "enviada", qArrayPost	));
			enviarResponseString = connection.executaHttpPost( "http://quiz.example/perguntah/mobile/200/index200.php", parametrosEnviarPost ).trim();
			// Set only when the post returns; any exception leaves it false, which produces the
			// connection message.
			enviaConexao = true;
			
			} catch (Exception e) { e.printStackTrace(); progDialogSend.sheSaidDestroy(); enviaConexao = false; 	}
	        
	        runOnUiThread(new Runnable() {
	        	@Override
	        	public void run() {
	        		if (enviaConexao){
	        			
		        		// A reply of exactly "1" means sent; any other reply is shown as the
		        		// question already existing.
		        		if (enviarResponseString.equals("1")) {
		        	        Toast.makeText(getApplicationContext(), "Perguntah enviada para votação!", Toast.LENGTH_SHORT).show();
		        	        } else {
		        	        Toast.makeText(getApplicationContext(), "Perguntah já existe.", Toast.LENGTH_SHORT).show(); }
	        			
	        		} else
	        		Toast.makeText(getApplicationContext(), "Para mandar perguntah! você precisa se conectar à internet.", Toast.LENGTH_SHORT).show();
	        		
	        		progDialogSend.sheSaidDestroy();
	        	}
	        });
		    
		}
	}
}
