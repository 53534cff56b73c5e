/*
 * Builds small TransformationRules documents out of string fragments and runs each through a
 * Transformer on the shared query, checking the result with XPath. The helpers nest: bind goes
 * inside from, and from and to go inside rule. The apply method wraps the rules with the target
 * format and returns the single output. QUERY, DC, MPEG7 and at come from TransformerTest by
 * static import.
 */
package de.norvavex.dimis.jpsearch.trdl;

import static de.norvavex.dimis.jpsearch.trdl.TransformerTest.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.jdom.Document;
import org.junit.Test;

/**
 * The rule types, bindings and target steps of Transform, each on small rules of its own applied
 * to exampleQueries/toMap.xml.
 */
public class TransformRulesTest {
	/** Applies the given rules, transforming into the given format. */
	private static Document apply(final String toFormat, final String rules) throws Exception {
		// The toFormat attribute carries the target namespace; the rule fragments use the m and
		// xsi prefixes declared here.
		final String doc = "<m:TransformationRules xmlns:m='JPSearch:schema:management' "
				+ "xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' toFormat='" + toFormat + "'>"
				+ rules + "</m:TransformationRules>";
		return new Transformer(QUERY, new ByteArrayInputStream(doc.getBytes("UTF-8")))
				.getSingleOutput();
	}

	/** A rule of the given type. */
	private static String rule(final String type, final String fields) {
		// The type is the prefix of the xsi:type name, so "ManyToOne" becomes
		// jps_mngt:ManyToOneFieldTransformationType.
		return "<m:TransformationRule xsi:type='jps_mngt:" + type + "FieldTransformationType'>"
				+ fields + "</m:TransformationRule>";
	}

	/** A source field; a filter is given as regex and bindings, else as the binding alone. */
	private static String from(final String xpath, final String regex, final String bindings) {
		// A plain SourceFieldType is used only when both regex and bindings are null;
		// from("Title", null, bind(...)) is a filtered source that has a binding and no regex.
		final String type = regex == null && bindings == null ? "Source" : "FilteredSource";
		// Only the first step gets the JPCoreMetadata prefix, so deeper steps must name it
		// themselves, as in "Creators/JPCoreMetadata:GivenName".
		return "<m:FromField xsi:type='jps_mngt:" + type + "FieldType'><m:XPathExpression>"
				+ "//JPCoreMetadata:" + xpath + "</m:XPathExpression>"
				+ (regex == null ? "" : "<m:FilterWithRegExpr>" + regex + "</m:FilterWithRegExpr>")
				+ (bindings == null ? "" : "<m:VariableBinding>" + bindings + "</m:VariableBinding>")
				+ "</m:FromField>";
	}

	/** A target field. */
	private static String to(final String xpath, final String replace) {
		// The target path is used as given; a null replace leaves out ReplaceWithRegExpr.
		return "<m:ToField><m:XPathExpression>" + xpath + "</m:XPathExpression>"
				+ (replace == null ? "" : "<m:ReplaceWithRegExpr>" + replace + "</m:ReplaceWithRegExpr>")
				+ "</m:ToField>";
	}

	/** A binding element. */
	private static String bind(final String kind, final String name) {
		// The kind is the element name, so bind("ListBinding", "b") gives
		// <m:ListBinding>b</m:ListBinding>.
		return "<m:" + kind + ">" + name + "</m:" + kind + ">";
	}

	@Test
	public void manyToOneBindings() throws Exception {
		final Document out = apply(DC, rule("ManyToMany", from("Title", null, null) + to("/dc:format", null))
				+ rule("ManyToOne",
				from("Keyword", "\\w+", bind("ExplicitPrefixBinding", "a") + bind("ListBinding", "b"))
				+ from("Keyword", "\\w+", bind("ListBinding", "c") + bind("ExplicitPostfixBinding", "d"))
				+ from("Keyword", "r\\w+", bind("ExplicitBinding", "e"))
				+ from("GPSPositioning/@latitude", null, bind("ExplicitBinding", "f"))
				+ from("Creators/JPCoreMetadata:GivenName", null, bind("ExplicitBinding", "g"))
				+ to("/dc:subject", "g a b d c e f"))
				+ rule("ManyToOne", from("Title", null, bind("ExplicitBinding", "t"))
				+ from("Rating", null, bind("ExplicitBinding", "r")) + to("/dc:rights", "t r"))
				+ rule("ManyToOne", from("Keyword", "\\d+", bind("ExplicitBinding", "k")) + to("/dc:type", "k"))
				+ rule("ManyToOne", from("GPSPositioning/@latitude", "\\d+", bind("ListBinding", "n"))
				+ to("/dc:coverage", "n")));
		// For the keywords "harbour boats sunrise", the prefix binding a takes "harbour" and the
		// list b takes "boats sunrise". The list c takes "harbour boats" and the postfix d takes
		// "sunrise". The pattern r\w+ gives e = "rbour", f is 53.54 and g is Anna.
		assertEquals("Anna harbour boats sunrise sunrise harbour boats rbour 53.54",
				at(out, "//simpledc/dc:subject"));
		// The pattern \d+ splits the latitude 53.54 into two matches, and the list binding joins
		// them as "53 54".
		assertEquals("53 54", at(out, "//simpledc/dc:coverage"));
		// The ManyToMany rule, the rule over Title and Rating, and the digits-only filter on
		// Keyword must each add no element.
		assertEquals("0", at(out, "count(//dc:rights | //dc:type | //dc:format)"));
	}

	@Test
	public void oneToOneFilter() throws Exception {
		final Document out = apply(DC, rule("OneToOne", from("Keyword", "\\w+",
				bind("ExplicitPrefixBinding", "p")) + to("/dc:subject", "p"))
				+ rule("OneToOne", from("Keyword", "\\w+", bind("ListBinding", "l"))
				+ to("/dc:description", "l"))
				+ rule("OneToOne", from("Title", "\\d+", bind("ExplicitBinding", "x")) + to("/dc:title", "x"))
				+ rule("OneToOne", from("ModifiedDate", "\\d{2}/\\d{2}/\\d{4}", bind("ExplicitBinding", "d"))
				+ to("/dc:date", "d"))
				+ rule("OneToOne", from("Rating", null, null) + to("/dc:type", null))
				+ rule("OneToOne", from("Keyword", "\\w+", bind("ExplicitBinding", "k")) + to("/dc:coverage", "k q"))
				+ rule("OneToOne", from("Identifier", null, bind("ExplicitBinding", "i")) + to("/dc:identifier", "i")));
		// The prefix binding keeps only the first match, while the list binding below keeps all
		// three.
		assertEquals("harbour", at(out, "//dc:subject"));
		assertEquals("harbour boats sunrise", at(out, "//dc:description"));
		assertEquals("02/08/2011", at(out, "//dc:date"));
		assertEquals("urn:image:4711", at(out, "//simpledc/dc:identifier"));
		// The test expects no element from a Title with no digits, from the plain Rating rule, or
		// from a replacement that names the unbound q.
		assertEquals("0", at(out, "count(//dc:title | //dc:type | //dc:coverage)"));
	}

	@Test
	public void attributeTargets() throws Exception {
		final Document out = apply(MPEG7,
				rule("OneToOne", from("Width", null, null) + to("/mpeg7:Frame/@width", null))
				+ rule("OneToOne", from("Height", null, null) + to("/mpeg7:Frame/attribute::height", null))
				+ rule("OneToOne", from("GPSPositioning/@latitude", null, null)
				+ to("/mpeg7:Frame/@latitude", null))
				+ rule("OneToOne", from("GPSPositioning/@longitude", null, null)
				+ to("/mpeg7:Place/mpeg7:Longitude", null))
				+ rule("OneToOne", from("Title", null, null) + to("/mpeg7:Frame/mpeg7:Title", null))
				+ rule("OneToOne", from("Height", null, null) + to("/mpeg7:Frame/@width", null)));
		// Both @width and attribute::height create attributes. The later rule that writes Height
		// into @width leaves the first value, 640.
		assertEquals("640 480 53.54 9.97", at(out, "concat(//mpeg7:Mpeg7/mpeg7:Frame/@width, ' ', "
				+ "//mpeg7:Frame/@height, ' ', //mpeg7:Frame/@latitude, ' ', "
				+ "//mpeg7:Mpeg7/mpeg7:Place/mpeg7:Longitude)"));
		assertEquals("Harbour at dawn", at(out, "//mpeg7:Mpeg7/mpeg7:Frame/mpeg7:Title"));
	}

	@Test
	public void oneToManyWithSiblingAndTypeSteps() throws Exception {
		final String a = "/mpeg7:Description[@xsi:type=\"A\"]";
		final String b = a + "/following-sibling::mpeg7:Description[@xsi:type=\"B\"]";
		final Document out = apply(MPEG7, rule("OneToMany", from("Title", null, null)
				+ to(a + "/mpeg7:Title", null) + to(b + "/mpeg7:Title", null))
				+ rule("OneToOne", from("Description", null, null) + to(b + "/mpeg7:Abstract", null)));
		final String desc = "//mpeg7:Mpeg7/mpeg7:Description";
		// The following-sibling step with type B adds a second Description after A. The later
		// OneToOne rule puts its Abstract into that same B Description.
		assertEquals("2 A Harbour at dawn B Harbour at dawn Fishing boats leaving the harbour",
				at(out, "concat(count(" + desc + "), ' ', " + desc + "[1]/@xsi:type, ' ', "
				+ desc + "[1]/mpeg7:Title, ' ', " + desc + "[2]/@xsi:type, ' ', "
				+ desc + "[2]/mpeg7:Title, ' ', " + desc + "[2]/mpeg7:Abstract)"));
	}
}
