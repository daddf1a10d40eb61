/*
 * Application subclass whose onCreate override runs no code.
 */
package com.valtato.perguntahenem;

import android.app.Application;

public class Perguntah extends Application{
	@Override
	public void onCreate(){
	}
}
