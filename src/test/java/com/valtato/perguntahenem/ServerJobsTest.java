/*
 * Drives the app's server screens end to end against a local quiz server: downloading a category
 * into the local questions, showing counts per category, sending an own question to the vote,
 * voting, and paging through candidates. Each test starts from the MainAskin and freshly seeded
 * server of ServerTestBase, so candidate ids start at 1. The helpers move between screens by
 * building each next activity from the Intent the last one started. They then poll with waitFor
 * until background replies reach the main looper. Server state is checked directly with post.
 */
package com.valtato.perguntahenem;

import static com.valtato.perguntahenem.TestSupport.click;
import static com.valtato.perguntahenem.TestSupport.next;
import static com.valtato.perguntahenem.TestSupport.openList;
import static com.valtato.perguntahenem.TestSupport.post;
import static com.valtato.perguntahenem.TestSupport.row;
import static com.valtato.perguntahenem.TestSupport.store;
import static com.valtato.perguntahenem.TestSupport.toast;
import static com.valtato.perguntahenem.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the app does with the quiz server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends ServerTestBase {

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Returns an empty string while no dialog has been shown, so callers can test startsWith
	 * without a null check.
	 */
	static String message(AlertDialog dialog) {
		return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Builds the row view from the adapter and passes the position as both position and row id, so
	 * the list's item-click listener runs as if that row were tapped.
	 */
	static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Clicks a MainAskin button that first checks the server, and waits for the check. */
	static void clickChecked(MainAskin main, int button) {
		main.findViewById(button).performClick();
		// The check ends either by starting the next screen or by showing a toast, so waiting for
		// either covers a reachable and an unreachable server.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || toast() != null);
	}

	/** Runs the download that DownloadCategoryAskin's row hands back to MainAskin. */
	static int download(MainAskin main, int position) {
		clickChecked(main, R.id.btnDownload);
		DownloadCategoryAskin categories = next(main, DownloadCategoryAskin.class);
		ListView rows = categories.getListView();
		waitFor(() -> rows.getAdapter() != null);
		rows.getAdapter().getView(position, null, rows).findViewById(R.id.btnDownloadAll).performClick();
		// The row's button closes the category screen with a result, and Robolectric does not
		// deliver it, so the next step hands it to MainAskin by hand.
		assertTrue(categories.isFinishing());
		shadowOf(main).receiveResult(categories.getIntent(), shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.downloadProgressContainer).getVisibility());
		assertFalse(main.findViewById(R.id.btnDownload).isEnabled());

		// Robolectric only records a started service; building it from the recorded Intent and
		// calling startCommand runs DownloadListService.
		Intent service = shadowOf(main).getNextStartedService();
		Robolectric.buildService(DownloadListService.class, service).create().startCommand(0, 1);
		// one task at a time, so each progress broadcast is seen before the last one resets the bar
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		int most = 0;
		long end = System.currentTimeMillis() + 15000;
		// Stops at the completion dialog, whose message starts with Download, or after 15 seconds;
		// an idle looper yields so the service's worker can post more progress.
		while (!message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Download") && System.currentTimeMillis() < end) {
			if (looper.isIdle()) Thread.yield();
			else looper.runOneTask();
			most = Math.max(most, main.downloadProgressBar.getProgress());
		}
		// Returns the peak progress: 100 after a full download, 0 when the category had nothing to
		// fetch.
		return most;
	}

	@Test
	public void downloadsACategoryIntoTheLocalQuestions() {
		// Row 7 shows a server count of 1 in the count test, so exactly one question is expected
		// locally under historia.
		int most = download(main, 7); // História

		assertEquals("Download 100% concluído da categoria: História", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(100, most);
		assertEquals(View.GONE, main.findViewById(R.id.downloadProgressContainer).getVisibility());
		assertTrue(main.findViewById(R.id.btnDownload).isEnabled());
		dbAskinSet db = new dbAskinSet(main).open();
		assertEquals(1, db.listEntryCategorySize("historia"));
		assertEquals("1", db.listCheck("Em que ano foi proclamada a República no Brasil?")[0]);
		db.close();
	}

	@Test
	public void theDownloadScreenShowsTheServersCountPerCategory() {
		clickChecked(main, R.id.btnDownload);
		DownloadCategoryAskin categories = next(main, DownloadCategoryAskin.class);
		ListView rows = categories.getListView();
		waitFor(() -> rows.getAdapter() != null);
		StringBuilder counts = new StringBuilder();
		// The screen lists 12 categories; their counts are joined with commas to compare them in
		// one assertion.
		for (int i = 0; i < 12; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			counts.append(text(row, R.id.txtDownloadCount)).append(i < 11 ? "," : "");
		}
		// These match the seeded bank sizes for category ids 1 to 12 in order, so row 0 is id 1.
		assertEquals("3,2,1,1,0,0,0,1,0,0,0,0", counts.toString());
		assertEquals("Matemática", text(rows.getAdapter().getView(0, null, rows), R.id.txtDownloadLabel));
	}

	@Test
	public void withTheServerDownTheDownloadAsksForInternet() {
		server.stop();
		clickChecked(main, R.id.btnDownload);
		assertEquals("Você precisa se conectar à internet", toast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void sendsAnOwnQuestionToTheVoteOnce() throws Exception {
		// Stored in the local database only, under the category name ingles; the server has no
		// candidate yet.
		store(main, "What color is the sky?", "blue", "green", "red", "black", "blue", "ingles");
		ContentListAskin list = openList(main, "ingles");

		row(list, 0).findViewById(R.id.lvbtnEnviar).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "Perguntah enviada para votação!".equals(toast()));
		// A fresh server gives the first candidate id 1; its fields show the app sent ingles as
		// category id 3.
		assertEquals("What color is the sky?$$blue$$green$$red$$black$$blue$$3", post("questionID", "1", "questionType", "forVote"));

		// A second send of the same text is refused: the server's known check finds it among the
		// candidates and replies 0.
		row(list, 0).findViewById(R.id.lvbtnEnviar).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "Perguntah já existe.".equals(toast()));
	}

	@Test
	public void votesOnCandidatesAndProcessesOneThatReachesABalanceOf22() throws Exception {
		// Two Biologia candidates (category id 4) get ids 1 and 2; candidate 2 then gets 21
		// positive votes directly, one short of 22.
		assertEquals("1", post("enviada", "Qual é a unidade básica da vida?$$célula$$átomo$$tecido$$órgão$$célula$$4"));
		assertEquals("1", post("enviada", "Onde ocorre a fotossíntese?$$cloroplasto$$núcleo$$ribossomo$$vacúolo$$cloroplasto$$4"));
		for (int i = 0; i < 21; i++) assertEquals("1", post("questionNP", "2", "flagNP", "2"));

		main.findViewById(R.id.btnVotar).performClick();
		VotarCategoryAskin categories = next(main, VotarCategoryAskin.class);
		tapRow(categories.getListView(), 0); // Matemática has no candidate
		waitFor(() -> "Não tem perguntah's nessa categoria ainda".equals(toast()));
		// Row 3 is category id 4, where both candidates were posted.
		tapRow(categories.getListView(), 3); // Biologia
		waitFor(() -> shadowOf(categories).peekNextStartedActivity() != null);
		VotarListAskin vote = next(categories, VotarListAskin.class);
		// Both candidates come on the first page in posting order, so row 1 is candidate 2.
		waitFor(() -> vote.getListAdapter() != null && vote.getListAdapter().getCount() == 2);
		View second = vote.getListAdapter().getView(1, null, vote.getListView());
		assertEquals("Onde ocorre a fotossíntese?", text(second, R.id.txtVotosLabel));
		assertEquals("0 votos negativos", text(second, R.id.txtVotosNegative));
		assertEquals("21 votos positivos", text(second, R.id.txtVotosPositive));

		voteOn(vote, 0, R.id.btnVotarPositive);
		waitFor(() -> vote.getListAdapter().getCount() == 2);
		assertEquals("Qual é a unidade básica da vida?$$1$$0$$1$$Onde ocorre a fotossíntese?$$2$$0$$21",
				post("categoria", "4", "questionStart", "0", "questionType", "forVote"));
		// The toast is checked without waiting, so the app refuses a repeat vote without asking
		// the server.
		vote.getListAdapter().getView(0, null, vote.getListView()).performClick();
		assertEquals("Você já votou nessa perguntah! Selecione outra", toast());

		// The 22nd positive vote makes the app process candidate 2: it leaves the candidates,
		// leaving one row, and joins the Biologia bank.
		voteOn(vote, 1, R.id.btnVotarPositive);
		waitFor(() -> vote.getListAdapter().getCount() == 1);
		// Field 3 of the counts is category id 4, growing from the seeded 1 to 2; question 2 there
		// is the processed one.
		assertEquals("2", post("quantidadeTodos", "forDownload").split("\\$\\$")[3]);
		assertEquals("Onde ocorre a fotossíntese?$$cloroplasto$$núcleo$$ribossomo$$vacúolo$$cloroplasto$$4",
				post("questionIndex", "2", "categoria", "4"));
	}

	@Test
	public void scrollingToTheEndLoadsMoreCandidates() throws Exception {
		// 13 candidates in category id 6 fill a first page of 10 and a second page of 3.
		for (int i = 1; i <= 13; i++) post("enviada", "Questão de física " + i + "$$a$$b$$c$$d$$a$$6");
		Intent intent = new Intent(main, VotarListAskin.class).putExtra("category", "6");
		VotarListAskin vote = Robolectric.buildActivity(VotarListAskin.class, intent).setup().get();
		waitFor(() -> vote.getListAdapter() != null && vote.getListAdapter().getCount() == 10);

		// Selecting row 9, the last of the first page, makes the list fetch page 1, which holds
		// candidates 11 to 13.
		vote.getListView().setSelection(9);
		waitFor(() -> vote.getListAdapter().getCount() > 10);
		assertEquals(13, vote.getListAdapter().getCount());
		for (int i = 11; i <= 13; i++) assertEquals("Questão de física " + i, vote.getListAdapter().getItem(i - 1));

		// a vote reloads the first page; tapping a voted row, then scrolling, loads the next page again
		voteOn(vote, 0, R.id.btnVotarPositive);
		waitFor(() -> vote.getListAdapter().getCount() == 10);
		vote.getListAdapter().getView(0, null, vote.getListView()).performClick();
		assertEquals("Você já votou nessa perguntah! Selecione outra", toast());
		vote.getListView().setSelection(9);
		waitFor(() -> vote.getListAdapter().getCount() > 10);
		// After the reload the list appends page 1 again, so item 10 is candidate 11 once more.
		assertEquals("Questão de física 11", vote.getListAdapter().getItem(10));
	}

	/** Taps a candidate, waits for its dialog and votes. */
	static void voteOn(VotarListAskin vote, int position, int button) {
		// Keeps the previous dialog so the wait below needs a new, showing dialog, not a stale one
		// from an earlier vote.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		vote.getListAdapter().getView(position, null, vote.getListView()).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(button).performClick();
		// Ends on a toast starting with Voto or on the list closing when the vote is refused; &&
		// binds tighter than ||, so a null toast is never dereferenced.
		waitFor(() -> toast() != null && toast().startsWith("Voto") || vote.isFinishing());
	}
}
