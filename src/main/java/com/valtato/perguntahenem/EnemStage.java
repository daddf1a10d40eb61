/*
 * Runs one year's ENEM practice test: it parses the year's XML asset into a list of questions,
 * restores the saved position and score from dbAskinSet, and shows one question at a time.
 * Responder scores the checked alternative and colours the alternatives. Next then shows the
 * following question or switches to the result layout. The counters questionIndex and
 * questionRight are shared state: updateEnemAnswers and the percentage are derived from them,
 * onBackPressed can save them, and Voltar deletes the save. questionIndex is advanced when an
 * answer is scored, so between Responder and Next it already points at the following question.
 */
package com.valtato.perguntahenem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EnemStage extends Activity {

	/**
	 * Position 0 holds a null placeholder and position n holds the question whose id is n,
	 * provided the XML lists ids in order.
	 */
	ArrayList<EnemQuestion> enemQuestions;
	String enemYear;
	EnemQuestion questionCurrent;
	
	dbAskinSet enemRecord;
	
	/**
	 * 1-based position of the question being shown or to be shown next; after the last answer it
	 * is questionSize + 1, which selects the result screen.
	 */
	int questionIndex;
	/**
	 * Number of real questions (list size minus the placeholder), which is also the highest valid
	 * position.
	 */
	int questionSize;
	/**
	 * Count of correct answers so far; it is saved and restored together with questionIndex as one
	 * pair.
	 */
	int questionRight;
	String txtRight;
	
	Boolean enemAnswered = false;
	/**
	 * Set once the result layout is shown; from then on onBackPressed does nothing.
	 */
	Boolean enemResult = false;
	
	private AdView adView;
	
	Button btnEnemRascunho;
	Button btnEnemResponder;
	Button btnEnemNext;
	Button btnResultVoltar;
	
	ImageView imgEnemQuestion;
	
	TextView txtEnemTitle;
	TextView txtEnemQuestion;
	TextView txtEnemQuestionNumber;
	TextView txtEnemRight;
	TextView txtEnemWrong;
	TextView txtEnemResolution;
	TextView txtEnemImageZoom;
	
	TextView txtEnemPercentage;
	
	RadioGroup rgroupEnem;
	RadioButton rbRespA;
	RadioButton rbRespB;
	RadioButton rbRespC;
	RadioButton rbRespD;
	RadioButton rbRespE;
	
	ScrollView scrollStage;
	
	Context context = this;
	
	final int TOAST_LONGEST = Toast.LENGTH_LONG;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		enemYear = getIntent().getStringExtra("year");
		enemQuestions = enemPullXML(enemYear);
		
		// The list is null when the asset or parser could not be set up; finish() has then already
		// been requested and no layout is set.
		if(enemQuestions != null){
		
			// Example: the placeholder plus 45 questions gives size 46, so questionSize is 45.
			questionSize = enemQuestions.size()-1;
			
			try {
				enemRecord = new dbAskinSet(context);
				enemRecord.open();
				
				int year = Integer.valueOf(enemYear);
				
				// Element 0 is read as the saved position and element 1 as the saved count of
				// right answers.
				int[] enemRecordGet = this.enemRecord.getEntryEnemState(year);
				
				questionIndex = enemRecordGet[0];
				questionRight = enemRecordGet[1];
				
				this.enemRecord.close();
			}
			catch(Exception e) {
				// Any failure in the block, including a year that is not a plain integer, starts
				// the test over at question 1 with no right answers.
				e.printStackTrace();
			
				questionIndex = 1;
				questionRight = 0;
			}
			
			// A state saved after the last answer has no question left: the result is shown below
			if(questionIndex <= questionSize)
				questionCurrent = getEnemQuestion(questionIndex);
			
			this.setContentView(R.layout.enem_stage);
			
			txtEnemTitle = (TextView) findViewById(R.id.txtEnemTitle);
			txtEnemQuestion = (TextView) findViewById(R.id.txtEnemQuestion);
			txtEnemQuestionNumber = (TextView) findViewById(R.id.txtEnemQuestionNumber);
			txtEnemRight = (TextView) findViewById(R.id.txtEnemRight);
			txtEnemWrong = (TextView) findViewById(R.id.txtEnemWrong);
			txtEnemResolution = (TextView) findViewById(R.id.txtEnemResolution);
			
			txtEnemImageZoom = (TextView) findViewById(R.id.txtEnemImageZoom);
			
			imgEnemQuestion = (ImageView) findViewById(R.id.imgEnemQuestion);
			
			rgroupEnem = (RadioGroup) findViewById(R.id.radioEnemAll);
			rbRespA = (RadioButton) findViewById(R.id.radioEnemA);
			rbRespB = (RadioButton) findViewById(R.id.radioEnemB);
			rbRespC = (RadioButton) findViewById(R.id.radioEnemC);
			rbRespD = (RadioButton) findViewById(R.id.radioEnemD);
			rbRespE = (RadioButton) findViewById(R.id.radioEnemE);
			
			btnEnemRascunho = (Button) findViewById(R.id.btnEnemRascunho);
			btnEnemResponder = (Button) findViewById(R.id.btnEnemResponder);
			btnEnemNext = (Button) findViewById(R.id.btnEnemNext);
			
			scrollStage = (ScrollView) findViewById(R.id.scrollStage);
			
			txtEnemTitle.setText("ENEM " + enemYear);
			
			// A state saved after the last answer resumes on the result, as Next would show it
			if(questionIndex <= questionSize)
				updateEnemStage(questionCurrent);
			else
				resultEnemStage();
			
			// Opens PaintView on top; this activity and its counters stay as they are underneath.
			btnEnemRascunho.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent iSketch = new Intent(context, PaintView.class);
					startActivity(iSketch);
				}
			});
			
			btnEnemResponder.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Nothing is scored until an alternative is checked
					if(rgroupEnem.getCheckedRadioButtonId() == View.NO_ID) {
						Toast.makeText(context, "Escolha uma opção", Toast.LENGTH_SHORT).show();
						return;
					}
					
					enemAnswered = true;
					
					// This is incremented before scoring, so updateEnemAnswers below already
					// counts the answer just given.
					questionIndex++;
					
					int radioCheckedId = rgroupEnem.getCheckedRadioButtonId();
					RadioButton radioChecked = (RadioButton) findViewById(radioCheckedId);
					String radioCheckedValue = radioChecked.getText().toString();
					
					txtEnemResolution.setVisibility(View.VISIBLE);
					
					// The right alternative is found by its text, not by its letter: respRight
					// holds the text of the alternative that carried a right attribute in the XML.
					if(radioCheckedValue.equals(questionCurrent.respRight)) {
						questionRight++;
						radioChecked.setBackgroundColor(getResources().getColor(R.color.right));
						radioChecked.setTextColor(getResources().getColor(R.color.branco));
						Toast.makeText(context, "Sua resposta está correta",
								TOAST_LONGEST).show();
					}
					else{
						radioChecked.setBackgroundColor(getResources().getColor(R.color.wrong));
						radioChecked.setTextColor(getResources().getColor(R.color.branco));
						Toast.makeText(context, "Sua resposta está errada",
								TOAST_LONGEST).show();	
					}
					
					// Also marks the correct alternative, so a wrong pick shows both colours; each
					// child is cast, so the group must contain only RadioButtons.
					for(int i = 0; i < rgroupEnem.getChildCount(); i++){
						RadioButton rb = (RadioButton) rgroupEnem.getChildAt(i);
						String rbRight = rb.getText().toString();
						
						if(rbRight.equals(questionCurrent.respRight)){
							rb.setBackgroundColor(getResources().getColor(R.color.right));
							rb.setTextColor(getResources().getColor(R.color.branco));
						}
						
					}
					
					updateEnemAnswers();
					
					btnEnemNext.setVisibility(View.VISIBLE);
					btnEnemResponder.setVisibility(View.GONE);
					
				}
			});
			
			btnEnemNext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					enemAnswered = false;
					
					// After the last answer questionIndex is questionSize + 1, so this branch
					// fails and the result screen is shown.
					if(questionIndex <= questionSize){
						// Scrolls back to the top so the new question starts at its statement
						// rather than at the old scroll position.
						scrollStage.fullScroll(ScrollView.FOCUS_UP);
						questionCurrent = getEnemQuestion(questionIndex);
						updateEnemStage(questionCurrent);
					}
					else {
						resultEnemStage();
					}
					
				}
				
			});
			
		}
		
	}
	
	private void resultEnemStage(){
		
		// Replaces the stage layout, so every view field used below is looked up again in the new
		// layout.
		this.setContentView(R.layout.enem_result);
		
		enemResult = true;
		
		// Example: 7 right of 45 gives 15.56, which rounds to 16 and shows "16%". With no
		// questions, 0/0 is NaN and Math.round gives 0.
		float percent = Math.round((float) questionRight / questionSize * 100);
		
		String percentage = String.format("%.0f", percent) + "%";
		
		txtEnemPercentage = (TextView) findViewById(R.id.txtResultPercentage);
		txtEnemPercentage.setText(percentage);
		
		txtEnemTitle = (TextView) findViewById(R.id.txtEnemResultTitle);
		txtEnemTitle.setText("ENEM " + enemYear);
		
		txtEnemRight = (TextView) findViewById(R.id.txtEnemResultRight);
		txtEnemWrong = (TextView) findViewById(R.id.txtEnemResultWrong);
		
		// Here questionIndex is questionSize + 1, so the wrong count works out to questionSize -
		// questionRight.
		updateEnemAnswers();
		
		btnResultVoltar = (Button) findViewById(R.id.btnResultVoltar);
		
		// Clearing the saved state makes the next visit start at question 1; finish() runs even if
		// the delete fails.
		btnResultVoltar.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				try
				{
					int year = Integer.valueOf(enemYear.trim());
					
					enemRecord.open();
					enemRecord.deleteEntryEnemState(year);
					enemRecord.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				finish();
			}

		});
		
	}
	
	/**
	 * Writes to whichever views txtEnemRight and txtEnemWrong hold, so it serves both the stage
	 * layout and the result layout.
	 */
	private void updateEnemAnswers(){
		// questionIndex already points at the next question, so answered = questionIndex - 1
		int wrong = questionIndex - questionRight - 1;
		
		String right;
		String wrongS;
		
		// Only counts above one take the plural: 0 gives "0 certa", 1 gives "1 certa" and 2 gives
		// "2 certas".
		if(questionRight > 1){
			right = String.valueOf(questionRight) + " certas";
		} else {
			right = String.valueOf(questionRight) + " certa";
		}
		if(wrong > 1){
			wrongS = String.valueOf(wrong) + " erradas";
		} else {
			wrongS = String.valueOf(wrong) + " errada";
		}
		
		txtEnemRight.setText(right);
		txtEnemWrong.setText(wrongS);
	}
	
	/**
	 * Redraws the stage for a new question: counters, texts, cleared highlights, hidden
	 * resolution, Responder shown instead of Next, and the optional image.
	 */
	private void updateEnemStage(EnemQuestion question){
		// The question's own id is shown, not its list position. The two are equal only when the
		// id order rule in enemPullXML holds.
		String questionNumber = String.valueOf(question.id) + " / " + String.valueOf(questionSize);
		
		// Called before the answer, so the counts cover only the questions before this one.
		updateEnemAnswers();
		
		txtEnemQuestionNumber.setText(questionNumber);
		txtEnemQuestion.setText(question.enunciado);
		txtEnemResolution.setText("Resolução: " + question.resolution);
		txtEnemResolution.setVisibility(View.GONE);
		
		btnEnemNext.setVisibility(View.GONE);
		btnEnemResponder.setVisibility(View.VISIBLE);
		
		// Clears the right and wrong colours left from the previous answer before the new texts
		// are set.
		for(int i = 0; i < rgroupEnem.getChildCount(); i++){
			RadioButton r = (RadioButton) rgroupEnem.getChildAt(i);
			r.setTextColor(getResources().getColor(R.color.textColorDialog));
			r.setBackgroundColor(getResources().getColor(R.color.listBackgroundColor));
		}
		
		rbRespA.setText(question.respA);
		rbRespB.setText(question.respB);
		rbRespC.setText(question.respC);
		rbRespD.setText(question.respD);
		rbRespE.setText(question.respE);
		
		// A missing or blank image name hides the zoom hint and blanks the image view.
		if(question.image != null && question.image.trim().length() > 0) {
					
			txtEnemImageZoom.setVisibility(View.VISIBLE);
			
			try
			{				
				String imgName = question.image;
				// Example: year "2015" and image "q12" give "enem/2015/q12.jpg".
				String imgLocation = "enem/" + enemYear + "/" + imgName + ".jpg";
				
				InputStream imgStream = getAssets().open(imgLocation);
				Drawable imgDrawable = Drawable.createFromStream(imgStream, imgName);
				imgStream.close();
				
				imgEnemQuestion.setImageDrawable(imgDrawable);
				// Tapping the image opens EnemImage with the image name and asset path as extras.
				imgEnemQuestion.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent enemImage = new Intent(context, EnemImage.class);
						
						enemImage.putExtra("imgName", imgName);
						enemImage.putExtra("imgLocation", imgLocation);
						
						startActivity(enemImage);
					}
					
				});
				
			}
			catch(Exception e)
			{
				// An image that can't be read is only logged; the question is still shown.
				e.printStackTrace();
			}
		}
		else {
			txtEnemImageZoom.setVisibility(View.GONE);
			imgEnemQuestion.setImageResource(android.R.color.transparent);
		}
	}

	private EnemQuestion getEnemQuestion(int index){
		return enemQuestions.get(index);
	}
	
	/**
	 * Streams the year's XML into the id-indexed list. On a parse or IO error it requests finish()
	 * and still returns whatever list was built by then.
	 */
	private ArrayList<EnemQuestion> enemPullXML(String year) {
		ArrayList<EnemQuestion> questions = null;
		EnemQuestion currentQuestion = null;
		InputStream stream = null;
		
		try {
			XmlPullParserFactory pullParserFactory;
			
			pullParserFactory = XmlPullParserFactory.newInstance();
			
			XmlPullParser parser = pullParserFactory.newPullParser();
			
			// Example: year "2015" reads "enem/2015/2015.xml" from the assets.
			String fileXml = "enem/" + year + "/" + year + ".xml";
			
			stream = context.getAssets().open(fileXml);
			
			// With namespaces off, getName returns tag names as written, which the comparisons
			// below rely on.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			
			parser.setInput(stream, null);
			
			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = null;
				
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						// index 0 is a placeholder so question ids map directly to list positions
						questions = new ArrayList<EnemQuestion>();
						questions.add(0, null);
		                break;

					case XmlPullParser.START_TAG:
						tag = parser.getName();
						
		                // Start names are matched exactly. Child tags are used only after the
		                // first question tag has been seen.
		                if (tag.equals("question")) {
		                    currentQuestion = new EnemQuestion();
		                    // The id attribute must be a plain integer; it decides the question's
		                    // position in the list.
		                    currentQuestion.id = Integer.valueOf(parser.getAttributeValue(null, "id"));
		                } else if (currentQuestion != null) {
		                    if (tag.equals("enunciado")) {
		                        currentQuestion.enunciado = parser.nextText();
		                    } else if (tag.equals("image")) {
		                    	currentQuestion.image = parser.nextText();
		                    } else if (tag.equals("respA")) {
		                    	// Only the presence of a right attribute counts, whatever its
		                    	// value; if several alternatives carry it, the last one wins.
		                    	String right = parser.getAttributeValue(null, "right");
		                    	if(right != null) {
		                    		// nextText reads the element's text and stops on its end tag,
		                    		// so the END_TAG case below never sees these child tags close.
		                    		currentQuestion.respRight = parser.nextText();
		                    		currentQuestion.respA = currentQuestion.respRight;
		                    	} else {
		                    		currentQuestion.respA = parser.nextText();
		                    	}
		                    } else if (tag.equals("respB")) {
		                    	String right = parser.getAttributeValue(null, "right");
		                    	if(right != null) {
		                    		currentQuestion.respRight = parser.nextText();
		                    		currentQuestion.respB = currentQuestion.respRight;
		                    	} else {
		                    		currentQuestion.respB = parser.nextText();
		                    	}
		                    } else if (tag.equals("respC")) {
		                    	String right = parser.getAttributeValue(null, "right");
		                    	if(right != null) {
		                    		currentQuestion.respRight = parser.nextText();
		                    		currentQuestion.respC = currentQuestion.respRight;
		                    	} else {
		                    		currentQuestion.respC = parser.nextText();
		                    	}
		                    } else if (tag.equals("respD")) {
		                    	String right = parser.getAttributeValue(null, "right");
		                    	if(right != null) {
		                    		currentQuestion.respRight = parser.nextText();
		                    		currentQuestion.respD = currentQuestion.respRight;
		                    	} else {
		                    		currentQuestion.respD = parser.nextText();
		                    	}
		                    } else if (tag.equals("respE")) {
		                    	String right = parser.getAttributeValue(null, "right");
		                    	if(right != null) {
		                    		currentQuestion.respRight = parser.nextText();
		                    		currentQuestion.respE = currentQuestion.respRight;
		                    	} else {
		                    		currentQuestion.respE = parser.nextText();
		                    	}
		                    } else if (tag.equals("resolution")) {
		                    	currentQuestion.resolution = parser.nextText();
		                    }
		                }
		                break;
		                
					case XmlPullParser.END_TAG:
						// End names are compared ignoring case, unlike the exact match on start
						// names.
						if (parser.getName().equalsIgnoreCase("question")
								&& currentQuestion != null) {
							// ids must run 1, 2, 3… in file order, so each question is appended.
							// For example, with the placeholder and two questions the size is 3
							// and id 3 goes at the end; an earlier id inserts and shifts later
							// ones.
							questions.add(currentQuestion.id, currentQuestion);
		                }
		                
						break;
				}
				
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		} finally {
			try {
				// Closed in finally so the asset stream is released on success and on every caught
				// error.
				if (stream != null) stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return questions;
	}
	
	@Override
	public void onBackPressed() {
		// While a question is on screen Back opens a confirmation; on the result screen it does
		// nothing, so Voltar is the way out. The default handling is never invoked.
		if(!enemResult){
			AlertDialog.Builder saveDialog = new AlertDialog.Builder(this);
			saveDialog.setMessage("Deseja salvar seu progresso nesse simulado?");
			saveDialog.setPositiveButton("Salvar",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							try
							{
								
								// Example: after answering question 10 of 45, questionIndex is 11,
								// so a resume shows question 11; a save after the last answer
								// resumes on the result screen.
								int year = Integer.valueOf(enemYear.trim());
								
								enemRecord.open();
								// The year's previous entry is deleted before the current pair is
								// written.
								enemRecord.deleteEntryEnemState(year);
								enemRecord.createEntryEnemState(year, questionIndex, questionRight);
								enemRecord.close();
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							
							finish();
						}
					});
			// Leaves without touching the database, so any earlier save for this year stays.
			saveDialog.setNegativeButton("Não salvar",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
	
			// This dialog is shown first; Sim opens saveDialog, and Não only closes it, keeping
			// the test open.
			AlertDialog.Builder backDialog = new AlertDialog.Builder(this);
			backDialog.setMessage("Tem certeza que deseja sair?");
			backDialog.setPositiveButton("Sim",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveDialog.show();
						}
					});
			backDialog.setNegativeButton("Não",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
	
			backDialog.show();
		}
	}

}
