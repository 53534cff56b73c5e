/*
 * Builds an MPEG-7 version of a query: the constructor clones it, empties its AnyDescription
 * element, adds an Mpeg7 root with an xsi:schemaLocation there and runs the rules with new
 * elements in the MPEG-7 namespace.
 */
package de.norvavex.dimis.jpsearch.trdl;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

public class TransformIntoMPEG7 extends Transform {
	private final Namespace mpeg7Namespace = Namespace.getNamespace("mpeg7",
			"urn:mpeg:mpeg7:schema:2004");

	private final String mpeg7SchemaLocation = "urn:mpeg:mpeg7:schema:2004 "
			+ "schemas/mpeg7-v2.xsd";

	public TransformIntoMPEG7(Document query, Document rules)
			throws JDOMException {
		super(query, rules);
		Element anyDescription = removeOldMetaData();

		Element root = addMpeg7Root(anyDescription);

		executeTransformationRules(root, mpeg7Namespace);
	}

	public Element addMpeg7Root(Element anyDescription) {
		Element mpqf = outputDoc.getRootElement();

		mpqf.addNamespaceDeclaration(mpeg7Namespace);

		Element root = new Element("Mpeg7", mpeg7Namespace);

		root.addNamespaceDeclaration(xsi);

		Attribute schemaLocation = new Attribute("schemaLocation",
				mpeg7SchemaLocation, xsi);

		root.setAttribute(schemaLocation);

		// The root must be in the output before the rules run, since createPath tests each target
		// path against the whole output document.
		anyDescription.addContent(root);

		return root;
	}
}
