/*
 * Rewrites a cloned query document by running the TransformationRule elements of a rules document
 * against it. Each rule reads values with XPath from the untouched original query and writes them
 * into the clone, under a target root that a subclass creates inside the cleared metadata element.
 * One-to-one and one-to-many rules go through createPath, which walks a slash-separated target
 * path and creates missing elements or attributes. Many-to-one rules first collect named
 * variables, optionally cut out by regular expressions, and join them into one element's text. A
 * subclass calls removeOldMetaData, adds its root, then calls executeTransformationRules, and
 * getOutput returns the changed clone.
 */
package de.norvavex.dimis.jpsearch.trdl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;
import org.jdom.xpath.XPath;

public class Transform {
	/**
	 * Namespace that the rule elements looked up by name must be in; rule elements outside it are
	 * not found.
	 */
	private final Namespace jps_mngt = Namespace.getNamespace("jps_mngt",
			"JPSearch:schema:management");

	protected final Namespace xsi = Namespace.getNamespace("xsi",
			"http://www.w3.org/2001/XMLSchema-instance");

	/**
	 * Source for every FromField XPath and never written here, so later rules still read the
	 * original values after the clone has changed.
	 */
	private Document originalDoc = null;

	/**
	 * Clone that target elements are written into and that ToField paths are tested against, so a
	 * step that already exists is not created again.
	 */
	protected Document outputDoc = null;

	private Document rulesDoc = null;

	public Transform(Document query, Document rules) {
		originalDoc = query;

		rulesDoc = rules;

		// Cloning keeps the caller's query intact; originalDoc and outputDoc then diverge as rules
		// run.
		outputDoc = (Document) originalDoc.clone();
	}

	/**
	 * Clears the first element named AnyDescription in document order and returns it as the place
	 * for the new metadata root; only the local name is compared.
	 */
	protected Element removeOldMetaData() {
		Element element = null;

		Iterator<?> iterator = outputDoc.getDescendants();

		while (iterator.hasNext()) {
			Object content = iterator.next();

			if (!(content instanceof Element)) {
				continue;
			}
			element = (Element) content;

			if (element.getName().equals("AnyDescription")) {
				element.removeContent();
				// The break keeps element on the cleared node rather than on a later descendant.
				break;
			}
		}
		return element;
	}

	/**
	 * Each rule handler returns some element inside the tree it built. Climbing back up by name
	 * makes every following rule start again from the target root. A rule of any other type is
	 * skipped.
	 */
	protected void executeTransformationRules(Element root, Namespace ns)
			throws JDOMException {
		// Rules are found at any depth and run in document order.
		ElementFilter filter = new ElementFilter("TransformationRule",
				jps_mngt);

		Element currentElement = root;

		Iterator<?> iterator = rulesDoc.getDescendants(filter);

		while (iterator.hasNext()) {
			Element rule = (Element) iterator.next();

			Element element = currentElement;

			if (rule.getAttributeValue("type", xsi).equals(
					"jps_mngt:OneToOneFieldTransformationType")) {
				element = oneToOne(currentElement, rule, ns);

			} else if (rule.getAttributeValue("type", xsi).equals(
					"jps_mngt:OneToManyFieldTransformationType")) {
				element = oneToMany(currentElement, rule, ns);

			} else if (rule.getAttributeValue("type", xsi).equals(
					"jps_mngt:ManyToOneFieldTransformationType")) {
				element = manyToOne(currentElement, rule, ns);
			}

			// Matching is by local name only, so the climb stops at the nearest ancestor that
			// shares root's name.
			while (!element.getName().equals(root.getName())) {
				element = element.getParentElement();
			}
			currentElement = element;
		}
	}

	private Element oneToOne(Element root, Element rule, Namespace ns)
			throws JDOMException {

		Element fromField = rule.getChild("FromField", jps_mngt);

		Element toField = rule.getChild("ToField", jps_mngt);

		XPath fromPath = XPath.newInstance(fromField.getChildText(
				"XPathExpression", jps_mngt));

		// Only the first node found is used, and it comes from the original query, not the output.
		Object xpathResult = fromPath.selectSingleNode(originalDoc);

		if (xpathResult == null) {
			// A missing source adds nothing and leaves the position at root.
			return root;
		}
		return createPath(root, ns, xpathResult, fromField, toField);
	}

	private Element oneToMany(Element currentElement, Element rule, Namespace ns)
			throws JDOMException {

		String rootName = currentElement.getName();

		Element fromField = rule.getChild("FromField", jps_mngt);

		XPath fromPath = XPath.newInstance(fromField.getChildText(
				"XPathExpression", jps_mngt));

		Object xpathResult = fromPath.selectSingleNode(originalDoc);

		if (xpathResult == null) {
			return currentElement;
		}
		ElementFilter toFieldFilter = new ElementFilter("ToField", jps_mngt);

		// Every ToField gets the same source node, so one value is copied to several targets.
		Iterator<?> toFieldIterator = rule.getDescendants(toFieldFilter);

		while (toFieldIterator.hasNext()) {
			Element toField = (Element) toFieldIterator.next();

			currentElement = createPath(currentElement, ns, xpathResult,
					fromField, toField);

			// Returning to the root after each target makes every ToField path start from the same
			// place.
			while (!currentElement.getName().equals(rootName)) {
				currentElement = currentElement.getParentElement();
			}
		}
		return currentElement;
	}

	private Element manyToOne(Element currentElement, Element rule, Namespace ns)
			throws JDOMException {

		// Maps variable names to a String for a single value or to a List of MatchResult for a
		// list binding; the target text is built from these.
		HashMap<String, Object> variables = new HashMap<String, Object>();

		ElementFilter fromFieldFilter = new ElementFilter("FromField", jps_mngt);

		Iterator<?> fromFieldIterator = rule.getDescendants(fromFieldFilter);

		Element toField = rule.getChild("ToField", jps_mngt);

		while (fromFieldIterator.hasNext()) {
			Element fromField = (Element) fromFieldIterator.next();

			XPath fromPath = XPath.newInstance(fromField.getChildText(
					"XPathExpression", jps_mngt));

			Object xpathResult = fromPath.selectSingleNode(originalDoc);

			if (xpathResult == null) {
				// One missing source ends the whole rule before any target element is created.
				return currentElement;
			}
			// FromFields of any other type bind no variables and only take part in the
			// missing-source check above.
			if (fromField.getAttributeValue("type", xsi).equals(
					"jps_mngt:FilteredSourceFieldType")) {
				// Without a regex, only an ExplicitBinding is read, and it takes the whole element
				// text or attribute value.
				if (fromField.getChild("FilterWithRegExpr", jps_mngt) == null) {

					Element variableBinding = fromField.getChild(
							"VariableBinding", jps_mngt);

					Element binding = variableBinding.getChild(
							"ExplicitBinding", jps_mngt);

					if (binding != null) {
						if (xpathResult instanceof Element) {

							System.out.println("binding: " + binding.getText()
									+ " text: "
									+ ((Element) xpathResult).getText());

							variables.put(binding.getText(),
									((Element) xpathResult).getText());
						} else if (xpathResult instanceof Attribute) {
							variables.put(binding.getText(),
									((Attribute) xpathResult).getValue());
						}
					}
					continue;
				}
				Element regExpr = fromField
						.getChild("FilterWithRegExpr", jps_mngt);

				if (regExpr != null) {
					// The attribute value or element text is scanned for every match, in order.
					List<MatchResult> matchResults = findMatches(regExpr
							.getText(), xpathResult instanceof Attribute
							? ((Attribute) xpathResult).getValue()
							: ((Element) xpathResult).getText());

					if (!matchResults.isEmpty()) {

						Element variableBinding = fromField.getChild(
								"VariableBinding", jps_mngt);

						// Same binding rules as bindVariables, which has a worked example.
						List<Element> elements = variableBinding.getChildren();

						Iterator<Element> iterator = elements.iterator();

						while (iterator.hasNext()) {
							Element binding = iterator.next();

							if (binding.getName().equals(
									"ExplicitPrefixBinding")
									|| binding.getName().equals(
											"ExplicitBinding")) {

								variables.put(binding.getText(), matchResults
										.get(0).group());
							}
							if (binding.getName()
									.equals("ExplicitPostfixBinding")) {

								variables.put(binding.getText(), matchResults
										.get(matchResults.size() - 1).group());
							}
							if (binding.getName().equals("ListBinding")) {

								if (iterator.hasNext()) {
									variables.put(binding.getText(),
											matchResults.subList(0,
													matchResults.size() - 1));

								} else {
									if (elements.size() == 1) {
										variables.put(binding.getText(),
												matchResults);

									} else {
										variables.put(binding.getText(),
												matchResults.subList(1,
														matchResults.size()));
									}
								}
							}
						}
					}
				}
			}
		}
		// A path such as /a/b splits into "", "a" and "b"; index 0 is skipped, so a path without a
		// leading slash loses its first step.
		String[] toPath = toField.getChildText("XPathExpression", jps_mngt)
				.split("/");

		// testPath grows one step per loop, e.g. //a and then //a/b, and each prefix is tested
		// against the whole output document, not only below currentElement.
		String testPath = "//";

		for (int i = 1; i < toPath.length; i++) {
			testPath += toPath[i];

			XPath path = XPath.newInstance(testPath);

			path.addNamespace(ns);

			Object contentToReplace = path.selectSingleNode(outputDoc);

			if (contentToReplace == null) {
				// The prefix is stripped from the step because the element is placed in ns
				// directly.
				Element newElement = new Element(toPath[i].replace(
						ns.getPrefix() + ":", ""), ns);

				// Only the last step gets text; intermediate steps are empty containers.
				if (i == (toPath.length - 1)) {

					String text = "";

					String[] replacement = toField.getChildText(
							"ReplaceWithRegExpr", jps_mngt).split(" ");

					// ReplaceWithRegExpr is a space-separated list of variable names. The values
					// are joined with single spaces. For x="A", y=[B,C] and "x y", the text is "A B C".
					// If a name was never bound, the last step is not added, as in createPath.
					for (int j = 0; j < replacement.length; j++) {
						if (!variables.containsKey(replacement[j])) {
							return currentElement;
						}
						if (!(variables.get(replacement[j]) instanceof String)) {
							String listBinding = "";

							@SuppressWarnings("unchecked")
							List<MatchResult> results = (List<MatchResult>) variables
									.get(replacement[j]);

							for (int k = 0; k < results.size(); k++) {
								if (k == 0) {
									listBinding = results.get(k).group();
								} else {
									listBinding += " "
											+ results.get(k).group();
								}
							}
							text += " " + listBinding;
						} else {
							text += " " + variables.get(replacement[j]);
						}
					}
					// substring(1) drops the space added before the first value.
					newElement.setText(text.substring(1));
				}
				currentElement.addContent(newElement);
			}
			// Descends into the child just added or already present; with no such direct child the
			// position stays.
			if (!(currentElement.getChild(toPath[i].replace(
					ns.getPrefix() + ":", ""), ns) == null)) {
				currentElement = currentElement.getChild(toPath[i].replace(
						ns.getPrefix() + ":", ""), ns);
			}
			testPath += "/";
		}
		return currentElement;
	}

	private Element createPath(Element currentElement, Namespace ns,
			Object xpathResult, Element fromField, Element toField)
			throws JDOMException {

		String[] toPath = toField.getChildText("XPathExpression", jps_mngt)
				.split("/");

		String testPath = "//";

		// Stays null unless a regex matched, which is how the last step decides to leave its
		// element out.
		HashMap<String, Object> variables = null;

		for (int i = 1; i < toPath.length; i++) {
			testPath += toPath[i];

			XPath path = XPath.newInstance(testPath);

			path.addNamespace(ns);

			// A non-null result means the step already exists somewhere in the output, so nothing
			// is created for it.
			Object contentToReplace = path.selectSingleNode(outputDoc);

			Element newElement = null;

			if (contentToReplace == null) {

				if (xpathResult instanceof Element) {
					if (toPath[i].charAt(0) == '@') {

						Attribute newAttribute = new Attribute(toPath[i]
								.replace("@", ""),
								((Element) xpathResult).getText());
						currentElement.setAttribute(newAttribute);

					} else if (toPath[i].contains("attribute::")) {

						Attribute newAttribute = new Attribute(toPath[i]
								.replace("attribute::", ""),
								((Element) xpathResult).getText());
						currentElement.setAttribute(newAttribute);
					} else {
						newElement = createElement(toPath[i], ns);

						// For a filtered source with a regex, the text comes from the regex variable
						// named by ReplaceWithRegExpr. If the regex matched nothing or that variable
						// is unbound, the last element is not added. Without a regex, the whole text
						// is taken.
						if (fromField.getAttributeValue("type", xsi).equals(
								"jps_mngt:FilteredSourceFieldType")
								&& fromField.getChild("FilterWithRegExpr", jps_mngt) != null) {

							Element regExpr = fromField.getChild(
									"FilterWithRegExpr", jps_mngt);

							if (regExpr != null) {

								List<MatchResult> matchResults = findMatches(
										regExpr.getText(),
										((Element) xpathResult).getText());

								if (!matchResults.isEmpty()) {

									variables = bindVariables(fromField
											.getChild("VariableBinding",
													jps_mngt), matchResults);
								}
								if (i == (toPath.length - 1)) {
									if (variables == null || !variables.containsKey(toField
											.getChildText("ReplaceWithRegExpr", jps_mngt))) {
										newElement = null;

									} else {

										if (!(variables.get(toField.getChild(
												"ReplaceWithRegExpr", jps_mngt)
												.getText()) instanceof String)) {

											String text = "";

											@SuppressWarnings("unchecked")
											List<MatchResult> results = (List<MatchResult>) variables
													.get(toField
															.getChild(
																	"ReplaceWithRegExpr",
																	jps_mngt)
															.getText());

											// List variables are joined with single spaces, e.g.
											// matches A and B give "A B".
											for (int j = 0; j < results.size(); j++) {
												if (j == 0) {
													text = results.get(j)
															.group();
												} else {
													text += " "
															+ results.get(j)
																	.group();
												}
											}
											newElement.setText(text);
											currentElement
													.addContent(newElement);

										} else {
											String text = (String) variables
													.get(toField
															.getChild(
																	"ReplaceWithRegExpr",
																	jps_mngt)
															.getText());

											newElement.setText(text);
											currentElement
													.addContent(newElement);
										}

									}
								} else {
									// Intermediate steps are added whether or not the regex
									// matched.
									currentElement.addContent(newElement);
								}
							}
						} else {
							if (i == (toPath.length - 1)) {
								newElement.setText(((Element) xpathResult)
										.getText());
							}
							// A following-sibling step is added beside currentElement, under its
							// parent, instead of inside it.
							if (toPath[i].contains("following-sibling::")) {
								currentElement.getParentElement().addContent(
										newElement);
							} else {
								currentElement.addContent(newElement);
							}
						}
					}
				} else if (toPath[i].charAt(0) == '@') {
					Attribute newAttribute = new Attribute(toPath[i].replace(
							"@", ""), ((Attribute) xpathResult).getValue());
					currentElement.setAttribute(newAttribute);
				} else if (toPath[i].contains("attribute::")) {
					Attribute newAttribute = new Attribute(toPath[i].replace(
							"attribute::", ""), ((Attribute) xpathResult)
							.getValue());
					currentElement.setAttribute(newAttribute);
				} else {
					// For an attribute source, element steps bypass createElement, so predicates
					// and axes in the step are not parsed.
					newElement = new Element(toPath[i]
							.replace(ns.getPrefix() + ":", ""), ns);
					if (i == (toPath.length - 1)) {
						newElement.setText(((Attribute) xpathResult).getValue());
					}
					currentElement.addContent(newElement);
				}
			}
			if (newElement != null) {
				// A new sibling is not the last child of currentElement, so it is taken directly.
				if (toPath[i].contains("following-sibling::")) {
					currentElement = newElement;
				} else {
					// addContent appends, so the last content is the element added in this step.
					int contentSize = currentElement.getContentSize();
					currentElement = (Element) currentElement
							.getContent(contentSize - 1);
				}
			} else {
				if (toPath[i].contains("following-sibling::")) {
					currentElement = (Element) contentToReplace;
				} else {
					// The second operand is true whenever no element was found, so this block only
					// runs for an existing element step, and the casts below never see null or an
					// attribute.
					if (!(currentElement.getChildren().isEmpty()
							| !(contentToReplace instanceof Element))) {
						// The found node is the first match anywhere in the output; this check
						// only requires currentElement to have a child of the same name.
						if (!(currentElement.getChild(
								((Element) contentToReplace).getName(), ns) == null)) {
							currentElement = (Element) contentToReplace;
						}
					}
				}
			}
			testPath += "/";
		}
		return currentElement;
	}

	private Element createElement(String path, Namespace ns) {
		Element newElement = null;

		if (path.contains("[@") && path.contains("following-sibling::")) {
			String pathCut = path.replace("following-sibling::", "");

			String elementName = pathCut.substring(0, pathCut.indexOf("["));

			newElement = new Element(elementName.replace(ns.getPrefix() + ":",
					""), ns);

			if (path.contains("@xsi:type")) {
				String[] splitPath = path.split("\"");

				Attribute newAttribute = new Attribute("type", splitPath[1],
						xsi);

				newElement.setAttribute(newAttribute);
			}
			return newElement;
		}
		if (path.contains("[@")) {

			String elementName = path.substring(0, path.indexOf("["));

			newElement = new Element(elementName.replace(ns.getPrefix() + ":",
					""), ns);

			if (path.contains("@xsi:type")) {

				String[] splitPath = path.split("\"");

				Attribute newAttribute = new Attribute("type", splitPath[1],
						xsi);

				newElement.setAttribute(newAttribute);
			}
			if (path.contains("@href")) {
				String[] splitPath = path.split("\"");

				Attribute newAttribute = new Attribute("href", splitPath[1]);

				newElement.setAttribute(newAttribute);
			}
			if (path.contains("@mpeg7:dim")) {

				Attribute newAttribute = new Attribute("dim", "2",
						Namespace.getNamespace("mpeg7",
								"urn:mpeg:mpeg7:schema:2004"));

				newElement.setAttribute(newAttribute);
			}
			return newElement;
		}
		if (path.contains("following-sibling::")) {

			String elementName = path.replace("following-sibling::", "");

			newElement = new Element(elementName.replace(ns.getPrefix() + ":",
					""), ns);

			return newElement;
		}
		if (path.contains("preceding-sibling::")) {

			String elementName = path.replace("preceding-sibling::", "");

			newElement = new Element(elementName.replace(ns.getPrefix() + ":",
					""), ns);

			return newElement;
		}
		newElement = new Element(path.replace(ns.getPrefix() + ":", ""), ns);

		return newElement;
	}

	/**
	 * Collects every non-overlapping match in order as a MatchResult snapshot, so group() still
	 * works after the matcher moves on; an empty list means no match.
	 */
	private List<MatchResult> findMatches(String pattern, CharSequence s) {

		List<MatchResult> results = new ArrayList<MatchResult>();

		Matcher m = Pattern.compile(pattern).matcher(s);

		while (m.find()) {

			results.add(m.toMatchResult());
		}
		return results;
	}

	/**
	 * Binds matches to the names in the children of VariableBinding: ExplicitBinding and
	 * ExplicitPrefixBinding take the first match, ExplicitPostfixBinding the last, and ListBinding
	 * a sublist chosen by its position. For matches A, B, C, children Prefix p then List l give
	 * p=A and l=[B, C]; List l then Postfix q give l=[A, B] and q=C. matchResults must not be
	 * empty.
	 */
	private HashMap<String, Object> bindVariables(Element variableBinding,
			List<MatchResult> matchResults) {

		List<Element> elements = variableBinding.getChildren();

		Iterator<Element> iterator = elements.iterator();

		HashMap<String, Object> variables = new HashMap<String, Object>();

		while (iterator.hasNext()) {
			Element binding = iterator.next();

			if (binding.getName().equals("ExplicitPrefixBinding")
					| binding.getName().equals("ExplicitBinding")) {

				variables.put(binding.getText(), matchResults.get(0).group());
			}
			if (binding.getName().equals("ExplicitPostfixBinding")) {

				variables.put(binding.getText(), matchResults.get(
						matchResults.size() - 1).group());
			}
			if (binding.getName().equals("ListBinding")) {

				// A list followed by more bindings leaves out the last match; a sole list keeps
				// all matches; a trailing list after others drops the first.
				if (iterator.hasNext()) {
					variables.put(binding.getText(), matchResults.subList(0,
							matchResults.size() - 1));

				} else {
					if (elements.size() == 1) {
						variables.put(binding.getText(), matchResults);
					} else {
						variables.put(binding.getText(), matchResults.subList(
								1, matchResults.size()));
					}
				}
			}
		}
		return variables;
	}

	/**
	 * Meaningful once a subclass constructor has applied the rules.
	 */
	protected Document getOutput() {

		return outputDoc;
	}
}
