package com.DralaVia.Engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Only one dialog exists at a time; Show replaces it, and Hide also stops its timeout thread.
 */
public class LoadingDialog {
	static ProgressDialog progressDialog;
	static Thread timeoutThread;

	/**
	 * Throws NullPointerException if Show was never called.
	 */
	public static boolean IsShowing() {
		return progressDialog.isShowing();
	}

	public static void Show(Context con, String Text, int Timeout, final DialogInterface.OnClickListener callback) {
		Show(con, Text, Timeout, callback, false);
	}

	/**
	 * Используется для отображения текущей задачи
	 *
	 * @param con       - контекст текущего обрабатываемого объекта
	 * @param Text      - Текст, отображаемый на всплывающем сообщении
	 * @param Timeout   - таймаут в мс, при исчерпании которого сообщение закрывается
	 * @param Cancelable - Если true Сообщение можно закрыть в любой момент времени
	 */
	public static void Show(Context con, String Text, final int Timeout, final DialogInterface.OnClickListener callback, final boolean Cancelable) {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				Hide();
			} catch (Exception ignored) {

			}
		}
		// A dialog the user cancelled is no longer showing, so its timeout is stopped here.
		if (timeoutThread != null) timeoutThread.interrupt();
		progressDialog = new ProgressDialog(con);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(Cancelable);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(Text);
		progressDialog.show();

		// A Timeout of 0 or less keeps the dialog open until Hide or a user cancel.
		if (Timeout > 0) {
			timeoutThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(Timeout);

						if (progressDialog.isShowing()) {
							if (progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
							if (callback != null) { // закрыто по таймауту
								// The callback gets a null dialog and 0 to signal closing by
								// timeout; Hide during the sleep interrupts it and skips the
								// callback.
								callback.onClick(null, 0);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			timeoutThread.start();
		}


	}


	/**
	 * Используется для закрытия текущей задачи
	 */
	public static void Hide() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (timeoutThread != null && timeoutThread.isAlive())
			timeoutThread.interrupt();
	}
}
