/*
 * Builds a JPSearch core metadata version of a query. The constructor clones it, empties the first
 * Description element rather than AnyDescription, puts a JPSearchCore root there and runs the
 * rules with new elements in the core metadata namespace. The firstResultItem flag only decides
 * whether the root carries a schema location.
 */
package de.norvavex.dimis.jpsearch.trdl;

import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

public class TransformIntoJPSearch extends Transform {
	private final Namespace jpsearchNamespace = Namespace.getNamespace(
			"JPCoreMetadata", "JPSearch:schema:coremetadata");

	private final String jpsearchSchemaLocation = "JPSearch:schema:coremetadata "
			+ "schemas/JPSearch_core_schema_from_SoCD.xsd";

	public TransformIntoJPSearch(Document query, Document rules,
			boolean firstResultItem) throws JDOMException {
		super(query, rules);
		Element description = removeOldMetaData();

		Element root = addJPSearchRoot(description, firstResultItem);

		executeTransformationRules(root, jpsearchNamespace);
	}

	@Override
	protected Element removeOldMetaData() {
		Element element = null;

		Iterator<?> iterator = outputDoc.getDescendants();

		while (iterator.hasNext()) {
			Object content = iterator.next();
			if (!(content instanceof Element)) {
				continue;
			}
			element = (Element) content;

			if (element.getName().equals("Description")) {
				element.removeContent();
				break;
			}
		}
		return element;
	}

	private Element addJPSearchRoot(Element anyDescription,
			boolean firstResultItem) {

		Element mpqf = outputDoc.getRootElement();

		mpqf.addNamespaceDeclaration(jpsearchNamespace);

		Element root = new Element("JPSearchCore", jpsearchNamespace);

		root.addNamespaceDeclaration(xsi);

		// Without the flag the root still declares xsi but has no schema location.
		if (firstResultItem) {
			Attribute schemaLocation = new Attribute("schemaLocation",
					jpsearchSchemaLocation, xsi);

			root.setAttribute(schemaLocation);
		}
		anyDescription.addContent(root);
		return root;
	}

}
