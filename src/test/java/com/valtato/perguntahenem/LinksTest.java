/*
 * Checks that each link button or list row starts an ACTION_VIEW intent with the expected address.
 * It also checks that the app shows a toast instead when Robolectric is told that no activity can
 * resolve the intent. Helpers pop the next started activity and tap rows by clicking the views the
 * adapters build.
 */
package com.valtato.perguntahenem;

import static com.valtato.perguntahenem.ServerJobsTest.clickChecked;
import static com.valtato.perguntahenem.TestSupport.next;
import static com.valtato.perguntahenem.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quizserver.QuizServer;

/** The links the app opens in another app. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

	MainAskin main;

	@Before
	public void startApp() {
		main = Robolectric.buildActivity(MainAskin.class).setup().get();
	}

	static void noAppOpensLinks() {
		// With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
		// for intents that nothing resolves, and the screens turn these into toasts.
		shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	static String opened(Activity from) {
		// Takes the next intent the activity started; if there is none, the call to getAction
		// throws NullPointerException.
		Intent view = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}

	static void tap(ListView list, int position) {
		// Clicks the row view itself instead of going through the ListView's item-click path.
		list.getAdapter().getView(position, null, list).performClick();
	}

	@Test
	public void opensTheChosenNewsSite() {
		main.findViewById(R.id.btnNews).performClick();
		SiteCategoryAskin sites = next(main, SiteCategoryAskin.class);
		ListView list = sites.getListView();
		assertEquals("G1", list.getAdapter().getItem(1));
		tap(list, 1);
		assertEquals("http://g1.globo.com/educacao", opened(sites));

		noAppOpensLinks();
		tap(list, 1);
		assertEquals("Você precisa se conectar à internet para entrar nos sites", toast());
	}

	@Test
	public void opensASubjectsVideoLessonsAfterTheServerCheck() throws Exception {
		QuizServer server = TestSupport.startServer();
		// The server runs only for the first check, so the second clickChecked below runs against
		// a stopped server.
		try {
			clickChecked(main, R.id.btnVideoaulas);
		} finally {
			server.stop();
		}
		YoutubeCategoryAskin subjects = next(main, YoutubeCategoryAskin.class);
		ListView list = subjects.getListView();
		assertEquals("Física", list.getAdapter().getItem(5));
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		assertEquals("https://www.youtube.com/results?search_query=videoaula%20F%C3%ADsica", opened(subjects));

		clickChecked(main, R.id.btnVideoaulas);
		// With the server stopped the check fails, the toast appears and no screen opens.
		assertEquals("Você precisa se conectar à internet", toast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void opensTheRatingAndPartnerLinks() {
		main.findViewById(R.id.btnAvaliar).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.valtato.perguntahenem", opened(main));
		main.findViewById(R.id.btnAdSecrets).performClick();
		assertEquals("http://hotmart.net.br/show.html?a=AFFILIATE_ID_1", opened(main));
		main.findViewById(R.id.btnAdRedaction).performClick();
		assertEquals("http://hotmart.net.br/show.html?a=AFFILIATE_ID_2", opened(main));

		noAppOpensLinks();
		// After checkActivities the rating link falls back to the toast and starts nothing.
		main.findViewById(R.id.btnAvaliar).performClick();
		assertEquals("Você precisa se conectar à internet", toast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
