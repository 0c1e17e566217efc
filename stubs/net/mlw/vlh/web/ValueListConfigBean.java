// Stand-in for the ValueList library's list configuration: hands on to Spring's locale
// resolver and message source (classpath bundle "messages").
package net.mlw.vlh.web;

import net.mlw.vlh.web.util.DisplayHelper;

import org.springframework.context.MessageSource;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver;

public class ValueListConfigBean {

	private final LocaleResolver localeResolver = new AcceptHeaderLocaleResolver();
	private final ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
	private final DisplayHelper displayHelper = new DisplayHelper();

	public ValueListConfigBean() {
		messageSource.setBasename("messages");
	}

	public LocaleResolver getLocaleResolver() {
		return localeResolver;
	}

	public MessageSource getMessageSource() {
		return messageSource;
	}

	public DisplayHelper getDisplayHelper() {
		return displayHelper;
	}
}
