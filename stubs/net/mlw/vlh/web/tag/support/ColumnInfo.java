// Stand-in for the ValueList library's column description: the header cell's html and attributes.
package net.mlw.vlh.web.tag.support;

public class ColumnInfo {

	private final String title;
	private final String attributes;

	public ColumnInfo(String title, String property, String sort, String attributes) {
		this.title = title;
		this.attributes = attributes;
	}

	public String getTitle() {
		return title;
	}

	public String getAttributes() {
		return attributes;
	}
}
