package com.valtato.perguntahenem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Home screen: wires the navigation buttons and a banner ad. It starts DownloadListService when a
 * category is chosen, then shows the service's progress until it reports finished.
 */
public class MainAskin extends Activity {

		Button btnNew, btnAsk, btnDownload, btnVotar, btnNews, 
		btnVideoaulas, btnEnem, btnAvaliar, btnAdSecrets, btnAdRedaction;
		TextView txtMain, txtTitulo;
		String noAsk = "You don't have questions yet!";
		String category, categoryName;
		int categoryCount;
		Typeface tituloFont;
		String urlGooglePlay = "https://play.google.com/store/apps/details?id=com.valtato.perguntahenem";
		dbAskinSet columnTest;
		/**
		 * Holds the activity so listeners and the inner AsyncTask can use it where "this" would
		 * mean the inner class.
		 */
		Context context = this;
		/**
		 * Shared by the download screen, the video-lesson screen and the saved-categories screen.
		 * onActivityResult treats any RESULT_OK with this code as the start of a download.
		 */
		int request_code = 1;
		View downloadProgressContainer;
		ProgressBar downloadProgressBar;
		TextView downloadProgressStatus, downloadProgressText;
		Intent service;
		IntentFilter intentFilter;
		Boolean connected;
		HttpConnectionAskin connection = new HttpConnectionAskin();
		// Indica se o Receiver do download esta registrado
		boolean receiverRegistered = false;
		
		private AdView adView;
		
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.main);
	        
	     // Cria AdView
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.BANNER);
			
			// Pega o banner e adiciona o AdMob banner
			LinearLayout layout = (LinearLayout)findViewById(R.id.adContainer);
			layout.addView(adView);

			// Cria solicitacao de ad e carrega o anuncio no banner
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
			// Throws if the font file is missing from assets, which would stop onCreate.
			tituloFont = Typeface.createFromAsset(getAssets(), "KGBlankSpaceSolid.ttf");
			txtTitulo = (TextView) findViewById(R.id.txtMainTitle);
			txtTitulo.setTypeface(tituloFont);
			
			// mainConfig looks up every button and progress view, so it must run before anything
			// else touches them.
			mainConfig();
			// Runs on every start. Any error is printed and ignored, so startup goes on.
			checkColumn("respondido");
	        
	    }
	    
	    public void mainConfig(){
	    	
	    	downloadProgressContainer = findViewById(R.id.downloadProgressContainer);
	    	// Hidden until onActivityResult starts a download, and hidden again when updateUI sees
	    	// "finished".
	    	downloadProgressContainer.setVisibility(View.GONE);
	    	downloadProgressBar = (ProgressBar)findViewById(R.id.downloadProgressBar);
	    	downloadProgressStatus = (TextView)findViewById(R.id.downloadProgressStatus);
	    	downloadProgressText = (TextView)findViewById(R.id.downloadProgressText);
	    	btnNew = (Button)findViewById(R.id.btnNew);
	    	btnAsk = (Button)findViewById(R.id.btnAsk);
	    	btnDownload = (Button)findViewById(R.id.btnDownload);
	    	btnVotar = (Button)findViewById(R.id.btnVotar);
	    	btnNews = (Button)findViewById(R.id.btnNews);
	    	btnVideoaulas = (Button)findViewById(R.id.btnVideoaulas);
	    	btnEnem = (Button)findViewById(R.id.btnEnem);
	    	btnAvaliar = (Button)findViewById(R.id.btnAvaliar);
	    	btnAdSecrets = (Button)findViewById(R.id.btnAdSecrets);
	    	btnAdRedaction = (Button)findViewById(R.id.btnAdRedaction);

	    	btnEnem.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v){
	        		
	        		Intent iEnem = new Intent(context, EnemCategory.class);
	        		startActivity(iEnem);
	        		
	        	}
	        });
	    	
	    	// Inicia nova Intent para nova questao
			btnNew.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					Intent iNew = new Intent(context, NewAskin.class);
						startActivity(iNew);
				}});
			
			// Inicia nova Intent para demais questoes
			btnAsk.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					checkList();
				}});
			
			// Inicia nova Intent para download das questoes
			btnDownload.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					Intent iDownload = new Intent(context, DownloadCategoryAskin.class);
					// The target screen opens only if the server check in testConnectionAsync
					// succeeds.
					new testConnectionAsync().execute(iDownload);
				}});
			
			// Inicia nova Intent para votar as perguntahs candidatas
			btnVotar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					Intent iVotar = new Intent(context, VotarCategoryAskin.class);
					startActivity(iVotar);
				}				
			});

			// Inicia nova Intent para News
			btnNews.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent iNews = new Intent(context, SiteCategoryAskin.class);
					startActivity(iNews);
					
				}
				
			});

			// Inicia nova Intent para Video aulas
			btnVideoaulas.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent iVideoaulas = new Intent(context, YoutubeCategoryAskin.class);
					// Testa a conexao com o servidor antes de abrir
					new testConnectionAsync().execute(iVideoaulas);
					
				}
				
			});

			// Link para avaliacao do aplicativo
			btnAvaliar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try{
						Intent iGooglePlay = new Intent(Intent.ACTION_VIEW);
						iGooglePlay.setData(Uri.parse(urlGooglePlay));
						startActivity(iGooglePlay);
					}catch(Exception e){
						e.printStackTrace();
						// The catch covers startActivity failing, for example when no installed app
						// can open the link.
						Toast.makeText(context, "Você precisa se conectar à internet", Toast.LENGTH_LONG).show();
					}
				}
				
			});

			// Link para aplicativo de propaganda
			btnAdSecrets.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try{
						String url = "http://hotmart.net.br/show.html?a=AFFILIATE_ID_1";
						Intent iAdSecrets = new Intent(Intent.ACTION_VIEW);
						iAdSecrets.setData(Uri.parse(url));
						startActivity(iAdSecrets);
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(context, "Você precisa se conectar à internet", Toast.LENGTH_LONG).show();
					}
				}
				
			});

			// Link para aplicativo de redacoes
			btnAdRedaction.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try{
						String url = "http://hotmart.net.br/show.html?a=AFFILIATE_ID_2";
						Intent iAdRedaction = new Intent(Intent.ACTION_VIEW);
						iAdRedaction.setData(Uri.parse(url));
						startActivity(iAdRedaction);
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(context, "Você precisa se conectar à internet", Toast.LENGTH_LONG).show();
					}
				}
				
			});
		
	    }
	    
	    /**
	     * Opens, checks and closes the database for column c. An exception is printed only, so the
	     * caller never learns of a failure.
	     */
	    private void checkColumn(String c){
	    	try{
	    		columnTest = new dbAskinSet(this);
	    		columnTest.open();
	    		columnTest.checkColumn(c);
	    		columnTest.close();
	    		
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    }
	    
	    /**
	     * Lists the categories of questions stored on the phone. A null or empty result shows a
	     * toast instead of opening ContentCategoryAskin.
	     */
	    private void checkList(){
	    	String[] clt;
	    	
	    	// Lista as perguntahs salvas no celular
			dbAskinSet checkList = new dbAskinSet(this);
			checkList.open();
			clt = checkList.listEntryCategory();
			checkList.close();
			
			// Se houver pelo menos 1 item para apresentar,
			// seguira em frente, caso contrario, apenas ira exibir
			// uma mensagem de aviso.
			if((clt != null) && (clt.length > 0)){
				// Cria um Array com as categorias encontradas no celular
				Bundle b = new Bundle();
				b.putStringArray("categoria", clt);
				
				// Cria a Intent para iniciar a Activity correspondente
				Intent iCategory = new Intent(this, ContentCategoryAskin.class);
				// manda o Array de categorias para a proxima Activity
				iCategory.putExtras(b);
				// inicia nova Activity que traz as categorias das perguntahs salvas
				startActivityForResult(iCategory, request_code);
			}else{
				Toast.makeText(getBaseContext(), "Você não possui perguntas ainda!", Toast.LENGTH_SHORT).show();
			}
	    }
	    
	    // Classe interna para verificar a conexao antes de iniciar
	    // a activity correspondente
	    private class testConnectionAsync extends AsyncTask<Intent, Void, Boolean>{
	    	/**
	    	 * Set in doInBackground and read in onPostExecute. AsyncTask makes that write visible
	    	 * on the UI thread.
	    	 */
	    	Intent iConnect;

	    	ProgressDialog progDialog;
	    	
	    	@Override
	        protected void onPreExecute(){
	            progDialog = new ProgressDialog(context);
	            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            progDialog.setMessage("Verificando...");
	            // Not cancelable, so the user cannot start a second check while one is running.
	            progDialog.setCancelable(false);
	            progDialog.show();
	        }
	    	
	    	@Override
	        protected Boolean doInBackground(Intent... params){
	    		Boolean b;
	    		String url = "http://quiz-server.example/perguntah/mobile/200/index200.php";
	    		String result=null;
	    		ArrayList<NameValuePair> parametrosConnect = new ArrayList<NameValuePair>();
	    		try{
	    			iConnect = params[0];
    				// Asks the server for one item. Any non-empty reply after trimming counts as
    				// connected.
    				parametrosConnect.add(new BasicNameValuePair("quantidade", "1"));

    				result = connection.executaHttpPost(url, parametrosConnect).trim();
    				if((result != null) && (result.length() > 0))
    					b = true;
    				else
    					b = false;
	    			
	    		}catch(Exception e){
	    			// Any exception, including a failed post, counts as no connection.
	    			e.printStackTrace();
	    			b = false;
	    		}
	    		
	    		return b;
	    		
	        }
	    	
	        /**
	         * Runs on the UI thread, so it can start the activity and close the dialog.
	         */
	        protected void onPostExecute(Boolean chk){
	            if(chk)
		    		startActivityForResult(iConnect, request_code);
	            else
	            	Toast.makeText(context, "Você precisa se conectar à internet", Toast.LENGTH_SHORT).show();
	            
	            if(progDialog.isShowing())
	            	progDialog.cancel();
	        }
	    	
	    }
	    

		// Receiver do servico de download das perguntahs
		private final BroadcastReceiver downloadListReceiver = new BroadcastReceiver(){
			
			@Override
			public void onReceive(Context context, Intent intent){
				// A receiver registered without a handler runs on the main thread, so updateUI can
				// change views directly.
				updateUI(intent);
			}
		};
	    
	    // Atualiza o progresso do download
		// e emite uma mensagem final ao finalizar o download
		private void updateUI(Intent intent){
			// Progresso atual do download
			int progress = intent.getIntExtra("progress", 0);
			
			// Porcentagem atual do download
			String count = intent.getStringExtra("count");
			
			// Se finalizar o servico
			Boolean finished = intent.getBooleanExtra("finished", false);
			
			// Atualiza o progresso da barra de status
			// e atualiza a porcentagem de dowload
			downloadProgressBar.setProgress(progress);
			// The service sends "count" as a String percentage, shown as-is with "%" added.
			downloadProgressStatus.setText(count+"%");
			
			// Se o servico ja terminou
            if(finished){
            	// Encerra o servico
            	// Da permissao para iniciar novo download
            	btnDownload.setEnabled(true);
            	btnAsk.setEnabled(true);

            	// Esconde o container do progresso de download
            	downloadProgressContainer.setVisibility(View.GONE);
            	
            	// Zera o progresso e a porcentagem
            	// de download
            	downloadProgressBar.setProgress(0);
            	// Reset so the next download starts from an empty bar.
            	downloadProgressStatus.setText("0%");

            	// Destroi o servico
            	// e o Receiver correspondente
            	destroyService();
            	
            	
    			// Built after destroyService, so no further progress arrives while the dialog is
    			// open. categoryName is the value saved in onActivityResult.
    			AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
                downloadDialog.setMessage("Download 100% concluído da categoria: " + categoryName);
                downloadDialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    
					@Override
					public void onClick(DialogInterface dialog,int id){
						dialog.cancel();
					}
				});
                
                downloadDialog.show();
            	
            	
            }

		}
	    
	  
	    // Retorno da Intent de download
		// Aqui se inicia o servico de download
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data){
			// Starts a download only for this request code with RESULT_OK. A cancelled or
			// different result leaves the screen unchanged.
			super.onActivityResult(requestCode, resultCode, data);
			
			if(requestCode == request_code && resultCode == RESULT_OK){
				category = data.getStringExtra("category");
				categoryName = data.getStringExtra("categoryName");
				// The count arrives as a String extra and is passed to the service as an int.
				categoryCount = Integer.valueOf(data.getStringExtra("categoryCount"));
				
				// Extras incluidos:
				// category - categoria escolhida
				// count - contagem total de questoes disponiveis para baixar naquela categoria
				service = new Intent(this, DownloadListService.class);
				service.putExtra("category", category);
				service.putExtra("count", categoryCount);
				// The receiver is registered after startService and only hears broadcasts with
				// action "PROGRESS".
				startService(service);
				
				// Inicia o Broadcast para update do progresso
				// em UI
				intentFilter = new IntentFilter();
				intentFilter.addAction("PROGRESS");
				registerReceiver(downloadListReceiver, intentFilter);
				// The flag lets destroyService unregister only once. unregisterReceiver throws
				// IllegalArgumentException for a receiver that is not registered.
				receiverRegistered = true;

				// Informa qual o download esta sendo baixado
				// Desabilita o botao para nao permitir
				// novo processamento
				downloadProgressText.setText("Baixando "+categoryName+"...");
				downloadProgressContainer.setVisibility(View.VISIBLE);
				// Stays disabled until updateUI sees "finished", so only one download runs at a
				// time.
				btnDownload.setEnabled(false);
			}
			
		}

		
		// Destroi as instancias ativas do servico de download
		private void destroyService(){
			// service stays null until a download has started. stopService matches by component,
			// so a fresh intent for the same class stops the running service.
			if(service != null)
				stopService(new Intent(this, DownloadListService.class));

			if(receiverRegistered){
				unregisterReceiver(downloadListReceiver);
				receiverRegistered = false;
			}
		}
	    

	    @Override
		public void onPause(){
			// The ad view follows the activity lifecycle: paused here, resumed in onResume,
			// destroyed in onDestroy.
			adView.pause();
			super.onPause();
		}

		@Override
		public void onResume(){
			adView.resume();
			super.onResume();
		}

		@Override
		public void onDestroy(){
			adView.destroy();
			// Stops the service and unregisters the receiver so neither outlives the activity.
			destroyService();
			super.onDestroy();
		}
		
		@Override
		public void onBackPressed(){
	    	// super is not called, so Back closes the screen only when the user confirms with
	    	// "Sim".
	    	AlertDialog.Builder bbDialog = new AlertDialog.Builder(this);
	        bbDialog.setMessage("Tem certeza que deseja sair?");
	        bbDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener(){
	            
				@Override
				public void onClick(DialogInterface dialog,int which){
					finish();					
				}
			});

	        bbDialog.setNegativeButton("Não", new DialogInterface.OnClickListener(){
	            
				@Override
				public void onClick(DialogInterface dialog,int which){
					dialog.cancel();					
				}
			});
	        
	        bbDialog.show();
	    }
}
