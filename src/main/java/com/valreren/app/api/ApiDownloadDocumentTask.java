/*
 * Downloads a file from a URL into storage managed by DocumentManager, unless a document for that
 * URL is already stored. Bytes are copied in 4 KB chunks, progress is published as a percentage
 * string, and cancelling stops the copy. onProgressUpdate passes that string to the listener's
 * setMessage. The task result is null in every path.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.DocumentManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

public class ApiDownloadDocumentTask extends ApiTask {

	/**
	 * Redeclared here with the context singleton, so this class reads its own field rather than
	 * the one from ApiTask.
	 */
	protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
	/**
	 * Used both as the download address and as the key DocumentManager stores the file under.
	 */
	protected String url;

	public ApiDownloadDocumentTask(ApiTaskListener listener, String url) {

		super(listener);
		this.url = url;
	}

	@Override
	protected Object doAction() throws ApiException {

		DocumentManager documentManager = valrerenContext.getDocumentManager();

		// A document already stored for this URL is not downloaded again, and the task ends at
		// once.
		if (!documentManager.documentExists(url)) {

			try {
				URL url2download = new URL(this.url);
				HttpURLConnection connection = (HttpURLConnection) url2download.openConnection();
				connection.connect();

				// Any status other than 200 is treated as a failed download.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

					// May be -1 when the server sends no length, in which case no progress is
					// published.
					int fileLength = connection.getContentLength();
					InputStream input = connection.getInputStream();

					OutputStream output = documentManager.getOutputStream(url);

					final int SIZE = 4096;
					byte[] data = new byte[SIZE];
					long total = 0;
					int count;
					boolean complete = false;

					try {
						while ((count = input.read(data)) != -1) {

							// Checked before each write, so a cancel stops after the current
							// chunk; the finally block still closes the streams and removes the
							// file.
							if (isCancelled()) {
								input.close();
								return null;
							}

							total += count;
							if (fileLength > 0) {
								// Computed in long arithmetic before the int cast, e.g. 2048 of
								// 8192 bytes gives "25".
								publishProgress(String.valueOf((int) (total * 100 / fileLength)));
							}

							output.write(data, 0, count);
						}
						// Set only after the loop reaches end of stream, so a cancel or an
						// exception leaves it false.
						complete = true;
					} finally {
						input.close();
						output.close();
						connection.disconnect();
						// A cancelled or broken download leaves no partial file, which would count
						// as a stored document.
						if (!complete) {
							documentManager.getFilePath(url).delete();
						}
					}
				} else {
					// This ApiException is not caught below and reaches the caller, as does an
					// IOException once printed.
					throw new ApiException("no se pudo descargar el fichero");
				}

			} catch (IOException e) {

				e.printStackTrace();
				throw new ApiException("no se pudo descargar el fichero");
			} catch (NoSuchAlgorithmException e) {

				e.printStackTrace();
			}

		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		// The first published value is the percentage string built in doAction.
		listener.setMessage((String) values[0]);
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_DOWNLOAD_DOCUMENT;
	}

}
