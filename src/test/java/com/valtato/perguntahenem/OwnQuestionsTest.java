/*
 * Exercises the user's own questions from start to finish: writing one on NewAskin, listing
 * categories and questions, answering, editing, deleting and searching, and drawing on the sketch
 * pad. Most tests seed rows with store, open a category's list with openList and act through the
 * real views and dialogs. They then read the database back through stored or dbAskinSet to check
 * what changed. withNothingStoredMyQuestionsOnlyWarns expects no stored question at the start of a
 * test.
 */
package com.valtato.perguntahenem;

import static com.valtato.perguntahenem.TestSupport.click;
import static com.valtato.perguntahenem.TestSupport.items;
import static com.valtato.perguntahenem.TestSupport.loaded;
import static com.valtato.perguntahenem.TestSupport.openList;
import static com.valtato.perguntahenem.TestSupport.row;
import static com.valtato.perguntahenem.TestSupport.store;
import static com.valtato.perguntahenem.TestSupport.stored;
import static com.valtato.perguntahenem.TestSupport.type;
import static com.valtato.perguntahenem.TestSupport.next;
import static com.valtato.perguntahenem.TestSupport.toast;
import static com.valtato.perguntahenem.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The questions the user writes and keeps on the phone, and the sketch pad. */
@RunWith(RobolectricTestRunner.class)
public class OwnQuestionsTest {

	MainAskin main;

	@Before
	public void startApp() {
		main = Robolectric.buildActivity(MainAskin.class).setup().get();
	}

	static int background(View row) {
		// Reads the colour the list set behind a row once it was answered; the cast fails on a
		// background that is not a plain colour.
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	@Test
	public void writesANewQuestionInTheChosenCategory() {
		main.findViewById(R.id.btnNew).performClick();
		NewAskin novo = next(main, NewAskin.class);
		View screen = novo.getWindow().getDecorView();
		type(screen, R.id.edt1, "Qual é a capital do Brasil?");
		type(screen, R.id.edtA, "Salvador");
		type(screen, R.id.edtB, "Brasília");
		type(screen, R.id.edtC, "Recife");
		type(screen, R.id.edtD, "Rio de Janeiro");

		// an empty alternative is refused and nothing is stored
		type(screen, R.id.edtB, "  ");
		novo.findViewById(R.id.btnNovoGravar).performClick();
		assertEquals("Não deixe de digitar a pergunta e as opções!", toast());
		// stored gives back a row whose first field is null when no question matches the text.
		assertEquals(null, stored(novo, "Qual é a capital do Brasil?")[0]);

		type(screen, R.id.edtB, "Brasília");
		((RadioButton) novo.findViewById(R.id.radioB)).setChecked(true);
		novo.findViewById(R.id.btnNovoGravar).performClick();
		// A valid form opens a category dialog, and the question is written only after a category
		// is confirmed there.
		AlertDialog categoryDialog = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) categoryDialog.findViewById(R.id.radioCatGeo)).setChecked(true);
		categoryDialog.findViewById(R.id.bntCatConfirm).performClick();

		assertEquals("Dados gravados com sucesso", toast());
		String[] row = stored(novo, "Qual é a capital do Brasil?");
		// Fields 2 to 7 of the stored row hold the four alternatives, the text of the right answer
		// and the category key.
		assertArrayEquals(new String[] {"Salvador", "Brasília", "Recife", "Rio de Janeiro", "Brasília", "geografia"},
				java.util.Arrays.copyOfRange(row, 2, 8));
	}

	@Test
	public void browsesTheCategoriesThatHaveQuestionsNewestFirst() {
		store(main, "Quem proclamou a República?", "Deodoro", "Pedro II", "Vargas", "Tiradentes", "Deodoro", "historia");
		store(main, "Qual é a unidade de força?", "joule", "newton", "watt", "pascal", "newton", "fisica");
		store(main, "Qual é a unidade de potência?", "joule", "newton", "watt", "pascal", "watt", "fisica");

		main.findViewById(R.id.btnAsk).performClick();
		ContentCategoryAskin categories = next(main, ContentCategoryAskin.class);
		// Categories that hold questions get buttonTextColor; matematica has none here, so its
		// text colour must differ.
		int highlighted = main.getResources().getColor(R.color.buttonTextColor);
		int plain = ((Button) categories.findViewById(R.id.matematica)).getCurrentTextColor();
		assertNotEquals(highlighted, plain);
		assertEquals(highlighted, ((Button) categories.findViewById(R.id.historia)).getCurrentTextColor());
		assertEquals(highlighted, ((Button) categories.findViewById(R.id.fisica)).getCurrentTextColor());

		categories.findViewById(R.id.fisica).performClick();
		ContentListAskin list = loaded(next(categories, ContentListAskin.class));
		// The newest question comes first: potência, stored last, is row 0.
		assertArrayEquals(new String[] {"Qual é a unidade de potência?", "Qual é a unidade de força?"}, items(list));
	}

	@Test
	public void withNothingStoredMyQuestionsOnlyWarns() {
		main.findViewById(R.id.btnAsk).performClick();
		assertEquals("Você não possui perguntas ainda!", toast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void answersAQuestionAndColoursItsRow() {
		store(main, "Quanto é 6 x 7?", "36", "42", "48", "54", "42", "matematica");
		store(main, "Quanto é 9 x 9?", "81", "72", "99", "90", "81", "matematica");
		ContentListAskin list = openList(main, "matematica");

		// Rows run newest first, which is why the earlier question sits at row 1.
		row(list, 1).performClick(); // 6 x 7
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog labels each alternative with its letter, as in "B)42".
		assertEquals("B)42", ((RadioButton) answer.findViewById(R.id.radioResponderB)).getText().toString());
		((RadioButton) answer.findViewById(R.id.radioResponderB)).setChecked(true);
		answer.findViewById(R.id.btnResponder).performClick();
		assertEquals("Você acertou, parabéns!", toast());
		// A right answer colours its row with R.color.right; the wrong one below gets
		// R.color.wrong.
		assertEquals(main.getResources().getColor(R.color.right), background(row(list, 1)));

		row(list, 0).performClick(); // 9 x 9
		answer = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) answer.findViewById(R.id.radioResponderC)).setChecked(true);
		answer.findViewById(R.id.btnResponder).performClick();
		assertEquals(main.getResources().getColor(R.color.wrong), background(row(list, 0)));

		dbAskinSet db = new dbAskinSet(main).open();
		// Field 1 of listCheck records the outcome: "1" after the right answer and "2" after the
		// wrong one.
		assertEquals("1", db.listCheck("Quanto é 6 x 7?")[1]);
		assertEquals("2", db.listCheck("Quanto é 9 x 9?")[1]);
		db.close();
	}

	@Test
	public void editsAndDeletesAQuestion() {
		store(main, "Qual é o maior planeta?", "Terra", "Marte", "Júpiter", "Vênus", "Júpiter", "conhecimentos");
		store(main, "Qual é o menor planeta?", "Mercúrio", "Marte", "Terra", "Vênus", "Mercúrio", "conhecimentos");
		ContentListAskin list = openList(main, "conhecimentos");

		row(list, 0).findViewById(R.id.lvbtnAlterar).performClick(); // menor planeta
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		// The edit dialog preselects the stored right answer, since Mercúrio is alternative A.
		assertTrue(((RadioButton) edit.findViewById(R.id.radioDgA)).isChecked());
		((EditText) edit.findViewById(R.id.edtDg1)).setText("Qual planeta fica mais perto do Sol?");
		edit.findViewById(R.id.bntDgConfirm).performClick();
		assertEquals("Perguntah! alterada com sucesso", toast());
		assertEquals("Qual planeta fica mais perto do Sol?", list.getListAdapter().getItem(0));
		// The right answer moves with the renamed question, and the old text is gone rather than
		// copied.
		assertEquals("Mercúrio", stored(list, "Qual planeta fica mais perto do Sol?")[6]);
		assertEquals(null, stored(list, "Qual é o menor planeta?")[0]);

		row(list, 1).findViewById(R.id.lvbtnExcluir).performClick(); // maior planeta
		// Deleting asks first, and the positive button confirms.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Perguntah! deletada com sucesso", toast());
		// After the deletion the same list shows only the remaining question.
		assertArrayEquals(new String[] {"Qual planeta fica mais perto do Sol?"}, items(list));
		assertEquals(null, stored(list, "Qual é o maior planeta?")[0]);
	}

	@Test
	public void searchesTheCategoryAndShowsAllAgain() {
		store(main, "Qual é a fórmula da água?", "H2O", "CO2", "O2", "NaCl", "H2O", "quimica");
		store(main, "Qual é o símbolo do ouro?", "Au", "Ag", "O", "Fe", "Au", "quimica");
		ContentListAskin list = openList(main, "quimica");

		EditText filter = list.findViewById(R.id.edtDeviceFilter);
		filter.requestFocus();
		filter.setText("ouro");
		// The search runs when the field loses focus; that finishes this list and starts a new,
		// filtered one.
		filter.clearFocus();
		assertTrue(list.isFinishing());
		ContentListAskin found = loaded(next(list, ContentListAskin.class));
		// Matching finds "ouro" inside the question text, not only at its start.
		assertArrayEquals(new String[] {"Qual é o símbolo do ouro?"}, items(found));

		// Show-all starts yet another list with every question of the category.
		found.findViewById(R.id.btnDeviceShowAll).performClick();
		ContentListAskin all = loaded(next(found, ContentListAskin.class));
		assertEquals(2, all.getListAdapter().getCount());
	}

	@Test
	public void aSearchWithNoMatchWarnsAndListsEverything() {
		store(main, "Qual é a fórmula da água?", "H2O", "CO2", "O2", "NaCl", "H2O", "quimica");
		ContentListAskin list = openList(main, "quimica");

		list.findViewById(R.id.edtDeviceFilter).requestFocus();
		((EditText) list.findViewById(R.id.edtDeviceFilter)).setText("petróleo");
		list.findViewById(R.id.edtDeviceFilter).clearFocus();
		ContentListAskin none = next(list, ContentListAskin.class);
		// With no match, the filtered list finishes on its own, warns, and opens a full list,
		// which here holds the one stored question.
		waitFor(() -> none.isFinishing());
		assertEquals("Ainda não existem perguntas com esse termo.", toast());
		assertEquals(1, loaded(next(none, ContentListAskin.class)).getListAdapter().getCount());
	}

	/**
	 * NATIVE graphics mode makes draw() paint real pixels, so pixelOf can read the stroke back.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sketchesOnThePadAndClearsIt() {
		store(main, "Quanto é 12 x 12?", "124", "144", "132", "156", "144", "matematica");
		ContentListAskin list = openList(main, "matematica");
		row(list, 0).performClick();
		// The draft button in the answer dialog opens PaintView from the list.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnRascunho).performClick();
		PaintView pad = next(list, PaintView.class);

		long t = SystemClock.uptimeMillis();
		pad.pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 80, 0));
		// The stroke runs from (10,10) through (60,40) to (90,80), so (60,40) lies on the path and
		// reads black.
		assertEquals(Color.BLACK, pixelOf(pad.pv, 60, 40));

		pad.btnClear.performClick();
		// After clear the path is empty, so the same pixel reads white.
		assertEquals(Color.WHITE, pixelOf(pad.pv, 60, 40));
	}

	static int pixelOf(View view, int x, int y) {
		// A 100 by 100 bitmap covers every point the stroke test reads.
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}
}
