package de.norvavex.dimis.jpsearch.trdl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.basex.core.BaseXException;
import org.basex.core.Context;
import org.basex.core.proc.CreateDB;
import org.basex.core.proc.DropDB;
import org.basex.core.proc.XQuery;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;

/**
 * This class handles the transformation of the queries. To  do that, first
 * creates the class a SAXBuilder to build the documents and pass them to the
 * specific classes TransformIntoJPSearch, TransformIntoDublinCore and
 * TransformIntoMPEG7 
 */
public class Transformer {  

	//private Context variables
	private final Context context = new Context();//XQuery context
	/**
	 * Only these two target namespaces have a dedicated transformer. Any other value gives a null
	 * result from a namespace lookup, or goes to the JPSearch path when read from a rule file.
	 */
	private final String mpeg7Ns = "urn:mpeg:mpeg7:schema:2004";
	private final String dcNs = "http://purl.org/dc/elements/1.1/";
	private final Namespace jps_mngt = Namespace.getNamespace("jps_mngt",
	"JPSearch:schema:management");
	private final Namespace mpqf = Namespace.getNamespace("mpqf",
	"urn:mpeg:mpqf:schema:2008");
	/**
	 * Directory, relative to the working directory, from which the temporary rules database is
	 * built again on every lookup.
	 */
	private final String rulesLocation = "database/";

	// Output
	private ByteArrayOutputStream streamOut = null;
	/**
	 * Only the single-target constructors set singleOutput, and only those taking a namespace
	 * array set multipleOutput, so the other one stays null.
	 */
	private Document singleOutput = null;
	private Document[] multipleOutput = null;	

	/**
	 * Creates an object for the transformation of a jpq query into another query.
	 * 
	 * @param query
	 *            file with incoming transformation
	 * @param ns
	 *            (namespace) determines how the transformation will be done
	 *            (according to the namespace, the adequate rules are taken
	 *            from the database)
	 * @throws BaseXException, JDOMException, IOException.          
	 */
	public Transformer(File query, String ns) throws BaseXException, JDOMException, IOException {
		this.singleOutput = helpTransformFromJPSearch (newBuilder().build(query), ns);
	}
	
	/**Creates an object for the transformation of a jpq query into other queries.
	 * 
	 * @param query
	 *            file with incoming transformation
	 * @param namespaces
	 *            determines how the transformations will be done (according to
	 *            the namespace passed, the adequate rules are taken from the
	 *            database)
	 * @throws BaseXException, JDOMException, IOException.     
	 */
	public Transformer(File query, String[] namespaces) throws BaseXException, JDOMException, IOException {
		Document newQuery = null;
		// Entry i holds the result for namespaces[i]. The file is parsed anew for each entry, so
		// no transformation sees a document changed by an earlier one.
		this.multipleOutput = new Document[namespaces.length];

		for (int i = 0; i < namespaces.length; i++) {
			newQuery = newBuilder().build(query);
			this.multipleOutput[i] = helpTransformFromJPSearch(newQuery, namespaces[i]);
		}
	}

	/**
	 * Creates an object for the transformation of a jpq query into another query.
	 * 
	 * @param query
	 *            incoming transformation
	 * @param ns
	 *            determines how the transformation will be done (according to
	 *            the namespace passed, the adequate rules are taken from the
	 *            database)
	 * @throws BaseXException, JDOMException, IOException.     
	 */
	public Transformer(InputStream query, String ns) throws BaseXException,JDOMException, IOException {
		this.singleOutput = helpTransformFromJPSearch(newBuilder().build(query), ns);
	}
	
	/**
	 * Creates an object for the transformation of a jpq query into other queries.
	 * 
	 * @param query
	 *            incoming transformation
	 * @param namespaces
	 *            determines how the transformations will be done (according to
	 *            the namespace passed, the adequate rules are taken from the
	 *            database)
	 * @throws BaseXException, JDOMException, IOException.          
	 */
	public Transformer(InputStream query, String[] namespaces) throws BaseXException,JDOMException, IOException {

		// A stream can be read only once, so the one parsed document is shared by every namespace.
		Document newQuery = newBuilder().build(query);
		this.multipleOutput = new Document[namespaces.length];

		for (int i = 0; i < namespaces.length; i++) {
			this.multipleOutput[i] = helpTransformFromJPSearch(newQuery, namespaces[i]);
		}
	}

	/**
	 * Creates an object for the transformation of a query into a jpq query.
	 * 
	 * @param query
	 *            file with incoming transformation
	 * @throws BaseXException, JDOMException, IOException.     
	 */
	public Transformer(File query) throws JDOMException, IOException,BaseXException {
		this.singleOutput = helpTransformIntoJPSearch (newBuilder().build(query));
	}
	
	/**
	 * Creates an object for the transformation of a query into a jpq query.
	 * 
	 * @param query
	 *            incoming transformation
	 * @throws BaseXException, JDOMException, IOException.     
	 */
	public Transformer(InputStream query) throws JDOMException, IOException,BaseXException {	
		this.singleOutput = helpTransformIntoJPSearch (newBuilder().build(query));
	}
	
	/**
	 * Creates an object for the transformation of a query into other queries.
	 * 
	 * @param query
	 *            file with incoming transformation
	 * @param rules
	 *            file with transformation rules
	 * @throws JDOMException, IOException.     
	 */
	public Transformer(File query, File rules) throws JDOMException,IOException {
		this.singleOutput = helpTransformUsingRuleFile(newBuilder().build(query),newBuilder().build(rules));
	}

	/**
	 * Creates an object for the transformation of a query into other queries.
	 * 
	 * @param query
	 *            file with incoming transformation
	 * @param rules
	 *            incoming transformation rules
	 * @throws JDOMException, IOException.     
	 */
	public Transformer(File query, InputStream rules) throws JDOMException,IOException {

		this.singleOutput = helpTransformUsingRuleFile(newBuilder().build(query), newBuilder().build(rules));
	}

	/**
	 * Creates an object for the transformation of a query into other queries.
	 * 
	 * @param query
	 *            incoming transformation
	 * @param rules
	 *            file with the transformation rules
	 * @throws JDOMException, IOException.     
	 */
	public Transformer(InputStream query, File rules) throws JDOMException,
			IOException {

		this.singleOutput = helpTransformUsingRuleFile(newBuilder().build(query), newBuilder().build(rules));
	}

	/**
	 * Creates an object for the transformation of a query into other queries.
	 * 
	 * @param query
	 *            incoming transformation
	 * @param rules
	 *            incoming transformation rules
	 * @throws JDOMException, IOException.    
	 */
	public Transformer(InputStream query, InputStream rules) throws JDOMException,IOException {

		this.singleOutput = helpTransformUsingRuleFile(newBuilder().build(query), newBuilder().build(rules));
	}

	/**
	 * Creates an object for the transformation of a query into other queries.
	 * 
	 * @param query
	 *            incoming transformation
	 * @param rules
	 *            file with the transformation rules
	 * @throws JDOMException, IOException.     
	 */
	public Transformer(Document query, File rules) throws JDOMException,IOException {

		this.singleOutput = helpTransformUsingRuleFile(query,newBuilder().build(rules));
	}

	private Document helpTransformFromJPSearch(Document query, String ns)
	throws BaseXException, JDOMException, IOException {
		Document result = null;
		Document rules = null;

		// A fresh buffer per lookup keeps the output of an earlier query out of the document
		// parsed below.
		this.streamOut = new ByteArrayOutputStream();
		// The database has to exist before the XQuery runs, since collection() reads from it. It
		// is dropped again once the result is buffered.
		new CreateDB(rulesLocation, "transformationrules").execute(context);

		// XQuery creation (apostrophes doubled to stay inside the string literal)
		new XQuery("declare namespace jps_mngt='JPSearch:schema:management'; " +
				"for $doc in collection()" + "where "
				+ "$doc//jps_mngt:TransformationRules/@toFormat=" + "'" + ns.replace("'", "''")
				+ "'" + "return $doc").execute(context,
						this.streamOut);

		rules = newBuilder().build(new ByteArrayInputStream(streamOut
				.toByteArray()));

		new DropDB("transformationrules").execute(context);

		// The result stays null when ns is neither the MPEG-7 nor the Dublin Core namespace.
		if (ns.equals(mpeg7Ns)) {
			final TransformIntoMPEG7 transform = new TransformIntoMPEG7(query,
					rules);

			result = transform.getOutput();
		}
		if (ns.equals(dcNs)) {
			final TransformIntoDublinCore transform = new TransformIntoDublinCore(
					query, rules);

			result = transform.getOutput();
		}
		return result;
	}

	private Document helpTransformIntoJPSearch(Document query)
	throws BaseXException, JDOMException, IOException {

		String ns = null;

		this.streamOut = new ByteArrayOutputStream();

		// The source format is the namespace of the first child of the first child of the first
		// mpqf:Description. A query lacking any of these throws instead of choosing a format.
		final Iterator<Element> descendants = query.getDescendants(new ElementFilter(
				"Description", mpqf));
		final Element description = descendants.next();

		final List<Element> childrenOfDescription = description.getChildren();
		final List<Element> childrenOfRoot = childrenOfDescription.get(0)
				.getChildren();
		ns = childrenOfRoot.get(0).getNamespaceURI();

		new CreateDB(rulesLocation, "transformationrules").execute(context);

		// XQuery creation (apostrophes doubled to stay inside the string literal)
		new XQuery(
				"declare namespace jps_mngt='JPSearch:schema:management'; "
				+ "for $doc in collection()" + "where "
				+ "$doc//jps_mngt:TransformationRules/@fromFormat=" + "'" + ns.replace("'", "''")
				+ "'" + "return $doc").execute(context,
						this.streamOut);

		// The matching rules are already held in streamOut, so the database can be dropped before
		// they are parsed.
		new DropDB("transformationrules").execute(context);
		return
		helpTransformMultipleResultItems(
				query,
				newBuilder().build(new ByteArrayInputStream(streamOut
						.toByteArray())));
	}

	private Document helpTransformUsingRuleFile(Document query,
			Document rules) throws JDOMException, IOException {
		// The rules need a jps_mngt:TransformationRules element with a toFormat attribute,
		// otherwise next() or equals() throws.
		final Iterator<Element> transRules = rules
				.getDescendants(new ElementFilter("TransformationRules",
						jps_mngt));
		final Element transformationrules = transRules.next();

		final String toFormat = transformationrules
				.getAttributeValue("toFormat");

		if (toFormat.equals(mpeg7Ns)) {
			final TransformIntoMPEG7 transform = new TransformIntoMPEG7(query,
					rules);
			return transform.getOutput();
		}

		if (toFormat.equals(dcNs)) {
			final TransformIntoDublinCore transform = new TransformIntoDublinCore(
					query, rules);

			return transform.getOutput();
		}

		// Any other target format is taken as a transformation into JPSearch.
		return helpTransformMultipleResultItems(query, rules);
	}

	/**
	 * This function works with multiple resultItems.
	 * 
	 * Every resultItem is removed from query, put alone into the Output of a
	 * copy of the query and sent to TransformIntoJPSearch, which transforms
	 * it as a specific item. The returned docs are stored in a LinkedList, and
	 * in the end all transformed resultItems are moved to the Output of the
	 * final query, which is returned.
	 * 
	 * @param query
	 * @param rules
	 * @throws JDOMException 
	 * @return Document containing the transformations of the resultItems, or Zero items
	 */
	private Document helpTransformMultipleResultItems(Document query,
			Document rules) throws JDOMException {
		// The passed query is drained: every ResultItem is detached from it, and the loop ends
		// when none is left. With three items, passes 1, 2 and 3 set recordNumber "1", "2" and
		// "3", and firstDocument is true only on pass 1. Pass 4 finds no item and exits.
		boolean firstDocument = true;
		final ElementFilter filter = new ElementFilter("ResultItem", mpqf);
		final LinkedList<Document> documents = new LinkedList<Document>();
		Document resultQuery = null;
		Element element = null;
		int i = 1;

		// Cloned before the loop so it keeps every original node. Its Output is later emptied and
		// refilled with the transformed items.
		resultQuery = (Document) query.clone();

		while (true) {
			// temporal copy of the query handed to the transformation
			Document temporalQuery = (Document) query.clone();

			// "query" loses one resultItem at every loop, so the next
			// resultItem has to be looked for again
			Iterator<Element> iterator = query.getDescendants(filter);

			if (!iterator.hasNext()) {
				break;
			}
			final Element resultItem = iterator.next();
			// JDOM refuses to add an element that still has a parent, so the item is detached
			// before it goes into the copy's Output.
			resultItem.getParentElement().removeContent(resultItem);

			final Iterator<?> it = temporalQuery.getDescendants();
			while (it.hasNext()) {
				final Object content = it.next();
				if (!(content instanceof Element)) {
					continue;
				}
				element = (Element) content;
				if (!element.getName().equals("Output")) {
					continue;
				}
				// Only the first Output element in document order is used, and it then holds just
				// this one item.
				element.removeContent();
				resultItem.setAttribute("recordNumber", Integer.toString(i));
				element.addContent(resultItem);

				final TransformIntoJPSearch transform =
					new TransformIntoJPSearch(temporalQuery, rules,
							firstDocument);

				documents.addLast(transform.getOutput());
				break;
			}
			i++;
			firstDocument = false;
		}

		final Iterator<?> iterator = resultQuery.getDescendants();
		while (iterator.hasNext()) {
			final Object content = iterator.next();

			if (!(content instanceof Element)) {
				continue;
			}
			element = (Element) content;
			if (!element.getName().equals("Output")) {
				continue;
			}
			element.removeContent();
			final Iterator<Document> it = documents.iterator();
			while (it.hasNext()) {
				final Document output = it.next();

				final Iterator<Element> result =output.
				getDescendants(filter);

				// Each transformed document gives at most its first ResultItem, and one without
				// any is skipped. If the query had no ResultItem, the Output ends up empty.
				if (result.hasNext()) {
					final Element resultItem = result.next();
					// Detached first for the same reason as above, since the item still belongs to
					// its transformed document.
					resultItem.getParentElement().removeContent(resultItem);
					element.addContent(resultItem);
				}
			}
			return resultQuery;
		}
		// Reached only when the query has no Output element, in which case the untouched copy is
		// returned.
		return resultQuery;
	}

	private static SAXBuilder newBuilder() {
		final SAXBuilder builder = new SAXBuilder();
		// External entities and external DTDs are not loaded, so parsing reads only the given
		// input.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}

	// ----------------------------------------------------------------------

	public Document getSingleOutput() { return this.singleOutput; }

	public Document[] getMultipleOutput() { return multipleOutput; }
}
