package sbrt.shell.io;

import java.io.FileReader;
import java.io.IOException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import sbrt.shell.ApplicationException;

public class XmlFileFactory
{
    /**
     * Parses the named file into a DOM. Read and parse failures are rethrown as
     * ApplicationException, naming the canonical path.
     */
    public static Document getDOM(String xmlFileNameIn)
    {
        // Compute the canonical form of the file name
        InputFile<String> xmlFile = TextInputFile.getBasic(xmlFileNameIn);
        // The input file is opened only to resolve the canonical name and is closed at once. The
        // parser reopens the file by that name.
        String xmlFileName = xmlFile.getCanonicalName();
        xmlFile.close();

        // Get the default XML parser of Apache
        DOMParser domParser = new DOMParser();

        // Parse the XML file
        try
        {
            // Do not resolve external entities
            domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // With both features off, external general and parameter entities are not read into
            // the document.
            domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // A Reader supplies characters that are already decoded, so the encoding comes from
            // FileReader and not from the XML declaration.
            InputSource domInputSource = new InputSource(new FileReader(xmlFileName));
            domParser.parse(domInputSource);
            
        } // try
        
        catch (IOException e)
        {
            throw new ApplicationException("An error occurred while reading the file '" +
                xmlFileName + "'.", e);
            
        } // catch
        
        catch (SAXException e)
        {
            throw new ApplicationException("An error occurred while parsing the file '" +
                xmlFileName + "'.", e);
            
        } // catch
        
        // Get the DOM of this XML file
        Document doc = domParser.getDocument();
        return doc;
        
    } // getDOM
    

}
