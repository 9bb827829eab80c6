// Replacement of the maker's library class, holding only what USStoAny and USS call.
package jp.ac.tokushima_u.db.utlf;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

// A UTLF file: XML whose root element is UTLF.
public class UTLF {
    Element root;

    public UTLF(File file) throws UTLFException, IOException {
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        } catch (SAXException | ParserConfigurationException ex) {
            throw new UTLFException(file + ": " + ex.getMessage());
        }
        if (!"UTLF".equals(root.getTagName())) {
            throw new UTLFException(file + ": not a UTLF file");
        }
    }

    public Element getRoot() {
        return root;
    }
}
