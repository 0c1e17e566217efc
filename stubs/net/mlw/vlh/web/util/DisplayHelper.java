// Stand-in for the ValueList library's display helper: returns the text unchanged.
package net.mlw.vlh.web.util;

import javax.servlet.jsp.PageContext;

public class DisplayHelper {

	public String help(PageContext pageContext, String text) {
		return text;
	}
}
