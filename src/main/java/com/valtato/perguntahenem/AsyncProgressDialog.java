/*
 * A spinner dialog that cannot be cancelled, whose message depends on the kind passed in, and
 * which is closed through sheSaidDestroy.
 */
package com.valtato.perguntahenem;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner the screens show while they talk to the server or the database. The kind picks the
 * starting message: 2 while sending, any other while loading; theme 0 is the default dialog theme.
 */
public class AsyncProgressDialog extends ProgressDialog {

	public AsyncProgressDialog(Context context, int kind, int theme) {
		super(context, theme);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setMessage(kind == 2 ? "Enviando..." : "Carregando...");
		// Back presses and outside touches cannot close it, so it stays up until code dismisses
		// it.
		setCancelable(false);
	}

	/**
	 * Dismisses the dialog when it is showing. Safe from a worker thread: Dialog.dismiss posts
	 * itself to the thread that created the dialog.
	 */
	public void sheSaidDestroy() {
		// The check makes a second call, or a call before show, do nothing.
		if (isShowing())
			dismiss();
	}
}
