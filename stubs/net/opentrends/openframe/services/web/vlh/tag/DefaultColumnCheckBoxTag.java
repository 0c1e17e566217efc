// Stand-in for the openframe checkbox column tag that the project's tag extends: its title and
// the cell's and header's attributes.
package net.opentrends.openframe.services.web.vlh.tag;

import javax.servlet.jsp.tagext.BodyTagSupport;

public class DefaultColumnCheckBoxTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;

	protected String title;
	protected String titleKey;
	private StringBuffer cellClass = new StringBuffer();

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleKey(String titleKey) {
		this.titleKey = titleKey;
	}

	public void appendClassCellAttribute(String styleClass) {
		if (styleClass != null) {
			cellClass.append(cellClass.length() > 0 ? " " : "").append(styleClass);
		}
	}

	public String getCellAttributes() {
		return cellClass.length() > 0 ? " class=\"" + cellClass + "\"" : "";
	}

	/**
	 * The header cell's attributes: none in this stand-in
	 */
	public String getAttributes() {
		return "";
	}

	public void resetAttributes() {
		cellClass.setLength(0);
	}
}
