// Stand-in for the openframe row tag: iterates the root tag's list, putting each item in page
// scope, and writes the header row of the columns that the first row registers.
package net.opentrends.openframe.services.web.vlh.tag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.mlw.vlh.web.tag.ValueListSpaceTag;
import net.mlw.vlh.web.tag.support.ColumnInfo;
import net.mlw.vlh.web.tag.support.DisplayProvider;
import net.mlw.vlh.web.util.JspUtils;

public class DefaultRowTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;

	private static final DisplayProvider DISPLAY_PROVIDER = new DisplayProvider();

	private String bean;
	private List<?> list;
	private int currentRowNumber;
	private List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

	public int doStartTag() throws JspException {
		list = ((ValueListSpaceTag) JspUtils.getParent(this, ValueListSpaceTag.class)).getList();
		currentRowNumber = 0;
		columns.clear();
		return nextRow() ? EVAL_BODY_BUFFERED : SKIP_BODY;
	}

	public int doAfterBody() throws JspException {
		StringBuffer sb = new StringBuffer();
		if (currentRowNumber == 0) {
			sb.append("<tr>");
			for (ColumnInfo column : columns) {
				sb.append("<th").append(column.getAttributes()).append(">").append(column.getTitle()).append("</th>");
			}
			sb.append("</tr>");
		}
		sb.append("<tr>").append(bodyContent.getString()).append("</tr>");
		bodyContent.clearBody();
		try {
			getPreviousOut().write(sb.toString());
		} catch (IOException e) {
			throw new JspException(e);
		}
		currentRowNumber++;
		return nextRow() ? EVAL_BODY_AGAIN : SKIP_BODY;
	}

	private boolean nextRow() {
		if (list == null || currentRowNumber >= list.size()) {
			return false;
		}
		pageContext.setAttribute(bean, list.get(currentRowNumber));
		return true;
	}

	public void addColumnInfo(ColumnInfo columnInfo) {
		columns.add(columnInfo);
	}

	public int getCurrentRowNumber() {
		return currentRowNumber;
	}

	public String getRowStyleClass() {
		return currentRowNumber % 2 == 0 ? "odd" : "even";
	}

	public String getBeanName() {
		return bean;
	}

	public DisplayProvider getDisplayProvider() {
		return DISPLAY_PROVIDER;
	}

	public void setBean(String bean) {
		this.bean = bean;
	}
}
