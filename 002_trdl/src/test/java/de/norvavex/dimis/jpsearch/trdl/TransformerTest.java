/*
 * Holds the shared fixtures (query file, target namespaces, the MPEG-7 creation path and the XPath
 * helper at) and tests each Transformer constructor. The inputs are a rule file or stream, a
 * target namespace looked up in the database, an array of namespaces, or a response alone. A
 * further test covers the console output of TransformationTest.
 */
package de.norvavex.dimis.jpsearch.trdl;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;

import org.jdom.Document;
import org.jdom.xpath.XPath;
import org.junit.Test;

import de.norvavex.dimis.jpsearch.trdl.testing.TransformationTest;

/**
 * Jobs 15 to 18: the constructors with a rule file, the database lookups and TransformationTest.
 */
public class TransformerTest {
	/**
	 * This query input is shared with TransformRulesTest.
	 */
	static final File QUERY = new File("exampleQueries/toMap.xml");
	static final String MPEG7 = "urn:mpeg:mpeg7:schema:2004";
	static final String DC = "http://purl.org/dc/elements/1.1/";
	/**
	 * The path ends in a slash so that callers append one child step, as in CREATION +
	 * "mpeg7:Title".
	 */
	static final String CREATION = "//mpeg7:Description[@xsi:type='CreationDescriptionType']"
			+ "/mpeg7:CreationInformation/mpeg7:Creation/";

	/** Value of an XPath over the output formats' namespaces. */
	static String at(final Document doc, final String xpath) throws Exception {
		// The valueOf call returns a string, so a count comes back as text such as "0". Every
		// prefix that the test paths use must be registered below.
		final XPath path = XPath.newInstance(xpath);
		path.addNamespace("mpqf", "urn:mpeg:mpqf:schema:2008");
		path.addNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		path.addNamespace("JPCoreMetadata", "JPSearch:schema:coremetadata");
		path.addNamespace("mpeg7", MPEG7);
		path.addNamespace("dc", DC);
		return path.valueOf(doc);
	}

	@Test
	public void transformationTestPrintsDublinCore() throws Exception {
		// The test swaps System.out to capture what main prints; the finally block restores it
		// even when main throws.
		final PrintStream old = System.out;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			TransformationTest.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// The captured text is passed as the assertion message, so a failure shows everything that
		// was printed.
		final String s = out.toString("UTF-8");
		assertTrue(s, s.contains("<?xml"));
		assertTrue(s, s.contains("<mpqf:AnyDescription><simpledc xsi:noNamespaceSchemaLocation="
				+ "\"schemas/simpledc.xsd\"><dc:title>Harbour at dawn</dc:title>"
				+ "<dc:creator>Anna Berg</dc:creator><dc:subject>harbour boats sunrise</dc:subject>"
				+ "<dc:description>Fishing boats leaving the harbour</dc:description>"
				+ "<dc:date>2009-05-14</dc:date><dc:coverage>53.54 9.97</dc:coverage>"
				+ "<dc:identifier>urn:image:4711</dc:identifier></simpledc></mpqf:AnyDescription>"));
	}

	@Test
	public void ruleStreamToMpeg7() throws Exception {
		// The rule stream turns the JPSearch query into MPEG-7, and no JPSearchCore element may
		// remain.
		final Document out = new Transformer(new FileInputStream(QUERY),
				new FileInputStream("database/jpsearch_mpeg7.xml")).getSingleOutput();
		assertEquals("0", at(out, "count(//JPCoreMetadata:JPSearchCore)"));
		assertEquals("Harbour at dawn", at(out, CREATION + "mpeg7:Title"));
		assertEquals("Fishing boats leaving the harbour", at(out, CREATION
				+ "mpeg7:Title/following-sibling::mpeg7:Abstract/mpeg7:FreeTextAnnotation"));
		assertEquals("Berg", at(out, CREATION + "mpeg7:Creator/mpeg7:Agent"
				+ "[@xsi:type='PersonType']/mpeg7:Name/mpeg7:FamilyName"));
		// The concat call joins both attributes, giving "640x480" for width 640 and height 480.
		assertEquals("640x480", at(out, "concat(//mpeg7:Frame/@width, 'x', //mpeg7:Frame/@height)"));
		assertEquals("urn:image:4711", at(out, "//mpeg7:Image[@id='urn:image:4711']/mpeg7:MediaLocator"));
	}

	@Test
	public void ruleFileToJPSearchNumbersItems() throws Exception {
		// The expected output numbers the result items 1 and 2 in recordNumber. The second item
		// has no Creators and no schemaLocation.
		final Document out = new Transformer(new File("src/test/resources/mpeg7Response.xml"),
				new File("database/mpeg7_jpsearch.xml")).getSingleOutput();
		final String item = "//mpqf:Output/mpqf:ResultItem";
		assertEquals("2", at(out, "count(" + item + ")"));
		assertEquals("2", at(out, "count(" + item + "/mpqf:Description/JPCoreMetadata:JPSearchCore)"));
		assertEquals("0", at(out, "count(//mpeg7:*)"));
		assertEquals("1 Harbour at dawn Anna Berg 640 480", at(out, "concat(" + item + "[1]/@recordNumber,"
				+ "' ', " + item + "[1]//JPCoreMetadata:Title, ' ', " + item + "[1]//JPCoreMetadata:GivenName,"
				+ "' ', " + item + "[1]//JPCoreMetadata:FamilyName, ' ', " + item + "[1]//JPCoreMetadata:Width,"
				+ "' ', " + item + "[1]//JPCoreMetadata:Height)"));
		assertEquals("2 Lighthouse 0", at(out, "concat(" + item + "[2]/@recordNumber, ' ',"
				+ item + "[2]//JPCoreMetadata:Title, ' ', count(" + item + "[2]//JPCoreMetadata:Creators))"));
		assertEquals("JPSearch:schema:coremetadata schemas/JPSearch_core_schema_from_SoCD.xsd",
				at(out, item + "[1]//JPCoreMetadata:JPSearchCore/@xsi:schemaLocation"));
		assertEquals("0", at(out, "count(" + item + "[2]//@xsi:schemaLocation)"));
	}

	@Test
	public void databaseToMpeg7() throws Exception {
		// Passing only a namespace makes the Transformer find its rules in the database by target
		// format.
		final Document out = new Transformer(QUERY, MPEG7).getSingleOutput();
		assertEquals("Harbour at dawn", at(out, CREATION + "mpeg7:Title"));
		assertEquals("0", at(out, "count(//simpledc)"));
	}

	@Test
	public void databaseToDublinCore() throws Exception {
		final Document out = new Transformer(new FileInputStream(QUERY), DC).getSingleOutput();
		assertEquals("Anna Berg", at(out, "//simpledc/dc:creator"));
	}

	@Test
	public void databaseToSeveralNamespaces() throws Exception {
		// The outputs follow the order of the namespace array. DC gives the date as "2009-05-14",
		// while MPEG-7 gives "2009-05-14T06:30:00".
		final Document[] out = new Transformer(new FileInputStream(QUERY),
				new String[] { DC, MPEG7 }).getMultipleOutput();
		assertEquals("2009-05-14", at(out[0], "//simpledc/dc:date"));
		assertEquals("2009-05-14T06:30:00", at(out[1], CREATION
				+ "mpeg7:CreationCoordinates/mpeg7:Date/mpeg7:TimePoint"));
		assertEquals("0", at(out[1], "count(//simpledc)"));
	}

	@Test
	public void databaseDublinCoreResponseToJPSearch() throws Exception {
		// The test gives only a Dublin Core response, which comes back as JPSearch with "Anna
		// Berg" split into GivenName and FamilyName.
		final Document out = new Transformer(new File("src/test/resources/dcResponse.xml"))
				.getSingleOutput();
		final String core = "//mpqf:ResultItem[@recordNumber='1']/mpqf:Description/"
				+ "JPCoreMetadata:JPSearchCore/JPCoreMetadata:";
		assertEquals("Harbour at dawn", at(out, core + "Title"));
		assertEquals("Anna", at(out, core + "Creators/JPCoreMetadata:GivenName"));
		assertEquals("Berg", at(out, core + "Creators/JPCoreMetadata:FamilyName"));
		assertEquals("2009-05-14", at(out, core + "CreationDate"));
		assertEquals("0", at(out, "count(//dc:*)"));
	}
}
