/*
 * Encodes the name-value pairs as a UTF-8 form body, posts it with fixed connect and read
 * timeouts, and returns the whole reply decoded as UTF-8. A status other than 200, a timeout or an
 * I/O failure comes out as an exception, and the finally block disconnects the connection in every
 * case.
 */
package com.valtato.perguntahenem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Posts form fields to the quiz server and hands back its plain-text reply. Every caller runs it
 * off the UI thread and catches the exception a failed post throws.
 */
public class HttpConnectionAskin {

	public String executaHttpPost(String url, ArrayList<NameValuePair> parametros) throws Exception {
		// Os pares viram um formulario application/x-www-form-urlencoded em UTF-8
		StringBuilder form = new StringBuilder();
		for (NameValuePair par : parametros) {
			// The pairs ("a","x y") and ("b","1") give "a=x+y&b=1"; an empty list sends an empty
			// body.
			if (form.length() > 0) form.append('&');
			form.append(URLEncoder.encode(par.getName(), "UTF-8")).append('=')
				.append(URLEncoder.encode(par.getValue(), "UTF-8"));
		}
		byte[] body = form.toString().getBytes("UTF-8");

		HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexao.setRequestMethod("POST");
			conexao.setDoOutput(true);
			conexao.setConnectTimeout(15000);
			conexao.setReadTimeout(30000);
			conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conexao.getOutputStream();
			out.write(body);
			out.close();

			// Only exactly 200 passes; any other code, 201 or 204 included, throws with the code
			// and the URL in the message.
			if (conexao.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + conexao.getResponseCode() + " de " + url);

			InputStream in = conexao.getInputStream();
			ByteArrayOutputStream resposta = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) != -1; )
				resposta.write(buffer, 0, n);
			in.close();
			return resposta.toString("UTF-8");
		} finally {
			conexao.disconnect();
		}
	}
}
