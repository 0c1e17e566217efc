/*
 * Checks the HTML that the checkbox column tag writes when run inside a ValueListSpaceTag root and
 * a DefaultRowTag row, with each tag driven the way a JSP container drives it. setUp stores the
 * item list as request attribute "items", and the root reads it through setValue("items"). A test
 * may replace that list, or add "ids" request parameters or attributes, before calling render.
 * render loops over the rows and returns the whole response text, which the assertions search.
 */
package cat.gencat.justicia.otj.services.web.vlh.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.util.Arrays;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTag;

import net.mlw.vlh.web.tag.ValueListSpaceTag;
import net.opentrends.openframe.services.web.vlh.tag.DefaultRowTag;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

public class DefaultColumnCheckBoxTagTest {

	/**
	 * Bean for each row; the column reads its id through property "id", and a null id is allowed.
	 */
	public static class Item {
		private final String id;

		public Item(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	private MockHttpServletRequest request = new MockHttpServletRequest();

	@Before
	public void setUp() {
		// The second id holds a quote and a less-than sign so the tests can see how values are
		// escaped in attributes.
		request.setAttribute("items", Arrays.asList(new Item("1"), new Item("a\"<b"), new Item("3")));
	}

	/**
	 * The name "ids" shows up in the checkbox name "vl_ids", in the hidden inputs and in the
	 * request keys that mark boxes as checked.
	 */
	private DefaultColumnCheckBoxTag newTag() {
		DefaultColumnCheckBoxTag tag = new DefaultColumnCheckBoxTag();
		tag.setName("ids");
		tag.setProperty("id");
		return tag;
	}

	/**
	 * Runs root, row and the checkbox column as a JSP container joins them; body is the column's
	 * body. MockBodyContent holds fixed text, so what the column writes in a row is handed to the
	 * row as that row's body.
	 */
	private String render(DefaultColumnCheckBoxTag tag, String body) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A one-slot array lets the anonymous page context see the writer swapped in for each row;
		// while the slot is null, getOut falls back to the page's own writer.
		final JspWriter[] out = new JspWriter[1];
		MockPageContext pageContext = new MockPageContext(new MockServletContext(), request, response) {
			public JspWriter getOut() {
				return out[0] != null ? out[0] : super.getOut();
			}
		};
		ValueListSpaceTag root = new ValueListSpaceTag();
		root.setPageContext(pageContext);
		root.setId("llista");
		root.setValue("items");
		DefaultRowTag row = new DefaultRowTag();
		row.setPageContext(pageContext);
		row.setParent(root);
		row.setBean("item");
		tag.setPageContext(pageContext);
		tag.setParent(row);
		root.doStartTag();
		row.doStartTag();
		// row.doStartTag has already put the first item in page scope as "item". Each pass renders
		// the column for one row, and row.doAfterBody writes that row and moves to the next item
		// until it returns SKIP_BODY.
		do {
			StringWriter rowOut = new StringWriter();
			// The column writes to a fresh StringWriter through the page's out, so its cell can be
			// handed to the row as that row's body.
			out[0] = new MockBodyContent("", rowOut);
			tag.doStartTag();
			// A non-null body is given to the tag with the init and after-body calls a container
			// makes; a null body runs the tag as an empty element.
			if (body != null) {
				tag.setBodyContent(new MockBodyContent(body, new StringWriter()));
				tag.doInitBody();
				tag.doAfterBody();
			}
			tag.doEndTag();
			out[0] = null;
			// The enclosing writer is the response's writer, so the row sends the finished row
			// into the response.
			row.setBodyContent(new MockBodyContent(rowOut.toString(), response.getWriter()));
		} while (row.doAfterBody() == BodyTag.EVAL_BODY_AGAIN);
		row.doEndTag();
		root.doEndTag();
		return response.getContentAsString();
	}

	private static int count(String text, String part) {
		// A limit of -1 keeps trailing empty pieces, so the piece count minus one is the number of
		// occurrences: "a<th>b<th>" gives ["a","b",""], which is 2. Pattern.quote makes the part
		// match literally.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void cellsCarryEscapedValueRowClassAndCheckedState() throws Exception {
		// Item "1" is selected by the parameter and item "3" by the attribute, so both are
		// checked. Row classes alternate odd, even, odd, even from the first row, and the null id
		// is written as "null".
		request.addParameter("ids", "1");
		request.setAttribute("ids", new String[] {"3"});
		request.setAttribute("items", Arrays.asList(new Item("1"), new Item("a\"<b"), new Item("3"), new Item(null)));
		String html = render(newTag(), null);
		String onclick = " onclick=\"valueListCheck(this, 'ids', 'div_chk_')\" ";
		assertTrue(html, html.contains("<td class=\"odd\"><input type=\"checkbox\" name=\"vl_ids\" value=\"1\"" + onclick + "checked /></td>"));
		// The quote becomes &quot; and the less-than sign becomes &lt; inside the value attribute.
		assertTrue(html, html.contains("<td class=\"even\"><input type=\"checkbox\" name=\"vl_ids\" value=\"a&quot;&lt;b\"" + onclick + " /></td>"));
		assertTrue(html, html.contains("<td class=\"odd\"><input type=\"checkbox\" name=\"vl_ids\" value=\"3\"" + onclick + "checked /></td>"));
		assertTrue(html, html.contains("<td class=\"even\"><input type=\"checkbox\" name=\"vl_ids\" value=\"null\"" + onclick + " /></td>"));
	}

	@Test
	public void bodyIsWrittenInsteadOfCheckBox() throws Exception {
		String html = render(newTag(), "<b>cos</b>");
		// Each of the three rows gets the body in place of the checkbox.
		assertEquals(3, count(html, "<td class=\"odd\"><b>cos</b></td>") + count(html, "<td class=\"even\"><b>cos</b></td>"));
		assertFalse(html, html.contains("name=\"vl_ids\""));
	}

	@Test
	public void headerIsWrittenOnceWithLabelAndSelectAllBox() throws Exception {
		DefaultColumnCheckBoxTag tag = newTag();
		tag.setTitleKey("llista.titol");
		tag.setToolTipKey("llista.ajuda");
		String html = render(tag, null);
		// Only the first row writes the header, so exactly one "<th" appears.
		assertEquals(1, count(html, "<th"));
		// Both keys resolve through the message bundle. With the defaults, the select-all box is
		// hidden and has an onclick.
		assertTrue(html, html.contains("<th>Seleccionats<input style=\"display: none\"id=\"vl_ids_all\" type=\"checkbox\" "
				+ "onclick=\"valueListAllCheckBoxClick(this)\"title=\"Marca totes\" />"));

		tag = newTag();
		// This key is missing from the bundle, so the key itself is the label even though a title
		// is set, while the tooltip is used as given.
		tag.setTitleKey("llista.absent");
		tag.setTitle("Titol");
		tag.setToolTip("Ajuda");
		// Showing the all-rows check drops the hidden style, and turning off the default click
		// drops the onclick.
		tag.setDisplayAllRowsCheck(true);
		tag.setOnClickAllRowsDefault(false);
		html = render(tag, null);
		assertTrue(html, html.contains("<th>llista.absent<input id=\"vl_ids_all\" type=\"checkbox\" title=\"Ajuda\" />"));

		tag = newTag();
		tag.setTitle("Titol");
		// With no key the title is the label; with neither, the label is empty.
		assertTrue(render(tag, null).contains("<th>Titol<input "));
		assertTrue(render(newTag(), null).contains("<th><input "));
	}

	@Test
	public void selectionsFromRequestComeBackAsHiddenInputs() throws Exception {
		// Every selected value, from parameters and attributes alike, comes back as an escaped
		// hidden input named "ids" with an id of "ids_" plus the value.
		request.addParameter("ids", "1", "x\"y");
		request.setAttribute("ids", new String[] {"9"});
		String html = render(newTag(), null);
		assertTrue(html, html.contains("<input type=\"hidden\" name=\"ids\" id=\"ids_1\" value=\"1\" />"));
		assertTrue(html, html.contains("<input type=\"hidden\" name=\"ids\" id=\"ids_x&quot;y\" value=\"x&quot;y\" />"));
		assertTrue(html, html.contains("<input type=\"hidden\" name=\"ids\" id=\"ids_9\" value=\"9\" />"));

		// The attribute alone still yields its hidden input.
		request.removeParameter("ids");
		assertTrue(render(newTag(), null).contains("<input type=\"hidden\" name=\"ids\" id=\"ids_9\" value=\"9\" />"));
	}

	@Test
	public void scriptFollowsMultipageAndPrefixes() throws Exception {
		// Without multipage, no paging-link script is written.
		assertFalse(render(newTag(), null).contains("submitCheck"));

		// In multipage mode the form and paging ids go into the script. The two prefixes replace
		// "vl_" and "div_chk_" everywhere, which the last assertion checks.
		DefaultColumnCheckBoxTag tag = newTag();
		tag.setMultipage(true);
		tag.setIdForm("formulari");
		tag.setVlhpagingId("llista");
		tag.setPrefixDiv("capa_");
		tag.setPrefixCheckShow("sel_");
		String html = render(tag, null);
		assertTrue(html, html.contains("var paging = $('formulari');"));
		assertTrue(html, html.contains("var formName = 'formulari';"));
		assertTrue(html, html.contains("parentNode.id == 'llista')"));
		assertTrue(html, html.contains("anchors[i].href='javascript:submitCheck("));
		assertTrue(html, html.contains("disableAllName('sel_ids');"));
		assertTrue(html, html.contains("<div style=\"display: none\" id=\"capa_ids\"></div>"));
		assertTrue(html, html.contains("name=\"sel_ids\" value=\"1\" onclick=\"valueListCheck(this, 'ids', 'capa_')\""));
		assertTrue(html, html.contains("id=\"sel_ids_all\""));
		assertTrue(html, html.contains("cbAll = 'sel_'+name+'_all';"));
		assertTrue(html, html.contains("var cb_name = 'sel_' +element_name_in;"));
		assertTrue(html, html.contains("var cb_name_all = 'sel_' +element_name_in+ '_all';"));
		assertFalse(html, html.contains("vl_") || html.contains("div_chk_"));
	}

	@Test
	public void missingPropertyEndsTagWithJspException() throws Exception {
		DefaultColumnCheckBoxTag tag = newTag();
		// Item has no "codi" property, so rendering fails with a JspException that names the
		// property.
		tag.setProperty("codi");
		try {
			render(tag, null);
			fail();
		} catch (JspException e) {
			assertEquals("No s'ha trobat la property: codi", e.getMessage());
		}
	}
}
