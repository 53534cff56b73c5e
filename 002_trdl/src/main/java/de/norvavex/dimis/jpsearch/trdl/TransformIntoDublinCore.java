/*
 * Builds a Dublin Core version of a query: the constructor clones it, empties its AnyDescription
 * element, places an unqualified simpledc root there and runs the rules with new elements in the
 * dc namespace.
 */
package de.norvavex.dimis.jpsearch.trdl;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

public class TransformIntoDublinCore extends Transform {
	private final Namespace dcNamespace = Namespace.getNamespace("dc",
			"http://purl.org/dc/elements/1.1/");

	private final String dcSchemaLocation = "schemas/simpledc.xsd";

	public TransformIntoDublinCore(Document query, Document rules)
			throws JDOMException {
		super(query, rules);
		Element anyDescription = removeOldMetaData();

		Element root = addDublinCoreRoot(anyDescription);

		executeTransformationRules(root, dcNamespace);
	}

	private Element addDublinCoreRoot(Element anyDescription) {
		Element mpqf = outputDoc.getRootElement();

		mpqf.addNamespaceDeclaration(dcNamespace);

		// The root has no namespace, which matches the noNamespaceSchemaLocation hint set on it.
		Element root = new Element("simpledc");

		Attribute schemaLocation = new Attribute("noNamespaceSchemaLocation",
				dcSchemaLocation, xsi);

		root.setAttribute(schemaLocation);

		anyDescription.addContent(root);
		return root;
	}
}
