/*
 * Transforms one example query with a rule file and prints the resulting document to standard
 * output.
 */
package de.norvavex.dimis.jpsearch.trdl.testing;

import de.norvavex.dimis.jpsearch.trdl.Transformer;

import java.io.File;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;

public class TransformationTest {

	public static void main (String args[]){
		File query = new File ("exampleQueries/toMap.xml");
		File rules = new File ("rules/ns2_jpsearch_dc.xml");
		try {
			// Both relative paths resolve against the working directory, and the rule file's
			// toFormat attribute picks which transformation runs.
			Transformer trans = new Transformer(query, rules);
			Document out = trans.getSingleOutput();
			new XMLOutputter().output(out, System.out);
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
