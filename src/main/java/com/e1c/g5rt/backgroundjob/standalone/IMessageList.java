/*
 * Defines the localizable texts for refusing a job start: a job with the same key is already
 * running, or the application is not ready. LocalizableFactory creates the shared Messages
 * instance, and {0} takes the user key.
 */
package com.e1c.g5rt.backgroundjob.standalone;

import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.g5.i18n.RuString;

@Localizable
public interface IMessageList {

	IMessageList Messages = (IMessageList) LocalizableFactory.create(IMessageList.class);

	@RuString("Невозможно запустить задание с ключом \"{0}\", потому что такое задание уже запущено.")
	String alreadyRunning(String userKey);

	@RuString("Невозможно запустить задание, потому что приложение не готово обрабатывать фоновые задания.")
	String appNotReady();
}
