/*
 * Helpers for the server tests: a polling wait that advances Robolectric's main looper while
 * background threads run, and navigation that builds each screen from the Intent the previous one
 * started. They also give direct access to the quiz server and the local dbAskinSet database. post
 * uses the app's own HttpConnectionAskin, so it reaches the server as the app does.
 */
package com.valtato.perguntahenem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quizserver.QuizServer;

/** What the tests share: the looper, the Intents the app starts, the quiz server. */
final class TestSupport {
	/** The app reaches the quiz server as its HTTP proxy (surefire's argLine). */
	static final int PORT = Integer.getInteger("http.proxyPort");

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Background work runs on real threads; their results reach the main looper. The looper's
	 * clock moves on too, so the list views lay out their rows as on a device.
	 */
	static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms for up to 15 s, failing on timeout; the condition is checked only
		// after a looper step.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				// Sleeping gives the app's worker threads time to finish and post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Builds the activity that {@code from} started last, from the Intent it started. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the Intent it returns, so each started screen can be
		// built only once.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", started);
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	static QuizServer startServer() throws Exception {
		// The seed path is relative to the working directory, so tests must run from the project
		// root.
		return QuizServer.start(PORT, Paths.get("stubs", "quizserver", "questions.txt"));
	}

	/** Posts to the quiz server as the app does: name, value, name, value... */
	static String post(String... fields) throws Exception {
		// Fields must come in name, value pairs; an odd count overruns the array.
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < fields.length; i += 2)
			pairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		return new HttpConnectionAskin().executaHttpPost("http://quiz.example/perguntah/mobile/200/index200.php", pairs).trim();
	}

	static void store(Context context, String question, String a, String b, String c, String d, String right, String category) {
		dbAskinSet db = new dbAskinSet(context).open();
		// Order: question, four options, right answer, category name, then two fields set to 0.
		db.createEntry(new String[] {question, a, b, c, d, right, category, "0", "0"});
		db.close();
	}

	static String[] stored(Context context, String question) {
		dbAskinSet db = new dbAskinSet(context).open();
		String[] row = db.listEntryID(question);
		db.close();
		return row;
	}

	static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Opens the list of a category the way the user does: Minhas perguntas, then the category. */
	static ContentListAskin openList(MainAskin main, String category) {
		main.findViewById(R.id.btnAsk).performClick();
		ContentCategoryAskin categories = next(main, ContentCategoryAskin.class);
		// The category name must match a view id in ContentCategoryAskin's layout; otherwise
		// getIdentifier gives 0 and no view is found.
		categories.findViewById(main.getResources().getIdentifier(category, "id", main.getPackageName())).performClick();
		return loaded(next(categories, ContentListAskin.class));
	}

	static ContentListAskin loaded(ContentListAskin list) {
		waitFor(() -> list.getListAdapter() != null);
		return list;
	}

	static View row(ContentListAskin list, int position) {
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	static String[] items(ContentListAskin list) {
		ListAdapter adapter = list.getListAdapter();
		String[] items = new String[adapter.getCount()];
		// The cast requires the adapter's items to be Strings.
		for (int i = 0; i < items.length; i++) items[i] = (String) adapter.getItem(i);
		return items;
	}
}
