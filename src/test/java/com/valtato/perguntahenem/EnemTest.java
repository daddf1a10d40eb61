/*
 * Drives the ENEM flow from the home screen under Robolectric. Each test opens the year list,
 * picks its first entry and works on the EnemStage that starts, using helpers that answer, save or
 * read views. Reopening a year within one test resumes from what the previous save stored, and
 * savesTheProgressOnBackAndResumesIt relies on that. Events built by touch() exercise the drag and
 * pinch of the zoom screen.
 */
package com.valtato.perguntahenem;

import static com.valtato.perguntahenem.TestSupport.click;
import static com.valtato.perguntahenem.TestSupport.next;
import static com.valtato.perguntahenem.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The ENEM mock exam read from assets, and the zoom of a question's image. */
@RunWith(RobolectricTestRunner.class)
public class EnemTest {

	MainAskin main;

	@Before
	public void startApp() {
		main = Robolectric.buildActivity(MainAskin.class).setup().get();
	}

	/** btnEnem, then the first year the list offers. */
	EnemStage openYear() {
		main.findViewById(R.id.btnEnem).performClick();
		EnemCategory years = next(main, EnemCategory.class);
		ListView list = years.getListView();
		// The first year must be 2013, because the assertions below are written against that exam
		// file.
		assertEquals("2013", list.getAdapter().getItem(0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return next(years, EnemStage.class);
	}

	static String text(EnemStage stage, int id) {
		return ((TextView) stage.findViewById(id)).getText().toString();
	}

	static void answer(EnemStage stage, int radio) {
		((RadioButton) stage.findViewById(radio)).setChecked(true);
		stage.findViewById(R.id.btnEnemResponder).performClick();
	}

	/** Back, Sim, Salvar: the progress is saved and the exam closes. */
	static void save(EnemStage stage) {
		stage.onBackPressed();
		// The first dialog asks whether to leave and the second offers to save; the positive
		// button of each is pressed, in that order.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE); // Sim
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE); // Salvar
		assertTrue(stage.isFinishing());
	}

	int colourOf(EnemStage stage, int radio) {
		// Reads the background colour the stage set on a radio button after an answer; the cast
		// fails if the background is not a plain colour.
		return ((ColorDrawable) stage.findViewById(radio).getBackground()).getColor();
	}

	@Test
	public void takesTheMockExamToItsResult() {
		EnemStage stage = openYear();
		assertEquals("ENEM 2013", text(stage, R.id.txtEnemTitle));
		// The 2013 file holds three questions, and the counter reads current over total.
		assertEquals("1 / 3", text(stage, R.id.txtEnemQuestionNumber));

		// Responder with nothing checked asks for an alternative and scores nothing
		stage.findViewById(R.id.btnEnemResponder).performClick();
		assertEquals("Escolha uma opção", toast());
		assertEquals("0 errada", text(stage, R.id.txtEnemWrong));

		answer(stage, R.id.radioEnemC);
		assertEquals("Sua resposta está correta", toast());
		assertEquals("1 certa", text(stage, R.id.txtEnemRight));
		assertEquals(main.getResources().getColor(R.color.right), colourOf(stage, R.id.radioEnemC));
		assertEquals(View.VISIBLE, stage.findViewById(R.id.txtEnemResolution).getVisibility());

		stage.findViewById(R.id.btnEnemNext).performClick();
		assertEquals("2 / 3", text(stage, R.id.txtEnemQuestionNumber));
		answer(stage, R.id.radioEnemA);
		assertEquals("Sua resposta está errada", toast());
		assertEquals("1 errada", text(stage, R.id.txtEnemWrong));
		assertEquals(main.getResources().getColor(R.color.wrong), colourOf(stage, R.id.radioEnemA));
		// On a wrong answer the chosen alternative takes the wrong colour and the right one, B
		// here, takes the right colour.
		assertEquals(main.getResources().getColor(R.color.right), colourOf(stage, R.id.radioEnemB));

		stage.findViewById(R.id.btnEnemNext).performClick();
		answer(stage, R.id.radioEnemD);
		stage.findViewById(R.id.btnEnemNext).performClick();
		// D is right on question 3, so the tally is 2 right of 3: 2 / 3 = 66.7%, shown rounded as
		// 67%.
		assertEquals("67%", text(stage, R.id.txtResultPercentage));
		// The labels switch between singular and plural: "1 errada" but "2 certas".
		assertEquals("2 certas", text(stage, R.id.txtEnemResultRight));
		assertEquals("1 errada", text(stage, R.id.txtEnemResultWrong));
	}

	@Test
	public void savesTheProgressOnBackAndResumesIt() {
		EnemStage stage = openYear();
		answer(stage, R.id.radioEnemC);
		save(stage);

		stage = openYear();
		// Saved after question 1 was answered, the year reopens on question 2 and keeps its right
		// count.
		assertEquals("2 / 3", text(stage, R.id.txtEnemQuestionNumber));
		assertEquals("1 certa", text(stage, R.id.txtEnemRight));
		answer(stage, R.id.radioEnemB);
		stage.findViewById(R.id.btnEnemNext).performClick();
		answer(stage, R.id.radioEnemA);
		// saved after the last answer, the year resumes on its result
		save(stage);
		stage = openYear();
		assertEquals("67%", text(stage, R.id.txtResultPercentage));

		// Voltar clears the saved state: the year starts over
		stage.findViewById(R.id.btnResultVoltar).performClick();
		assertTrue(stage.isFinishing());
		stage = openYear();
		assertEquals("1 / 3", text(stage, R.id.txtEnemQuestionNumber));
		assertEquals("0 certa", text(stage, R.id.txtEnemRight));
	}

	@Test
	public void aYearWithoutItsExamFileCloses() {
		Intent intent = new Intent(main, EnemStage.class).putExtra("year", "1998");
		EnemStage stage = Robolectric.buildActivity(EnemStage.class, intent).setup().get();
		// A year with no exam file in assets finishes its stage at once instead of showing a
		// question.
		assertTrue(stage.isFinishing());
	}

	/**
	 * Builds an event with several pointers from x,y pairs: two numbers per finger, pointer ids 0,
	 * 1 and so on, all sharing the same down time.
	 */
	static MotionEvent touch(long down, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The trailing arguments are meta state, button state, x and y precision of 1, device id,
		// edge flags, source and flags, with every one but the precisions set to zero.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static int imageHeight(EnemStage stage) {
		// Runs pending main-looper work first, so the layout matches the question just shown
		// before the height is read.
		shadowOf(Looper.getMainLooper()).idle();
		View image = stage.findViewById(R.id.imgEnemQuestion);
		return image.getHeight();
	}

	@Test
	public void zoomsTheQuestionsImage() {
		EnemStage stage = openYear();
		// a question without an image takes no room above its alternatives
		assertTrue(imageHeight(stage) <= 1);
		answer(stage, R.id.radioEnemC);
		stage.findViewById(R.id.btnEnemNext).performClick();
		// The second question carries an image, so its zoom hint is shown.
		assertEquals(View.VISIBLE, stage.findViewById(R.id.txtEnemImageZoom).getVisibility());
		assertTrue(imageHeight(stage) > 1);
		stage.findViewById(R.id.imgEnemQuestion).performClick();
		EnemImage zoom = next(stage, EnemImage.class);
		ImageView image = zoom.findViewById(R.id.imgEnemZoom);
		assertNotNull(image.getDrawable());

		long down = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 10, 10));
		image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 30, 50));
		image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 30, 50));
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// Dragging from (10,10) to (30,50) shifts the matrix by 30-10 = 20 and 50-10 = 40.
		assertEquals(20f, values[Matrix.MTRANS_X], 0.01f);
		assertEquals(40f, values[Matrix.MTRANS_Y], 0.01f);

		image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 100, 100));
		// The second finger goes down at (200,100); its pointer index 1 is packed into the action
		// above ACTION_POINTER_INDEX_SHIFT.
		image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
		image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		image.getImageMatrix().getValues(values);
		// The gap between the fingers grows from 200-100 = 100 to 250-50 = 200, so the scale
		// becomes 200/100 = 2.
		assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);

		zoom.findViewById(R.id.txtEnemZoomClose).performClick();
		assertTrue(zoom.isFinishing());
	}
}
