/*
 * A JSP tag that renders a checkbox column in a value list table and keeps the row selections
 * across page, sort and submit requests. doEndTag runs for each row and writes a checkbox whose
 * value is the row bean's property; it is pre-checked when that value is in the set gathered by
 * getHiddenCheckValue. On the first row it also registers a header holding a select-all checkbox,
 * the client scripts from createJSFunctions and one input per already-selected value. The fields
 * name, prefixCheckShow and prefixDiv are shared by the Java markup and the generated script,
 * which look up the same element names and ids. When multipage is set, sort and paging links are
 * rewritten to post the form, so the selections travel with them.
 */
package cat.gencat.justicia.otj.services.web.vlh.tag;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;

import net.mlw.vlh.web.tag.ValueListSpaceTag;
import net.mlw.vlh.web.tag.support.ColumnInfo;
import net.mlw.vlh.web.util.JspUtils;
import net.opentrends.openframe.services.web.vlh.tag.DefaultRowTag;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Property:
 * prefixCheckShow: default ('vl_'). prefix of the name given to the checks displayed
 * prefixDiv: default ('div_chk_'). prefix to DIV element that contains hidden elements.
 * name: [mandatory]. name of the hidden elements that hold the checked values
 * property: [mandatory]. Name of the property to display in the row.
 * displayAllRowsCheck: default (false). Show the check that selects all rows
 * onClickAllRowsDefault: default (true). Define if display the check with onclick
 */
public class DefaultColumnCheckBoxTag extends net.opentrends.openframe.services.web.vlh.tag.DefaultColumnCheckBoxTag {
	
	private static final long serialVersionUID = 243687379733154924L;

	/**
	 * Used as the name of the selection inputs, as the request parameter and attribute key, and as
	 * the suffix of every checkbox name and div id; with name "ids" and the defaults, row boxes
	 * are "vl_ids", the select-all box is "vl_ids_all", the div is "div_chk_ids" and each
	 * selection input gets the id "ids_<value>".
	 */
	private String name;
	private String property;
	private String prefixDiv = "div_chk_";
	private String prefixCheckShow = "vl_";
	/**
	 * Serves both as the id of the form that submitCheck posts and as the element whose links the
	 * load handler scans.
	 */
	private String idForm;
	/**
	 * Compared with the ids of the sort header cells (pagingId_column) and of the paging table.
	 */
	private String vlhpagingId;
	/**
	 * Only when true are the link-rewriting handler, submitCheck and disableAllName emitted.
	 */
	private boolean multipage = false;
	private boolean displayAllRowsCheck = false;
	private boolean onClickAllRowsDefault = true;

	/**
	 * Runs once per row, so any output that must appear only once is tied to the first row.
	 */
	public int doEndTag() throws JspException {
		ValueListSpaceTag parentRootTag = 
				(ValueListSpaceTag) JspUtils.getParent(this, ValueListSpaceTag.class);
		DefaultRowTag parentRowTag = (DefaultRowTag) JspUtils.getParent(this, DefaultRowTag.class);
		
		//Set the class style
		super.appendClassCellAttribute(parentRowTag.getRowStyleClass());
		
		Locale locale = parentRootTag.getConfig().getLocaleResolver()
				.resolveLocale((HttpServletRequest) pageContext.getRequest());
		
		// A titleKey is looked up with itself as the default message, so a missing entry shows the
		// key; with no titleKey the literal title is used.
		String label = (titleKey != null ? parentRootTag.getConfig()
				.getMessageSource().getMessage(titleKey, null, titleKey, locale)
				: title);
		String onClickAllRows = onClickAllRowsDefault ? "onclick=\"valueListAllCheckBoxClick(this)\"" : "";
		
		// getting toolTip Value
		String toolTipValue = "";
		// A non-empty toolTipKey wins over toolTip; an empty or null key falls back to toolTip,
		// and with neither the title is empty.
		if(toolTipKey != null && !toolTipKey.equals("")){
			toolTipValue = 
					parentRootTag.getConfig().getMessageSource().getMessage(toolTipKey, null, toolTipKey, locale);
		}else if(toolTip != null){
			toolTipValue = toolTip;
		}		

		// Header info is added only while row 0 is rendered, so the scripts and the selection
		// inputs appear once per list.
		if (parentRowTag.getCurrentRowNumber() == 0) {
			
			parentRowTag.addColumnInfo(new ColumnInfo(parentRootTag.getConfig()
					.getDisplayHelper().help(
							pageContext,
							(label != null ? label : "")
							+ "<input " 
							+ (displayAllRowsCheck ? "" : "style=\"display: none\"") +  
							"id=\"" + prefixCheckShow + name + "_all\" " +
							"type=\"checkbox\" " +
							onClickAllRows +
							"title=\"" + toolTipValue + "\" " +
							"/>"
							+ createHiddenChecks()				
					), property, 
						null,
						getAttributes()));
		}
		// The current row's bean is read from page scope under the row tag's bean name.
		Object bean = pageContext.getAttribute(parentRowTag.getBeanName());
		Object value = "na";
		try {
			// A missing or unreadable property aborts rendering with a JspException that carries
			// the cause.
			value = PropertyUtils.getProperty(bean, property);
		} catch (Exception e) {
			throw new JspException("No s'ha trobat la property: " + property, e);
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append(parentRowTag.getDisplayProvider().getCellPreProcess(getCellAttributes()));

		//if there is body content it is written instead of the check box
		BodyContent bc = getBodyContent();
		// A non-empty body replaces the checkbox, and clearing it keeps this row's body text out
		// of the next row.
		if(bc != null && bc.getString()!= null && bc.getString().length() > 0){
			sb.append(bc.getString());
			bc.clearBody();
		}else{
			// Values are matched as strings: a Long property of 5 becomes "5" and is pre-checked
			// if the set holds "5".
			Set<String> values = getHiddenCheckValue();
			sb.append("<input "+
				"type=\"checkbox\" " + 
				"name=\"" + prefixCheckShow + name + "\" " +
				"value=\"" + escapeHtml(String.valueOf(value))  + "\" " +   
				"onclick=\"valueListCheck(this, '" + name + "', '" + prefixDiv + "')\" " +
				(values.contains(String.valueOf(value)) ? "checked" : "") +  
				" />");			
		}
		sb.append(parentRowTag.getDisplayProvider().getCellPostProcess() );
		JspUtils.write(pageContext, sb.toString());

		// Clearing attributes and title keeps this row's settings from carrying into the next row
		// when the tag instance is reused.
		resetAttributes();
		
		setTitle(null);
		
		return SKIP_BODY;
	}
	
	/**
	 * valueListCheck adds an input inside the hidden div on the first click of a value and later
	 * toggles its disabled flag, so unchecked values are not submitted; it also clears the
	 * select-all box. setAllCheckBoxClick checks the select-all box again once every row box of
	 * that name is checked.
	 */
	protected void createJSFunctions(StringBuffer sb) {
		sb.append("<script language=\"JavaScript\">")
			.append("\tfunction valueListCheck(elem, name, divId){")
			.append("\t\tvar cbAll = ''; ")
			.append("\t\tvar hideElem = $(name + \"_\" + elem.value);")
			.append("\t\tif(hideElem == null){")
			.append("\t\t\thideElem = document.createElement('INPUT');")
			.append("\t\t\thideElem.name = name;")
			.append("\t\t\thideElem.id = name + \"_\" + elem.value;")
			.append("\t\t\thideElem.value = elem.value;")
			.append("\t\t\t$(divId + name).appendChild(hideElem);")
			.append("\t\t}else{")
			.append("\t\t\t$(hideElem).disabled = !elem.checked;")
			//Set to false the All check box
			.append("\t\t\tcbAll = '").append(prefixCheckShow).append("'+name+'_all'; ")
			.append("\t\t\telem.form.elements[cbAll].checked = false; ")
			.append("\t\t}")
			.append("\tsetAllCheckBoxClick(hideElem);")
			.append("\t}")
			//Checks or unchecks every row from the All check box
			.append("\tfunction valueListAllCheckBoxClick(obj){")
			.append("\t\tvar form = obj.form;")
			.append("\t\tvar allClicked = obj.checked;")
			.append("\t\tvar cb_name_all = obj.id; ")
			.append("\t\tvar cb_name = cb_name_all.substring(0, cb_name_all.length - 4); ")
			.append("\t\tfor( i=0 ; i<form.elements.length ; i++){");
		// The select-all id minus its four-character "_all" suffix gives the row box name;
		// clicking each box whose state differs runs valueListCheck for it.
		sb.append("\t\t\tif (form.elements[i].name==cb_name){")
			.append("\t\t\t\tif(form.elements[i].checked != obj.checked){")
			.append("\t\t\t\t\tform.elements[i].click();")
			.append("\t\t\t\t\tif(allClicked == true){");
		// Re-checks the select-all box, because the valueListCheck just triggered cleared it.
		sb.append("\t\t\t\t\t\tform.elements[cb_name_all].checked = true;")
			.append("\t\t\t\t\t}")					
			.append("\t\t\t\t}")
			.append("\t\t\t}")
			.append("\t\t}")
			.append("\t}");
		// This script builds checkbox names from prefixCheckShow.
		sb.append("\tfunction setAllCheckBoxClick(obj){")
			.append("\t\tvar element_name_in = obj.name;\t")
			.append("\t\tvar cb_name = '").append(prefixCheckShow).append("' +element_name_in; ")
			.append("\t\tvar cb_name_all = '").append(prefixCheckShow).append("' +element_name_in+ '_all'; ")
			.append("\t\tvar form = obj.form;")
			.append("\t\tvar oneUnchecked = false;")
			.append("\t\tvar cbCount = 0;")
			.append("\t\tfor( loop=0 ; loop<form.elements.length ; loop++){")
			.append("\t\t\tif (form.elements[loop].name==cb_name){")
			.append("\t\t\t\tif(form.elements[loop].checked == false){")				
			.append("\t\t\t\t\toneUnchecked = true;")
			.append("\t\t\t\t\tbreak;")
			.append("\t\t\t\t}")
			.append("\t\t\t\tif(form.elements[loop].checked == true){")
			.append("\t\t\t\t\tcbCount++;")
			.append("\t\t\t\t}")
			.append("\t\t\t}")
			.append("\t\t}")
			.append("\t\tif(oneUnchecked==false && cbCount>0){")
			.append("\t\t\tform.elements[cb_name_all].checked = true; ")
			.append("\t\t}")
			.append("\t}");
		
				
		// This block also needs idForm and vlhpagingId, since the script embeds both.
		if(multipage){
			sb.append("\tfunction checkFor(myString){ ")
				.append("\t\tvar stringToFind = 'javascript:submitCheck'; ")
				.append("\t\tindexStr = myString.indexOf(stringToFind); ")
				.append("\t\tif(indexStr>=0){ ")
				.append("\t\t\treturn true; ")
				.append("\t\t}else{ ")
				.append("\t\t\treturn false; ")
				.append("\t\t} ")
				.append("\t} ");
				
			// On load, takes the column name between "sortColumn=" and the next "&", e.g.
			// "...sortColumn=nom&sortDirection=asc" gives "nom". It redirects header links inside
			// a TH with id pagingId_nom, and links in a table with id vlhpagingId, directly or one
			// table deeper, to submitCheck. Links already containing submitCheck are skipped, and
			// it alerts if the container is missing. submitCheck disables the visible boxes before
			// posting, so only the selection inputs carry the values.
			sb.append("\tEvent.observe(window, 'load', (function() {")
				.append("\t\tvar paging = $('").append(idForm).append("');")
				.append("\t\tif(paging!=null){")
				.append("\t\t\tvar anchors = paging.getElementsByTagName('a');")
				.append("\t\t\tfor(var i=0; i<anchors.length; i++){")
				.append("\t\t\t\tvar href = anchors[i].href;")
				.append("\t\t\t\tvar columnName = href.substring(href.indexOf('sortColumn'),href.indexOf('sortDirection'));")
				.append("\t\t\t\tcolumnName = columnName.substring(columnName.indexOf('=')+1,columnName.indexOf('&'));")
				//Only the sort links of the list header and the paging links are redirected to submitCheck
				.append("\t\t\t\tif((!checkFor(href)) && ")
				.append("\t\t\t\t\t((anchors[i].parentNode.tagName == 'TH' && anchors[i].parentNode.id == '")
				.append(vlhpagingId).append("_' + columnName) || ")
				.append("\t\t\t\t\t\t(anchors[i].parentNode.tagName == 'TD' && anchors[i].parentNode.parentNode.tagName == 'TR' && ")
				.append("\t\t\t\t\t\t anchors[i].parentNode.parentNode.parentNode.parentNode.tagName == 'TABLE' && ")
				.append("\t\t\t\t\t\t anchors[i].parentNode.parentNode.parentNode.parentNode.id == '")
				.append(vlhpagingId).append("') || ")
				.append("\t\t\t\t\t\t(anchors[i].parentNode.tagName == 'TD' && anchors[i].parentNode.parentNode.tagName == 'TR' && ")
				.append("\t\t\t\t\t\t anchors[i].parentNode.parentNode.parentNode.parentNode.tagName == 'TABLE' && ")
				.append("\t\t\t\t\t\t anchors[i].parentNode.parentNode.parentNode.parentNode.parentNode.tagName == 'TD' && ")
				.append("\t\t\t\t\t\t anchors[i].parentNode.parentNode.parentNode.parentNode.parentNode.parentNode.tagName == 'TR' && ")
				.append("\t\t\t\t\t\t anchors[i].parentNode.parentNode.parentNode.parentNode.parentNode.parentNode.parentNode.parentNode.tagName == 'TABLE' && ")
				.append("\t\t\t\t\t\t anchors[i].parentNode.parentNode.parentNode.parentNode.parentNode.parentNode.parentNode.parentNode.id == '")
				.append(vlhpagingId).append("')")
				.append("\t\t\t\t\t)){ ")				
				//Call the method parameter
				.append("\t\t\t\tanchors[i].href='javascript:submitCheck(\\\"' + href + '\\\")';")
				.append("\t\t\t\t} ")
				.append("\t\t\t}")
				.append("\t\t\tvar cb_all = document.getElementById('")
				.append(prefixCheckShow).append(name).append("_all');")
				.append("\t\t\tif(cb_all != null){")
				.append("\t\t\t\tsetAllCheckBoxClick(cb_all);")
				.append("\t\t\t}")
				.append("\t\t}else{")
				.append("\t\t\talert('No s\\'ha trobat la paginacio \\'").append(vlhpagingId).append("\\'')")
				.append("\t\t}")
				.append("\t}));")
				.append("\tfunction submitCheck(action){")
				.append("\t\tvar formName = '").append(idForm).append("';")
				.append("\t\tvar form = $(formName);")
				.append("\t\tif(form != null) {")
				.append("\t\t\tform.action = action;")
				.append("\t\t\tform.method = 'POST';")
				.append("\t\t\tdisableAllName('").append(prefixCheckShow).append(name).append("');")
				.append("\t\t\tform.submit();")
				.append("\t\t}else{")
				.append("\t\t\talert('El nom de formulari \\'' + formName + '\\' no existeix');")
				.append("\t\t}")
				.append("\t}")
				.append("\tfunction disableAllName(name){")
				.append("\t\tvar elems = document.getElementsByName(name);")
				.append("\t\tfor (var i=0; i<elems.length; i++){")
				.append("\t\t\telems[i].disabled=true;")
				.append("\t\t}")
				.append("\t}");
		}		
		// The div id must be prefixDiv + name, which is the id valueListCheck appends new inputs
		// to.
		sb.append("</script>")
			//Div that contains the hidden elements of the check box list
			.append("<div style=\"display: none\" id=\"")
			.append(prefixDiv).append(name).append("\"></div>");		
	}
	
	/**
	 * Create the hidden elements
	 */
	protected String createHiddenChecks(){
		StringBuffer sb = new StringBuffer(512);
		// Selections are the request parameter's values and then the request attribute's of the
		// same name, the ones that render checked. Re-emitting them as hidden inputs keeps values
		// checked on other pages in the next submission.
		String[] values = getHiddenCheckValue().toArray(new String[0]);
		// Script and inputs go into the same header markup, the script before the inputs.
		createJSFunctions(sb);
		for (int i = 0; i < values.length; i++) {
			// The id follows the name_value pattern valueListCheck looks up, so clicking an
			// already-selected value toggles its input instead of adding another.
			String escapedValue = escapeHtml(values[i]);
			sb.append("<input " +
					"type=\"hidden\" " +
					"name=\"" + name + "\" " +
					"id=\"" + name + "_" + escapedValue + "\" " +
					"value=\"" + escapedValue + "\" " +
					"/>");
		}
		return sb.toString();
	}
	
	/**
	 * Escapes the HTML special characters of a value written inside an attribute
	 */
	private static String escapeHtml(String text) {
		// Returns null for null; otherwise, for example, a"<b" becomes a&quot;&lt;b.
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * Collects the checked values from the request parameters and attributes
	 */
	protected Set<String> getHiddenCheckValue(){
		Set<String> sValues = new LinkedHashSet<String>();
		// Parameters and the attribute are merged in that order, and the set drops duplicates.
		// Either source may be absent, which gives an empty set.
		String[] values = pageContext.getRequest().getParameterMap().get(name);
		if(values != null){
			for (String sValue : values) {
				sValues.add(sValue);
			}
		}
		values = (String[]) pageContext.getRequest().getAttribute(name);		
		if(values != null){
			for (String sValue : values) {
				sValues.add(sValue);
			}
		}
		return sValues;
	}	

	/**
	 * Must name a readable property of the row bean, or doEndTag throws.
	 */
	public void setProperty(String property) {
		this.property = property;
	}	
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setIdForm(String idForm) {
		this.idForm = idForm;
	}
	

	/**
	 * Enables the scripts that carry selections across sort and page links.
	 */
	public void setMultipage(boolean multipage) {
		this.multipage = multipage;
	}

	public void setVlhpagingId(String vlhpagingId) {
		this.vlhpagingId = vlhpagingId;
	}

	public void setPrefixDiv(String prefixDiv) {
		this.prefixDiv = prefixDiv;
	}

	public void setPrefixCheckShow(String prefixCheckShow) {
		this.prefixCheckShow = prefixCheckShow;
	}
	

	/**
	 * Set displayAllRowsCheck attribute
	 * @param displayAllRowsCheck
	 */
	public void setDisplayAllRowsCheck(boolean displayAllRowsCheck) {
		this.displayAllRowsCheck = displayAllRowsCheck;
	}
	

	/**
	 * Set onClickAllRowsDefault attribute
	 * @param onClickAllRowsDefault
	 */
	public void setOnClickAllRowsDefault(boolean onClickAllRowsDefault) {
		this.onClickAllRowsDefault = onClickAllRowsDefault;
	}

	/**
	 * A toolTipKey, when set, takes precedence over this literal text.
	 */
	private String toolTip;
	private String toolTipKey;
	
	/**
	 * @return the toolTip
	 */
	public String getToolTip() {
		return toolTip;
	}

	/**
	 * @param toolTip the toolTip to set
	 */
	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	/**
	 * @return the toolTipKey
	 */
	public String getToolTipKey() {
		return toolTipKey;
	}

	/**
	 * @param toolTipKey the toolTipKey to set
	 */
	public void setToolTipKey(String toolTipKey) {
		this.toolTipKey = toolTipKey;
	}

	/**
	 * Returns true when the text contains "javascript:submitCheck", as a rewritten link does; null
	 * gives false.
	 */
	private boolean checkFor(String myString){
		boolean textFound = false;
		String stringToFind = "javascript:submitCheck";
		
		if (myString == null) {
			return false;
		}
		int indexStr = myString.indexOf(stringToFind);

		if(indexStr>=0){
			textFound = true;
		}
		return textFound;
	}
}
