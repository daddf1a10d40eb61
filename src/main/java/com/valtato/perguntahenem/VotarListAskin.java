/*
 * Shows one category's questions as a paged list for voting. Each list comes from a POST to a
 * single server address and is split on "$$" into four-field records, held in four parallel lists.
 * Scrolling to the end fetches the next page. Tapping a row checks the local vote store, fetches
 * the question's details and opens a dialog whose two buttons post a negative or positive vote. A
 * recorded vote reloads the list, and the first row drawn after that reload checks the voted
 * question's balance and may post it for deletion or addition.
 */
package com.valtato.perguntahenem;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VotarListAskin extends ListActivity {
	
	/* ******************************************************************
	 ********************************************************************
	 Variaveis globais				
	 ********************************************************************
	 ********************************************************************
	*/
	
	
	// instanciar classe de conexao remota 
	HttpConnectionAskin connection = new HttpConnectionAskin();
	
	// instanciar o adapter para a lista principal
	ArrayAdapter<String> adapterVotarItem;
	
	// definicao de variaveis para os arrays principais
	String[] listItemQuestions, listScrollItemQuestions, listItemFields;	
	String[] vItem = new String[]{"0","0"};
		
	// variavel responsavel pela onda vamos pegar a questao
	String questionType = "forVote";
	
	// variaveis referenciais para os arrays de post
	ArrayList<NameValuePair> parametrosQuestionPost = new ArrayList<NameValuePair>();
	/**
	 * Each kind of request has its own parameter list, cleared and refilled just before its task
	 * is executed.
	 */
	ArrayList<NameValuePair> parametrosScrollPost = new ArrayList<NameValuePair>();
	ArrayList<NameValuePair> parametrosVotosPost = new ArrayList<NameValuePair>();
	ArrayList<NameValuePair> parametrosVotarNPPost = new ArrayList<NameValuePair>();
	ArrayList<NameValuePair> parametrosDialogPost = new ArrayList<NameValuePair>();
	ArrayList<NameValuePair> parametrosProcessaPost = new ArrayList<NameValuePair>();
	
	// dados de interface referente a lista principal
	ArrayList<String> votarListItem = new ArrayList<String>();
	/**
	 * Parallel to votarListItem: index i of votarListItem, votarListID, votarListN and votarListP
	 * describes the same question, so the four lists must always grow and shrink together.
	 */
	ArrayList<String> votarListID = new ArrayList<String>();
	ArrayList<String> votarListN = new ArrayList<String>();
	ArrayList<String> votarListP = new ArrayList<String>();
		
	// flag inicial para as perguntah do inicializa	
	int questionStart = 0;
	
	// dados de interface referente ao dialogo principal
	TextView txtVotosNegative, txtVotosPositive, txtVotarQuestion, txtVotarA, txtVotarB, txtVotarC,
			 txtVotarD, txtVotarToast;
	
	// dados de interface referente a categoria ao dialogo principal
	int vCategoryID, votosNegative, votosPositive, votosSaldoN, votosSaldoP;
	String votarCategory, votarCategoryTrim;
	
	// botoes de interface referente a caixa de dialogo principal	
	Button btnVotarPositive, btnVotarNegative;
	
	// flags referente ao processo ou nao da caixa de dialog
	Boolean isDialog = false, isScroll = false, isProcessing = false;
	
	// progress bar para processar as buscas
	AsyncProgressDialog progVotarDialog;
	
	// organizacao dos itens
	Context context = this;
	/**
	 * Size of the list when a processing request is sent; a value of 1 makes a successful
	 * processing finish the activity instead of reloading.
	 */
	int countListItem;
	/**
	 * Sent as "flagProcessa": "delete" when negatives lead by 22 or more, "add" when positives do.
	 */
	String flagProcessa = "delete";
	
	// OnClick(s) do dialog
	AlertDialog vItemDialog;
	/**
	 * processItem is the position of the voted row, read again from the reloaded lists; flagNP is
	 * sent as "flagNP", 1 for negative and 2 for positive.
	 */
	int processItem, flagNP = 1;
	
	// numero da categoria da Question
	String categoriaID, itemCount;
	
	// endereco do servidor
	String url = "http://perguntah.example/perguntah/mobile/200/index200.php";
	
	// codigos de retorno das consultas ao servidor
	final int QUESTION_FOUND=2, QUESTION_NOT_FOUND=1, QUESTION_ERROR=0;
	
	
	
	/**
	 * Needs a "category" string extra. The adapter and progress dialog are created before
	 * votarInicia, because the first load uses both.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_background);
		
		// categoria vinda do intent
		categoriaID = getIntent().getStringExtra("category");
		
		// responsavel pela lista principal de questoes
		adapterVotarItem = new votarAdapter();
		
		// notifica se o processo esta ou nao ok
		progVotarDialog = new AsyncProgressDialog(context,0,0);
		
		// evento de scroll na lista
		ListView lv = getListView();
		// Drives paging: reaching the bottom of the list requests the next page of the same
		// category.
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int lastInScreen = firstVisibleItem + visibleItemCount;
					// Fires when the last visible row is the last row, e.g. first=5, visible=5,
					// total=10 gives 10 == 10. lastInScreen > 0 skips an empty list. The isDialog
					// and isScroll checks stop a page request while a row's details are loading or
					// another page is in flight.
					if((lastInScreen>0) && (lastInScreen == totalItemCount) && (!isDialog) && (!isScroll)) {
					try {
						isScroll = true;
						// pega as proximas questoes do servidor
						questionStart++;
						parametrosScrollPost.clear();
						parametrosScrollPost.add(new BasicNameValuePair("categoria", categoriaID));
						parametrosScrollPost.add(new BasicNameValuePair("questionStart", String.valueOf(questionStart)));
						// flag onda vamos pegar as questoes
						parametrosScrollPost.add(new BasicNameValuePair("questionType", questionType));
						// true selects scroll mode: no progress dialog, rows are appended, and
						// failures show no message.
						new doPegaQuestions(true, parametrosScrollPost).execute();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "Nao existem mais perguntah!'s ", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// efetua a requisicao da lista principal
		votarInicia();
		
	}
	// Inicia a classe de votar, limpando todas as variaveis globais e preparando o 
	// cenario para as novas questoes que serao listadas
	private void votarInicia() {
		// limpar os adapters
		adapterVotarItem.clear();
		// The adapter is backed by votarListItem, so clearing all four lists here keeps the
		// positions of text, id and counts aligned for the new load.
		votarListItem.clear();
		votarListID.clear();
		votarListN.clear();
		votarListP.clear();
		// a lista recomeca da primeira pagina, e o arraste volta a buscar as seguintes
		questionStart = 0;
		// Re-enables paging, which stays blocked after a scroll request that returned nothing or
		// failed.
		isScroll = false;
		
		// definir parametros
		parametrosQuestionPost.clear();
		parametrosQuestionPost.add(new BasicNameValuePair("categoria", categoriaID));
		// A reload always restarts from page 0 and replaces every row.
		parametrosQuestionPost.add(new BasicNameValuePair("questionStart", "0"));
		// flag onda vamos pegar as questoes
		parametrosQuestionPost.add(new BasicNameValuePair("questionType", questionType));
		
		// Efetua a conexao e recebe as questoes da categoria selecionada
		new doPegaQuestions(false,parametrosQuestionPost).execute();
		
	}	
	// o dialog esta fora do scroll de pegar as questoes porque 
	// ele preenche todos os campos do dialog com os dados
	// atualizados online
	private void votarListDialog(String[] vQuestion,final String vID,final int pos) {
		// Fills a dialog from the details record: [0] question, [1] to [4] the four options, [6]
		// the category number.
		String vTitulo = "Vote nessa pergunta:";
		// chamando o layout do dialog personalizado
		View vv = getLayoutInflater().inflate(R.layout.dialogo_votar,null);
		AlertDialog.Builder votarDialog = new AlertDialog.Builder(context);
		votarDialog.setCustomTitle(vv);
		votarDialog.setInverseBackgroundForced(true);
		votarDialog.setTitle(vTitulo);
		votarDialog.setCancelable(true);
		vItemDialog = votarDialog.create();
		vItemDialog.show();
		//pegar dialogs do layout
		txtVotarQuestion = (TextView) vItemDialog.findViewById(R.id.txtVotarQuestion);
		txtVotarA = (TextView) vItemDialog.findViewById(R.id.txtVotarA);
		txtVotarB = (TextView) vItemDialog.findViewById(R.id.txtVotarB);
		txtVotarC = (TextView) vItemDialog.findViewById(R.id.txtVotarC);
		txtVotarD = (TextView) vItemDialog.findViewById(R.id.txtVotarD);
		// seta os campos do dialog
		txtVotarQuestion.setText(vQuestion[0]);
		// Options are appended to the label text already in the layout rather than replacing it.
		txtVotarA.setText(txtVotarA.getText()+vQuestion[1]);
		txtVotarB.setText(txtVotarB.getText()+vQuestion[2]);
		txtVotarC.setText(txtVotarC.getText()+vQuestion[3]);
		txtVotarD.setText(txtVotarD.getText()+vQuestion[4]);
		
		// trata o campo categoria para saber qual foi selecionado
		votarCategoryTrim = vQuestion[6].trim();
		// Field 6 must be an integer string after trimming, or parseInt throws.
		vCategoryID = Integer.parseInt(votarCategoryTrim);
		// validando  se a categoria existe
		switch (vCategoryID) {
		// Category numbers 1 to 12 map to subject names; any other number falls to the default,
		// which gives the same name as 12.
		case 1:
			votarCategory="matematica";
			break;
		case 2:
			votarCategory="portugues";
			break;
		case 3:
			votarCategory="ingles";
			break;	
		case 4:
			votarCategory="biologia";
			break;	
		case 5:
			votarCategory="quimica";
			break;	
		case 6:
			votarCategory="fisica";
			break;
		case 7:
			votarCategory="geografia";
			break;	
		case 8:
			votarCategory="historia";
			break;
		case 9:
			votarCategory="logica";
			break;
		case 10:
			votarCategory="direito";
			break;	
		case 11:
			votarCategory="informatica";
			break;
		case 12:
			votarCategory="conhecimentos";
			break;
		default:
			votarCategory="conhecimentos";
			break;	
		}
		
		// pega o evento de click no botao positivo
		btnVotarPositive = (Button) vItemDialog.findViewById(R.id.btnVotarPositive);
		// The buttons are looked up only after show(), when the dialog's window holds the inflated
		// layout.
		btnVotarPositive.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				try {
					flagNP = 2;  // 1 - Negative 2- Positive
					
					votarGravaVotos(vID,flagNP,pos);
					
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Não foi possível votar nessa perguntah! Atualize o aplicativo", Toast.LENGTH_SHORT).show();
				}finally {
					// The dialog closes whether or not the vote request could be started.
					vItemDialog.cancel();
				}
				
			}
		});
		// pega o evento de click do botao negativo
		btnVotarNegative = (Button) vItemDialog.findViewById(R.id.btnVotarNegative);
		btnVotarNegative.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				try {
					// Same flow as the positive button, but with flag 1.
					flagNP = 1;  // 1 - Negative 2- Positive
					
					votarGravaVotos(vID,flagNP,pos);
					
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Não foi possível votar nessa perguntah! Atualize o aplicativo", Toast.LENGTH_SHORT).show();
				} finally {
					vItemDialog.cancel();
				}
				
			}
		});
	}
	
	// tratando a flag se é positivo ou negativo
	private void votarGravaVotos(String vsQuestionID,int flagNP,int pos) {	
		try {
				
				// The vote request carries only the question id and the 1/2 flag.
				parametrosVotarNPPost.clear();
				parametrosVotarNPPost.add(new BasicNameValuePair("questionNP", vsQuestionID));
				parametrosVotarNPPost.add(new BasicNameValuePair("flagNP", String.valueOf(flagNP)));
				// The id and row position travel with the task so that its success handler can
				// record the vote locally and reload.
				new doGravaVotos(vsQuestionID, pos, parametrosVotarNPPost).execute();
				
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "Não foi possível gravar esse voto! Atualize sua versão do aplicativo", Toast.LENGTH_SHORT).show();
		}
	}

	// recarrega a lista principal
	private void votarAtualiza(String vID, int vPosition) {
		// a linha votada sera processada quando a lista recarregar
		processItem = vPosition;
		// processItem must be set before the reload, because getView reads it once the new rows
		// are drawn.
		isProcessing = true;
		votarInicia();
	}

	/* ******************************************************************
	 ********************************************************************
	 Metodos Async				
	 ********************************************************************
	 ********************************************************************
	*/

	private class doPegaQuestions extends AsyncTask<Void, Void, Integer>{		
		
		String questionResponse;
		/**
		 * True for page requests from the scroll listener, false for a full load from votarInicia.
		 */
		Boolean questionScroll = false;
		int votosStep = 0, votosCounter = 0;
		
		ArrayList<NameValuePair> questionParameter;
		
		doPegaQuestions(Boolean scroll,ArrayList<NameValuePair> parameter) {
			questionScroll = scroll;
			questionParameter = parameter;
		}
		@Override
		protected void onPreExecute() {			
			if(!questionScroll) {				
				progVotarDialog.show();
			}
		}
				
		@Override
		protected Integer doInBackground(Void... params) {
			
			try {
				// The trimmed reply decides the code: empty or "0" means no questions, any other
				// text is parsed as records, and an exception gives QUESTION_ERROR.
				questionResponse = connection.executaHttpPost(url,questionParameter).trim();
				if((questionResponse == null) || (questionResponse.length() <= 0) || (questionResponse.equals("0"))) {
				return QUESTION_NOT_FOUND;
				}				
				
				return QUESTION_FOUND;				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return QUESTION_ERROR;
		}
		
		@Override
		protected void onPostExecute(Integer code) {
			// Dismissed in every case, including scroll requests where it was never shown.
			progVotarDialog.sheSaidDestroy();			
			switch (code) {
			case QUESTION_ERROR:
				// A failed full load ends the activity. A failed page load is silent and leaves
				// isScroll true, so paging stops until the next votarInicia.
				if (!questionScroll) {
					Toast.makeText(context, "Você precisa se conectar à internet", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			case QUESTION_NOT_FOUND:
				if (!questionScroll) {
					Toast.makeText(context, "Não tem questões nessa categoria mais. Adicione uma nova e envie!", Toast.LENGTH_SHORT).show();
				}
				break;
			case QUESTION_FOUND:			
				// Records are separated by "$$" with no record marker; every four fields form one
				// question.
				listItemQuestions = (questionResponse).split("\\$\\$");
				// esse if separa o realizado na primeira inicializacao do realizado
				// no processo de arfaste
				if (!questionScroll) {
					for(int i = 0; i < listItemQuestions.length; i++) {
						// cada questao ocupa 4 campos seguidos: texto, id,
						// votos negativos e votos positivos
						votosStep = i - (votosCounter * 4);
						switch (votosStep) {
						case 0:
							// adicione a questao para ser apresentada na lista
							votarListItem.add(listItemQuestions[i]);
							break;
						case 1:
							votarListID.add(listItemQuestions[i]);
							break;
						case 2:
							votarListN.add(listItemQuestions[i]);
							break;
						case 3:
							votarListP.add(listItemQuestions[i]);
							votosCounter++;
							break;		
						default:
							Toast.makeText(context, "Atualize seu aplicativo", Toast.LENGTH_SHORT).show();
							break;
						}
					}				
					// Attaching the adapter only here, after the lists are filled, makes the first
					// load show its rows.
					setListAdapter(adapterVotarItem);
				} else {
					String[] scrollListItem = (questionResponse).split("\\$\\$");
					// adicione cada questao (4 campos seguidos) para ser apresentada na lista
					for (int j = 0; j + 3 < scrollListItem.length; j += 4) {
						votarListItem.add(scrollListItem[j]);
						votarListID.add(scrollListItem[j + 1]);
						votarListN.add(scrollListItem[j + 2]);
						votarListP.add(scrollListItem[j + 3]);
					}
					adapterVotarItem.notifyDataSetChanged();
				}
				// Only a page that returned questions frees the scroll listener for the next page.
				isScroll = false;
				break;
			default:
				Toast.makeText(context, "Atualize o aplicativo", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}	
	
	/**
	 * Fetches one question's current details for the vote dialog, using the id and position of the
	 * tapped row.
	 */
	private class doPegaDialog extends AsyncTask<Void, Void, Integer>{		
		
		String dialogID;
		int dialogPosition;
		
		String dialogResponse;
		
		ArrayList<NameValuePair> dialogParameter;
		
		String [] votosDialogItem;
		
		doPegaDialog(String id,int position, ArrayList<NameValuePair> parameter) {
			dialogID = id;
			dialogPosition = position;
			dialogParameter = parameter;
		}
		@Override
		protected void onPreExecute() {			
			progVotarDialog.setMessage("Lendo perguntah...");
			progVotarDialog.show();
		}
				
		@Override
		protected Integer doInBackground(Void... params) {						
			try {
				dialogResponse = connection.executaHttpPost(url,dialogParameter).trim();
				if((dialogResponse == null) || (dialogResponse.length() <= 0) || (dialogResponse.equals("0"))) {
					return QUESTION_NOT_FOUND;
				}
				
				return QUESTION_FOUND;				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return QUESTION_ERROR;
		}
		
		@Override
		protected void onPostExecute(Integer code) {
			progVotarDialog.sheSaidDestroy();
			// Cleared before the dialog opens, so paging is not blocked while the dialog is
			// showing.
			isDialog = false;
			switch (code) {	
			case QUESTION_NOT_FOUND:
				// A question with no details reloads the whole list.
				votarInicia();
				break;
			case QUESTION_ERROR:				
				Toast.makeText(context, "Atualize o aplicativo", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case QUESTION_FOUND:					
				votosDialogItem = (dialogResponse).split("\\$\\$");
				// passando o primeiro argumento para coloca o item da lista selecionado nos textviews do 
				// arquivo dialogo votos
				votarListDialog(votosDialogItem, dialogID, dialogPosition);
				break;		
			}
		}
	}
	/**
	 * Sends one vote and, on success, records the question locally so the same row cannot be voted
	 * again.
	 */
	private class doGravaVotos extends AsyncTask<Void, Void, Boolean>{		
		String gravaQuestion;
		int gravaPosition;
		String gravaResponse;
		
		ArrayList<NameValuePair> gravaParameter;
		
		doGravaVotos(String question, int position, ArrayList<NameValuePair> parameter) {
			gravaQuestion = question;
			gravaPosition = position;
			gravaParameter = parameter;
		}
		@Override
		protected void onPreExecute() {			
			progVotarDialog.setMessage("Enviando voto....");
			progVotarDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			boolean isConnected = false;
			try {
				gravaResponse = connection.executaHttpPost(url,gravaParameter).trim();
				// Only a trimmed reply of exactly "1" counts as success; "0", empty or any other
				// text leaves isConnected false.
				if((gravaResponse == null) || (gravaResponse.length() <= 0) || (gravaResponse.equals("0"))) {
				} else if(gravaResponse.equals("1")) {
					// guarda o id da questao no bd local para saber que o usuario ja votou
					dbAskinSet dbAddVote = new dbAskinSet(context);
					// The local write happens on the background thread and only after the server
					// accepted the vote.
					dbAddVote.open();
					dbAddVote.createEntryVote(gravaQuestion);
					dbAddVote.close();
					isConnected = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isConnected;
		}
		@Override
		protected void onPostExecute(Boolean votosReturn) {
			progVotarDialog.sheSaidDestroy();
			if(votosReturn) {
				Toast.makeText(context, "Voto adicionado com sucesso!", Toast.LENGTH_SHORT).show();				
				// gravou o voto, entao atualiza a lista
				String votoItem = votarListID.get(gravaPosition);
				// Success reloads the list with processing armed for the voted position.
				votarAtualiza(votoItem, gravaPosition);
			} else {
				Toast.makeText(context, "Não foi possível gravar esse voto! Atualize sua versão do aplicativo", Toast.LENGTH_SHORT).show();
				// A rejected or failed vote closes the whole activity.
				finish();
			}
		}
	}
	/**
	 * Asks the server to delete or add a question whose vote balance reached the threshold.
	 */
	private class doProcessaVotos extends AsyncTask<Void, Void, Integer>{		
		
		int processaCount;
		
		String processaResponse;
		
		ArrayList<NameValuePair> processaParameter;
		
		doProcessaVotos(int count, ArrayList<NameValuePair> parameter) {
			processaCount = count;
			processaParameter = parameter;
		}
		@Override
		protected void onPreExecute() {					
			progVotarDialog.setMessage("Processando perguntah!...");
			progVotarDialog.show();
		}
				
		@Override
		protected Integer doInBackground(Void... params) {						
			try {
				processaResponse = connection.executaHttpPost(url,processaParameter).trim();
				if((processaResponse == null) || (processaResponse.length() <= 0) 
					|| (!processaResponse.equals("1"))) {
					// Code 2 only for a reply of "1", code 1 for any other reply, code 0 when the
					// request throws.
					return 1;
				} else {
					return 2;
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer code) {
			progVotarDialog.sheSaidDestroy();			
			switch (code) {
			case 0:
				Toast.makeText(context, "Atualize o aplicativo", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				Toast.makeText(context, "Atualize o aplicativo", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// processou, entao recarrega a lista ou encerra se era o unico item
				if(processaCount != 1) {
					votarInicia();
				} else {
					finish();
				}
				break;
			}
		}
	}
	
	// classe privada e organiza o campo do dados do voto
	class votarAdapter extends ArrayAdapter<String>{		
		/**
		 * Displays votarListItem through txtVotosLabel in each lista_votar row; the other row
		 * fields are filled in getView.
		 */
		votarAdapter() {
			// questoesAdapter as principais propriedades
			super(VotarListAskin.this, R.layout.lista_votar, R.id.txtVotosLabel, votarListItem);
		}		
		public View getView(final int position,final View convertView,final ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			
			// A new listener is set on each call, capturing this row's position for the parallel
			// lists.
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						isDialog = true;	
						String votarItemID = votarListID.get(position);
						dbAskinSet dbCheckVote = new dbAskinSet(context);
						dbCheckVote.open();
						boolean chkVoteSave = dbCheckVote.checkEntryVote(votarItemID);
						dbCheckVote.close();
						// The details are fetched only when checkEntryVote returns true for this
						// id; otherwise the "already voted" message is shown.
						if (chkVoteSave) {
							parametrosDialogPost.clear();
							parametrosDialogPost.add(new BasicNameValuePair("questionID", votarItemID));
							// flag onda vamos pegar as questoes
							parametrosDialogPost.add(new BasicNameValuePair("questionType", questionType));
							// trabalhar o asyncTask e retornar os dados para o dialo
							new doPegaDialog(votarItemID, position, parametrosDialogPost).execute();					
						} else {
							// Paging is re-enabled because no details request was started.
							isDialog = false;
							Toast.makeText(context, "Você já votou nessa perguntah! Selecione outra", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "Atualize o aplicativo",Toast.LENGTH_SHORT).show();
					}
				}
			});
			try {
				txtVotosNegative = (TextView) row.findViewById(R.id.txtVotosNegative);
				txtVotosPositive = (TextView) row.findViewById(R.id.txtVotosPositive);
				String vlNegative = votarListN.get(position);
				String vlPositive = votarListP.get(position);
				String sufixNegative;
				String sufixPositive = "";
				// Picks singular wording only for a count of exactly "1". E.g. N="1", P="3" shows
				// "1 voto negativo" and "3 votos positivos".
				if((vlNegative.equals("1")) || (vlPositive.equals("1"))) {
					sufixNegative = " voto negativo";
					sufixPositive = " voto positivo";
					if(vlNegative.equals("1")) {
						sufixNegative = " voto negativo";
					} else {
						sufixNegative = " votos negativos";
					}
					if(vlPositive.equals("1")) {
						sufixPositive = " voto positivo";
					} else {
						sufixPositive = " votos positivos";
					}
				
				} else {
					sufixNegative = " votos negativos";
					sufixPositive = " votos positivos";
				}
				txtVotosNegative.setText(vlNegative+sufixNegative);
				txtVotosPositive.setText(vlPositive+sufixPositive);	
				
				// Vamos processar essa pergunta, ver se ela vai ser deletada ou nao
				// ou se vamos adicionar como uma questao
				// um saldo de 22 votos e o minimo necessario para o processamento no servidor
				if(isProcessing) {
					// Runs on the first row drawn after a vote reload, whatever that row is, and
					// reads the counts at processItem from the new data.
					String votoItemProcessa = votarListID.get(processItem);
					votosNegative = Integer.valueOf(votarListN.get(processItem));
					votosPositive = Integer.valueOf(votarListP.get(processItem));
					// The two balances are mirror values. E.g. N=25, P=2 gives saldoN=23 and
					// "delete"; N=10, P=32 gives saldoP=22 and "add"; N=15, P=5 gives 10 and sends
					// nothing.
					votosSaldoN = votosNegative - votosPositive;
					votosSaldoP = votosPositive - votosNegative;
					if((votosSaldoN >= 22) || (votosSaldoP >= 22)) {
						if (votosSaldoN >= 22) {
							flagProcessa = "delete";
						} else if (votosSaldoP >= 22 ) {
							flagProcessa = "add";
						}
						countListItem = votarListItem.size();
						parametrosProcessaPost.clear();
						parametrosProcessaPost.add(new BasicNameValuePair("questionProcessa", votoItemProcessa));
						// flag do processamento da questao
						parametrosProcessaPost.add(new BasicNameValuePair("flagProcessa", flagProcessa));
						new doProcessaVotos(countListItem, parametrosProcessaPost).execute();
					}
					// Cleared after one check, so later getView calls and the reload after
					// processing never send a second request.
					isProcessing = false;
				}
			} catch (Exception e) {
				// Any failure while filling a row, such as a count that is not an integer, ends
				// the activity.
				e.printStackTrace();
				Toast.makeText(context, "Atualize o aplicativo"+ e.getMessage(), Toast.LENGTH_SHORT).show();
				finish();
			}
			return row;
		}		
	}
}
