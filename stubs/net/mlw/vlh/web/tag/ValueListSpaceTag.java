// Stand-in for the ValueList library's root tag: writes the list's table around its body and
// holds the list (a request attribute named by "value") and its configuration.
package net.mlw.vlh.web.tag;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.mlw.vlh.web.ValueListConfigBean;
import net.mlw.vlh.web.util.JspUtils;

public class ValueListSpaceTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	private static final ValueListConfigBean CONFIG = new ValueListConfigBean();

	private String value;

	public int doStartTag() throws JspException {
		JspUtils.write(pageContext, "<table id=\"" + id + "\">");
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		JspUtils.write(pageContext, "</table>");
		return EVAL_PAGE;
	}

	public List<?> getList() {
		return (List<?>) pageContext.getRequest().getAttribute(value);
	}

	public ValueListConfigBean getConfig() {
		return CONFIG;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
