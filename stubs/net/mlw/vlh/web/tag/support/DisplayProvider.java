// Stand-in for the ValueList library's HTML display provider: opens and closes a table cell.
package net.mlw.vlh.web.tag.support;

public class DisplayProvider {

	public String getCellPreProcess(String attributes) {
		return "<td" + attributes + ">";
	}

	public String getCellPostProcess() {
		return "</td>";
	}
}
