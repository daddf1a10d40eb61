/*
 * Gives each test a freshly seeded quiz server on the proxy port and a MainAskin set up against
 * it, stopping the server afterwards so the next test can bind the port.
 */
package com.valtato.perguntahenem;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import quizserver.QuizServer;

/** The set-up the server tests share: the quiz server stand-in and the app's first screen. */
public abstract class ServerTestBase {

	QuizServer server;
	MainAskin main;

	@Before
	public void startApp() throws Exception {
		server = TestSupport.startServer();
		main = Robolectric.buildActivity(MainAskin.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
