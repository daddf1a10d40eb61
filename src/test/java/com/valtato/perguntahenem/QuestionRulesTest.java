/*
 * Checks the refusals of the new-question form and of the edit dialog, each answered with a toast
 * and no write, and the category lookups of dbAskinSet. Each refusal is fixed before the next
 * check, so every step isolates one rule. The final counts and stored rows confirm that nothing
 * was written.
 */
package com.valtato.perguntahenem;

import static com.valtato.perguntahenem.TestSupport.next;
import static com.valtato.perguntahenem.TestSupport.openList;
import static com.valtato.perguntahenem.TestSupport.row;
import static com.valtato.perguntahenem.TestSupport.store;
import static com.valtato.perguntahenem.TestSupport.stored;
import static com.valtato.perguntahenem.TestSupport.toast;
import static com.valtato.perguntahenem.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The checks a question passes before it is stored or changed, and the lookups they rest on. */
@RunWith(RobolectricTestRunner.class)
public class QuestionRulesTest {

	MainAskin main;

	@Before
	public void startApp() {
		main = Robolectric.buildActivity(MainAskin.class).setup().get();
	}

	/**
	 * Opens its own dbAskinSet and reads checkEntry("") as the number of stored questions; with
	 * one seeded question the first test expects 1.
	 */
	static int count(android.content.Context context) {
		dbAskinSet db = new dbAskinSet(context).open();
		int n = db.checkEntry("");
		db.close();
		return n;
	}

	@Test
	public void aNewQuestionIsRefusedForEqualAlternativesSpecialCharactersOrWhenItExists() {
		store(main, "Qual é a capital do Brasil?", "Salvador", "Brasília", "Recife", "Natal", "Brasília", "geografia");
		main.findViewById(R.id.btnNew).performClick();
		NewAskin novo = next(main, NewAskin.class);
		View screen = novo.getWindow().getDecorView();
		((RadioButton) novo.findViewById(R.id.radioA)).setChecked(true);

		type(screen, R.id.edt1, "Qual é o maior oceano?");
		type(screen, R.id.edtA, "Pacífico");
		// Alternatives are compared after trimming spaces, so " Pacífico " equals "Pacífico".
		type(screen, R.id.edtB, " Pacífico ");
		type(screen, R.id.edtC, "Índico");
		type(screen, R.id.edtD, "Ártico");
		novo.findViewById(R.id.btnNovoGravar).performClick();
		assertEquals("Não podem existir alternativas iguais!", toast());

		type(screen, R.id.edtB, "Atlântico");
		// "#" is one of the listed characters, so the question text is refused even though the
		// alternatives are valid.
		type(screen, R.id.edt1, "Qual é o maior oceano? #geo");
		novo.findViewById(R.id.btnNovoGravar).performClick();
		assertEquals("Caracteres especiais: \\!/'`\"´*&#%$<>º°{}[]@ não são permitidos", toast());

		// a text contained in a stored question counts as that question
		type(screen, R.id.edt1, "capital do brasil");
		novo.findViewById(R.id.btnNovoGravar).performClick();
		// The match also ignores case: "capital do brasil" finds "Qual é a capital do Brasil?".
		assertEquals("Essa perguntah já existe!", toast());

		// with no alternative marked as the right one it asks for one
		((RadioGroup) novo.findViewById(R.id.radioAll)).clearCheck();
		// Puts back a new question text, so only the missing right alternative is refused.
		type(screen, R.id.edt1, "Qual é o maior oceano?");
		novo.findViewById(R.id.btnNovoGravar).performClick();
		assertEquals("Marque a alternativa certa!", toast());

		// No category dialog was ever opened, and only the seeded question is stored.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, count(novo));
	}

	@Test
	public void anEditIsRefusedForEqualAlternativesSpecialCharactersOrAnotherStoredQuestion() {
		store(main, "Qual é o maior planeta?", "Terra", "Marte", "Júpiter", "Vênus", "Júpiter", "conhecimentos");
		store(main, "Qual é o menor planeta?", "Mercúrio", "Marte", "Terra", "Vênus", "Mercúrio", "conhecimentos");
		ContentListAskin list = openList(main, "conhecimentos");

		row(list, 0).findViewById(R.id.lvbtnAlterar).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		View form = edit.getWindow().getDecorView();
		// The trailing space still makes B equal to "Mercúrio" in A.
		type(form, R.id.edtDgB, "Mercúrio ");
		edit.findViewById(R.id.bntDgConfirm).performClick();
		assertEquals("Não podem existir alternativas iguais!", toast());

		type(form, R.id.edtDgB, "Marte");
		// "&" is on the list, so alternatives are checked for special characters just as the
		// question is.
		type(form, R.id.edtDgC, "Terra & Lua");
		edit.findViewById(R.id.bntDgConfirm).performClick();
		assertEquals("Caracteres especiais: \\!/'`\"´*&#%$<>º°{}[]@ não são permitidos", toast());

		type(form, R.id.edtDgC, "Terra");
		// Renaming to the text of the other stored question is refused, and the dialog stays open
		// for another try.
		type(form, R.id.edtDg1, "Qual é o maior planeta?");
		edit.findViewById(R.id.bntDgConfirm).performClick();
		assertEquals("Essa perguntah já existe!", toast());

		assertTrue(edit.isShowing());
		assertEquals("Qual é o menor planeta?", list.getListAdapter().getItem(0));
		// Nothing reached the database: field 4, alternative C, still holds Terra.
		assertEquals("Terra", stored(list, "Qual é o menor planeta?")[4]);
	}

	@Test
	public void theCategoryListNamesEachStoredCategoryOnce() {
		store(main, "Quem descobriu o Brasil?", "Cabral", "Colombo", "Vespúcio", "Gama", "Cabral", "historia");
		store(main, "Qual é a unidade de força?", "joule", "newton", "watt", "pascal", "newton", "fisica");
		store(main, "Quem proclamou a República?", "Deodoro", "Pedro II", "Vargas", "Tiradentes", "Deodoro", "historia");

		dbAskinSet db = new dbAskinSet(main).open();
		// Each category comes back once, in order of first storage: historia comes before fisica
		// even though it has two rows.
		assertArrayEquals(new String[] {"historia", "fisica"}, db.listEntryCategory());
		assertEquals(2, db.listEntryCategorySize("historia"));
		// A category with no rows counts 0 rather than failing.
		assertEquals(0, db.listEntryCategorySize("ingles"));
		db.close();
	}
}
