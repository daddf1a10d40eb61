/*
 * Checks how the server screens cope with empty, missing or refused replies: an empty category
 * download, the count screen with the server down, a category with no candidates, a candidate
 * removed while shown, and a refused vote. Each test gets a fresh server and MainAskin from
 * ServerTestBase and reuses the ServerJobsTest helpers.
 */
package com.valtato.perguntahenem;

import static com.valtato.perguntahenem.ServerJobsTest.download;
import static com.valtato.perguntahenem.ServerJobsTest.message;
import static com.valtato.perguntahenem.TestSupport.post;
import static com.valtato.perguntahenem.TestSupport.toast;
import static com.valtato.perguntahenem.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** How the server screens take the replies that say no, or nothing. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest extends ServerTestBase {

	/**
	 * Opens the vote list directly, with the category id as a string extra.
	 */
	VotarListAskin voteList(String category) {
		Intent intent = new Intent(main, VotarListAskin.class).putExtra("category", category);
		return Robolectric.buildActivity(VotarListAskin.class, intent).setup().get();
	}

	@Test
	public void aDownloadThatFindsNoQuestionStillEnds() {
		// Row 4 shows a count of 0, so the peak progress stays 0, yet the completion dialog,
		// hidden bar and re-enabled button must still follow.
		assertEquals(0, download(main, 4)); // Química has none
		assertEquals("Download 100% concluído da categoria: Química", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(View.GONE, main.findViewById(R.id.downloadProgressContainer).getVisibility());
		assertTrue(main.findViewById(R.id.btnDownload).isEnabled());
	}

	@Test
	public void theCountScreenClosesWithoutTwelveCounts() {
		server.stop();
		// Built directly, since MainAskin's check would stop before opening it with the server
		// down.
		DownloadCategoryAskin categories = Robolectric.buildActivity(DownloadCategoryAskin.class).setup().get();
		waitFor(categories::isFinishing);
		assertEquals("Você precisa se conectar à internet para baixar", toast());
	}

	@Test
	public void aCategoryWithoutCandidatesAndAVanishedCandidate() throws Exception {
		// For a category with no candidates the server answers votarQuantidade with an empty
		// reply.
		voteList("5");
		waitFor(() -> "Não tem questões nessa categoria mais. Adicione uma nova e envie!".equals(toast()));

		post("enviada", "Qual é o símbolo do sódio?$$Na$$S$$So$$Sd$$Na$$5");
		VotarListAskin vote = voteList("5");
		waitFor(() -> vote.getListAdapter() != null && vote.getListAdapter().getCount() == 1);
		assertEquals("1", post("questionProcessa", "1", "flagProcessa", "delete"));
		// the list is read again, without the vanished candidate
		vote.getListAdapter().getView(0, null, vote.getListView()).performClick();
		// A toast count of 2 tells the new toast apart from the one the first, empty list showed.
		waitFor(() -> vote.getListAdapter().getCount() == 0 && ShadowToast.shownToastCount() == 2);
		assertEquals("Não tem questões nessa categoria mais. Adicione uma nova e envie!", toast());
		assertFalse(vote.isFinishing());
	}

	@Test
	public void aVoteTheServerDoesNotCountIsReportedAsNotRecorded() throws Exception {
		post("enviada", "Qual é o símbolo do sódio?$$Na$$S$$So$$Sd$$Na$$5");
		VotarListAskin vote = voteList("5");
		waitFor(() -> vote.getListAdapter() != null && vote.getListAdapter().getCount() == 1);
		vote.getListAdapter().getView(0, null, vote.getListView()).performClick();
		// The candidate is deleted only after its dialog is up, so the vote goes to an id the
		// server no longer has and questionNP replies 0.
		waitFor(() -> vote.vItemDialog != null);
		post("questionProcessa", "1", "flagProcessa", "delete");

		vote.vItemDialog.findViewById(R.id.btnVotarPositive).performClick();
		waitFor(vote::isFinishing);
		assertEquals("Não foi possível gravar esse voto! Atualize sua versão do aplicativo", toast());
		dbAskinSet db = new dbAskinSet(main).open();
		// The vote stays in the local database under id 1 although the server did not count it.
		assertTrue(db.checkEntryVote("1"));
		db.close();
	}
}
