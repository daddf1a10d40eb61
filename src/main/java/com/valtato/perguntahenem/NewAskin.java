package com.valtato.perguntahenem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen for writing a new question with four alternatives and a marked answer. The question is
 * stored only after validation and a category choice.
 */
public class NewAskin extends Activity{
	
	EditText text1, textA, textB, textC, textD;
	Button btnGravar, btnVoltar, btnGravarCancel, btnGravarFinal;
	RadioButton rA, rB, rC, rD, rCategory;
	RadioGroup rgroupAdd, rgroupCat;
	/**
	 * Both flags start as "0" and are stored with every new question.
	 */
	String t1, tA, tB, tC, tD, tR, tDownloadFlag = "0", tRespondidoFlag = "0", 
		t1Trim, tATrim, tBTrim, tCTrim, tDTrim, tCategory;
	/**
	 * Reused across saves, so newGrava clears it before filling it.
	 */
	ArrayList<String> tGrava = new ArrayList<String>();
	AlertDialog catDialog;
	Context context = this;
	boolean didItWork = false;
    Matcher m1, mA, mB, mC, mD;
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.novo);
 
        newConfig();
        
    }
	
	// Configurações para gravar nova pergunta
	// Configura os componentes do layout
    private void newConfig(){
    	// Referencia aos EditText
        text1 = (EditText)findViewById(R.id.edt1);
        textA = (EditText)findViewById(R.id.edtA);
        textB = (EditText)findViewById(R.id.edtB);
        textC = (EditText)findViewById(R.id.edtC);
        textD = (EditText)findViewById(R.id.edtD);        
        
        // Referencia ao Bloco Inicial
        btnGravar = (Button)findViewById(R.id.btnNovoGravar);
        btnGravar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				newGrava();					
			}
		});
    }
    
	// Agrupa e prepara os dados
    private void newGrava(){
    	try{
        	// Pega o texto dos EditText
			t1 = text1.getText().toString();
			tA = textA.getText().toString();
			tB = textB.getText().toString();
			tC = textC.getText().toString();
			tD = textD.getText().toString();
	    	
	    	// Remove espaços em branco do final ou do inicio
			t1Trim = t1.trim();
			tATrim = tA.trim();
			tBTrim = tB.trim();
			tCTrim = tC.trim();
			tDTrim = tD.trim();
    	
	    	// Evita que o usuario digite caracteres especiais
	    	String tPattern = "(.*)[\\!/'`\"´*&#%$<>º°{}\\[\\]@](.*)";
	    	// matches() succeeds when the text holds at least one listed character. For example,
	    	// "a@b" matches and "ab" does not. DOTALL lets ".*" pass line breaks too.
	    	Pattern p = Pattern.compile(tPattern, Pattern.DOTALL);

			// Run on the untrimmed text, while the empty and duplicate checks use trimmed copies.
			m1 = p.matcher(t1);
			mA = p.matcher(tA);
			mB = p.matcher(tB);
			mC = p.matcher(tC);
			mD = p.matcher(tD);

			// Pega qual alternativa foi selecionada
	    	  int rbuttonAdd;
	    	  // tR copies the text of the checked alternative. With nothing checked, nothing is
	    	  // saved: the last check below asks for one.
	    	  rgroupAdd = (RadioGroup)findViewById(R.id.radioAll);
	    	  rbuttonAdd = rgroupAdd.getCheckedRadioButtonId();
	    	  if(rbuttonAdd == R.id.radioA)
	    		  tR = tA;
	    	  else if(rbuttonAdd == R.id.radioB)
	    		  tR = tB;
	    	  else if(rbuttonAdd == R.id.radioC)
	    		  tR = tC;
	    	  else if(rbuttonAdd == R.id.radioD)
	    		  tR = tD;
    	
			// Nao aceita envio com campo de texto vazio
	    	if((t1Trim.length() <= 0) || (tATrim.length() <= 0) || (tBTrim.length() <= 0) || (tCTrim.length() <= 0) || (tDTrim.length() <= 0)){
	    		Toast.makeText(getBaseContext(), "Não deixe de digitar a pergunta e as opções!", Toast.LENGTH_SHORT).show();
	        }else{
	        	// Checks all six pairs of trimmed alternatives, so "x" and " x " count as equal.
	        	if(tATrim.equals(tBTrim) || tATrim.equals(tCTrim) || tATrim.equals(tDTrim) || tBTrim.equals(tCTrim) || tBTrim.equals(tDTrim) || tCTrim.equals(tDTrim)){
	        		Toast.makeText(getBaseContext(), "Não podem existir alternativas iguais!", Toast.LENGTH_SHORT).show();
	        	}else{
	        		// Checks run in order: empty fields, equal alternatives, special characters,
	        		// an existing question, then a checked alternative. Only the first failing
	        		// check is reported.
	        		if(m1.matches() || mA.matches() || mB.matches() || mC.matches() || mD.matches()){
	        		// Avisa que caracteres especiais nao podem ser usados
	        			Toast.makeText(getBaseContext(), "Caracteres especiais: \\!/'`\"´*&#%$<>º°{}[]@ não são permitidos", Toast.LENGTH_SHORT).show();
	        		}else{
	        			// Nao deixa o usuario repetir uma pergunta
	        			if(!newCheck(t1)){
	        				// Avisa que a pergunta ja existe
		        			Toast.makeText(getBaseContext(), "Essa perguntah já existe!", Toast.LENGTH_SHORT).show();
	        			}else if(rbuttonAdd == View.NO_ID){
		        			Toast.makeText(getBaseContext(), "Marque a alternativa certa!", Toast.LENGTH_SHORT).show();
	        			}else{
	        				// Order is question, A, B, C, D, answer. The category step appends
	        				// three more, giving nine values for createEntry.
	        				tGrava.clear();
	                		tGrava.add(t1);
	                		tGrava.add(tA);
	                		tGrava.add(tB);
	                		tGrava.add(tC);
	                		tGrava.add(tD);
	                		tGrava.add(tR);
	                			        		
	                		newGravaCategory(tGrava);
	            		}
	            	}
	            }
	        }
    	}catch(Exception e){
    		// Any exception during validation shows one generic error toast.
    		e.printStackTrace();
    		Toast.makeText(getBaseContext(), "Houve um erro ao gravar. Atualize seu aplicativo!", Toast.LENGTH_SHORT).show();
    	}		
    }
    
    // Atribui em uma nova categoria (caso escolhida)
    // e envia os dados (se tudo estiver completo)
    private void newGravaCategory(final ArrayList<String> tGravaCategory){
    	String catTitulo = "Escolha sua categoria:";
    	
    	// The inflated layout becomes the dialog's custom title and holds the radio group and the
    	// confirm button.
    	View catView = getLayoutInflater().inflate(R.layout.novo_categoria, null);
        AlertDialog.Builder categoryDialog = new AlertDialog.Builder(this);
        categoryDialog.setCustomTitle(catView);
        categoryDialog.setInverseBackgroundForced(true);
        categoryDialog.setTitle(catTitulo);
        // Permite que o usuario cancele caso nao queira escolher nenhuma categoria
        // ao inves de preencher tudo novamente
        categoryDialog.setCancelable(true);
        
    	catDialog = categoryDialog.create();
    	// The dialog's views can be found only after show(), so the lookups come after it.
    	catDialog.show();
    	
    	// Seta o botao para confirmar a categoria (bntCatConfirm)
        btnGravarFinal = (Button)catDialog.findViewById(R.id.bntCatConfirm);
        // Botao para confirmar categoria do usuario
        btnGravarFinal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { 
				try{
					// Pega a categoria escolhida e atribui ao ArrayList
			    	int rbuttonCat;
			    	rgroupCat = (RadioGroup)catDialog.findViewById(R.id.radioCatAll);
			    	rbuttonCat = rgroupCat.getCheckedRadioButtonId();
	
			    	// NO_ID means no category is checked. Nothing is saved and the dialog stays open.
			    	if(rbuttonCat != View.NO_ID){
				    	rCategory = (RadioButton)catDialog.findViewById(rbuttonCat);
				    	// The category value stored is the radio button's tag, not its text.
				    	tCategory = rCategory.getTag().toString();
			    	
				    	// A confirm after a failed save drops the three values that save appended
				    	tGravaCategory.subList(6, tGravaCategory.size()).clear();
				    	tGravaCategory.add(tCategory);
				        tGravaCategory.add(tDownloadFlag);
				        tGravaCategory.add(tRespondidoFlag);
				        // Transforma o ArrayList em String Array
						final String[] gravaArray = tGravaCategory.toArray(new String[tGravaCategory.size()]);
				
						// Grava tudo no banco de dados
						dbAskinSet entry = new dbAskinSet(context);
						entry.open();
						entry.createEntry(gravaArray);
						entry.close();
						
						didItWork = true;
			    	}else{
			    		didItWork = false;
			    	}
				}catch (Exception e){
					e.printStackTrace();
					didItWork = false;
					Toast.makeText(getBaseContext(), "Houve um erro ao gravar. Atualize seu aplicativo!", Toast.LENGTH_SHORT).show();
			    }finally{
			    	// The dialog closes only on success. Otherwise it stays open, with the "choose
			    	// a category" toast.
			    	if(didItWork){
			    		Toast.makeText(getBaseContext(), "Dados gravados com sucesso", Toast.LENGTH_SHORT).show();
			    		catDialog.cancel();
			    	}else
			    		Toast.makeText(getBaseContext(), "Escolha uma categoria", Toast.LENGTH_SHORT).show();
			    }	
			}
        });
    }
    
    // Checa se a pergunta que esta sendo gravada ja nao teria sido
    // incluida anteriormente
    private boolean newCheck(String rQuestion){
    	// dbCheckNovo apenas consulta o banco de dados,
    	// ali nao ha gravacao da questao
    	try{
        	// Returns true only when no stored entry matches. A database error also returns false,
        	// so it reads as "question already exists".
        	dbAskinSet dbCheckNovo = new dbAskinSet(this);
    		dbCheckNovo.open();
    		int checkSize = dbCheckNovo.checkEntry(rQuestion);
    		dbCheckNovo.close();
    		if(checkSize > 0){
    			return false;
    		}
    		else
    			return true;
    		    	        	
    	}catch(Exception e){
    		e.printStackTrace();
    		Log.e("CHK", e.getMessage());
    	}
    	return false;
    }


	@Override
	public void onBackPressed(){
    	// super is not called, so the screen closes only when the user confirms.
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
