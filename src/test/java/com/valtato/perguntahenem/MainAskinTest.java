/*
 * Starts the home screen and checks what setup leaves in place: the title uses the activity's own
 * typeface, an ad view sits first in its container, the download progress is hidden, and the local
 * database carries the answered column. It then checks the confirmation that the back button
 * raises before leaving.
 */
package com.valtato.perguntahenem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app starts on its home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainAskinTest {

	@Test
	public void startsOnHomeScreenAndAsksBeforeLeaving() {
		MainAskin main = Robolectric.buildActivity(MainAskin.class).setup().get();

		TextView title = main.findViewById(R.id.txtMainTitle);
		assertNotEquals(Typeface.DEFAULT, title.getTypeface());
		assertSame(main.tituloFont, title.getTypeface());
		LinearLayout ads = main.findViewById(R.id.adContainer);
		assertTrue(ads.getChildAt(0) instanceof AdView);
		// No download runs at start, so its progress row is gone.
		assertEquals(View.GONE, main.findViewById(R.id.downloadProgressContainer).getVisibility());

		dbAskinSet db = new dbAskinSet(main).open();
		// The asqs table must carry a "respondido" column; getColumnIndex gives -1 when a column
		// is absent.
		Cursor c = db.ourDatabase.rawQuery("SELECT * FROM asqs LIMIT 1", null);
		assertNotEquals(-1, c.getColumnIndex("respondido"));
		db.close();

		main.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tem certeza que deseja sair?", shadowOf(ask).getMessage().toString());
		// The negative button keeps the app open; only the positive one, below, finishes it.
		TestSupport.click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());

		main.onBackPressed();
		TestSupport.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
