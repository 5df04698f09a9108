package com.DralaVia.Engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.DralaVia.R;

/**
 * Builders are returned unshown; callers call show() and may add more buttons.
 */
public class MessageBox {

	/**
	 * Используется для создания простого сообщения с предустановленной кнопкой закрытия
	 *
	 * @param con        - контекст для вызывающего объекта
	 * @param Title      - заголовок диалога
	 * @param Text       - Текст диалога
	 * @param closeClick - Обработчик события нажатия на кнопку
	 * @return - возвращает AlertDialog.Builder, в который и можно осуществлять добавление кастомных кнопок
	 */
	public static AlertDialog.Builder New(Context con, String Title, String Text, DialogInterface.OnClickListener closeClick) {
		// Every dialog here except the custom-view one is non-cancelable, so a back press does not
		// close it.
		return new AlertDialog.Builder(con)
				.setCancelable(false)
				.setTitle(Title)
				.setMessage(Text)
				.setPositiveButton(con.getResources().getString(R.string.BUTTON_CLOSE), closeClick);
	}

	public static AlertDialog.Builder New(Context con, String Title, String Text, String firstButton, String secondButton, String thirdButton, DialogInterface.OnClickListener firstButtonCallback, DialogInterface.OnClickListener secondButtonCallback, DialogInterface.OnClickListener thirdButtonCallback) {
		AlertDialog.Builder ab = new AlertDialog.Builder(con)
				.setCancelable(false)
				.setTitle(Title)
				.setMessage(Text);
		// A null label omits that button; first maps to positive, second to neutral, third to
		// negative.
		if (firstButton != null) {
			ab.setPositiveButton(firstButton, firstButtonCallback);
		}
		if (secondButton != null) {
			ab.setNeutralButton(secondButton, secondButtonCallback);
		}
		if (thirdButton != null) {
			ab.setNegativeButton(thirdButton, thirdButtonCallback);
		}
		return ab;
	}

	/**
	 * Используется для создания стандартного сообщения с предустановленными кнопками подтверждения и отмены
	 *
	 * @param con            - контекст вызывающего объекта
	 * @param Title          - заголовок сообщения
	 * @param Text           - текст сообщения
	 * @param doOperation    - будет выполняться при нажатии на кнопку подтверждения
	 * @param cancelOperator - будет выполняться при нажатии на кнопку отмены
	 * @return - возвращает AlertDialog.Builder, в который и можно осуществлять добавление кастомных кнопок
	 */
	public static AlertDialog.Builder New(Context con, String Title, String Text, DialogInterface.OnClickListener doOperation, DialogInterface.OnClickListener cancelOperator) {
		// Button labels come from string resources, so the text follows the device locale.
		return new AlertDialog.Builder(con)
				.setCancelable(false)
				.setTitle(Title)
				.setMessage(Text)
				.setPositiveButton(con.getResources().getString(R.string.BUTTON_OKAY), doOperation)
				.setNegativeButton(con.getResources().getString(R.string.BUTTON_CANCEL), cancelOperator);
	}

	/**
	 * Используется для создания кастомизированного сообщения с предустановленными кнопками
	 *
	 * @param con     - контекст вызывающего объекта
	 * @param Custom  - кастомизированный контрол для отображения внутри диалога
	 * @param OkClick - Обработчик события нажатия на кнопку подтверждения
	 * @param NoClick - Обработчик события нажатия на кнопку отмены
	 * @return - возвращает AlertDialog.Builder, в который и можно осуществлять добавление кастомных кнопок
	 */
	public static AlertDialog.Builder New(Context con, View Custom, DialogInterface.OnClickListener OkClick, DialogInterface.OnClickListener NoClick) {
		// There is no setCancelable here, so the builder's default applies and a back press can
		// dismiss the dialog without calling NoClick.
		return new AlertDialog.Builder(con)
				.setView(Custom)
				.setPositiveButton(con.getResources().getString(R.string.BUTTON_OKAY), OkClick)
				.setNegativeButton(con.getResources().getString(R.string.BUTTON_CANCEL), NoClick);
	}
}
