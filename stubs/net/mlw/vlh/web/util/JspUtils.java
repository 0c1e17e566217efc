// Stand-in for the ValueList library's JspUtils: only the members that the tags call.
package net.mlw.vlh.web.util;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class JspUtils {

	/**
	 * Returns the nearest enclosing tag of the given class
	 */
	public static Tag getParent(Tag tag, Class<?> klass) {
		return TagSupport.findAncestorWithClass(tag, klass);
	}

	/**
	 * Writes the text to the page's current writer
	 */
	public static void write(PageContext pageContext, String text) throws JspException {
		try {
			pageContext.getOut().write(text);
		} catch (IOException e) {
			throw new JspException(e);
		}
	}
}
