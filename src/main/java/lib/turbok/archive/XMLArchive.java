/*
 * Either writes raw text to an XML output or reads XML as a sequence of elements through a StAX
 * event reader, depending on the constructor. In load mode, readElement returns each element
 * twice: first at its start tag, with name, path, level, line and attributes; then the same object
 * at its end tag, with trimmed text and the finished flag set. A stack of open elements, the
 * slash-joined path and the level are kept in step across calls. Store mode writes only the XML
 * declaration, then whatever strings write is given.
 */
package lib.turbok.archive;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Stack;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import lib.turbok.common.DiosLogs;
import lib.turbok.input.TextFileInputStream;

//-----------------------------------------------------------------------------------
//
//Simple XML Archive
//
//-----------------------------------------------------------------------------------
public class XMLArchive {

    public static final String _separator_ = "/";

    private boolean _storeMode = false;
    private InputStream _inputStream = null;
    private XMLEventReader _eventReader = null;
    private Writer _outputStream = null;
    private Stack<ArchiveElement> _elemStack;
    private String _currentPath;
    private ArchiveElement _currentNode;
    private ArchiveElement _returnedNode;
    /**
     * Depth of the current element: 1 inside the root, 0 outside it.
     */
    private int _currentLevel;
    private String _archiveFile = "";

    //через файл
    public XMLArchive(String archiveFile, boolean loadMode) throws Exception {
        _archiveFile = archiveFile;//сохранить имя файла
        if (loadMode) {
            createLoadArchive(new TextFileInputStream(archiveFile));
        } else {
            BufferedWriter out = null;
            // The writer encodes in UTF-8, matching the declaration written below.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(archiveFile)), "UTF-8"));
            _storeMode = true;
            _outputStream = out;
            _outputStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");
        }
    }

    //через InputStream
    public XMLArchive(InputStream in) throws Exception {
        createLoadArchive(in);
    }

    //через Writer
    public XMLArchive(Writer out) throws Exception {
        _storeMode = true;
        _outputStream = out;
        _outputStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");
    }

    private void createLoadArchive(InputStream in) throws Exception {
        _storeMode = false;
        _inputStream = in;
        _elemStack = new Stack<>();
        _currentPath = "";
        _currentNode = null;
        _returnedNode = null;
        _currentLevel = 0;

        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        // Setup a new eventReader
        inputFactory.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, false);
        // External entities are not resolved and the document is not validated.
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        inputFactory.setProperty(XMLInputFactory.IS_VALIDATING, false);
        _eventReader = inputFactory.createXMLEventReader(_inputStream);
    }

    public String getArchiveFile() {
        return _archiveFile;
    }

    public boolean isStoring() {
        return _storeMode;
    }

    /**
     * Closing a StAX event reader does not close its source, so the input stream is closed
     * separately. The writer is flushed before it is closed.
     */
    public void close() {
        try {
            if (_eventReader != null) {
                _eventReader.close();
            }
            if (_inputStream != null) {
                _inputStream.close();
            }
            if (_outputStream != null) {
                _outputStream.flush();
                _outputStream.close();
            }
        } catch (Exception e) {
            DiosLogs.trace(e);
        } finally {
            _eventReader = null;
            _inputStream = null;
        }
    }

    /**
     * Joins prefix and local name with a colon (xs and element give xs:element); an empty prefix
     * gives the local name alone.
     */
    public static String MakeTagName(String prefix, String localName) {
        if (prefix.isEmpty()) {
            return localName;
        }
        return prefix + ":" + localName;
    }

    //запись в XML файл строки
    public void write(String outStr) throws IOException {
        if (_outputStream != null) {
            _outputStream.write(outStr);
        }
    }

    public ArchiveElement getLastReturnedElement() {
        return _returnedNode;
    }

    public ArchiveElement readElement() throws Exception {
        if (!_eventReader.hasNext()) {
            return null;
        }
        ArchiveElement elemRet = null;
        while (true) {
            if (elemRet != null) {
                _returnedNode = elemRet;
                return elemRet;
            }
            // Character events, and any event type not handled below, are consumed without
            // returning.
            XMLEvent event = _eventReader.nextEvent();
            switch (event.getEventType()) {
                case XMLStreamConstants.START_ELEMENT:
                    _currentLevel++;
                    StartElement startElem = event.asStartElement();
                    String elemName = MakeTagName(startElem.getName().getPrefix(), startElem.getName().getLocalPart());
                    _currentPath = _currentPath + _separator_ + elemName;
                    // The new node's parent is the node that was open before it. For <root><item>,
                    // the path grows from /root to /root/item and the level from 1 to 2.
                    _currentNode = new ArchiveElement(elemName, _currentPath, _currentNode);
                    _currentNode.setLevel(_currentLevel);
                    _currentNode.setLine(startElem.getLocation().getLineNumber());
                    // Add attributes
                    Iterator<?> it = ((StartElement) event).getAttributes();
                    while (it.hasNext()) {
                        Attribute att = (Attribute) it.next();
                        // Attribute keys come from QName.toString, which gives {uri}local for a
                        // namespaced attribute, while tag names use prefix:local.
                        _currentNode.putAttribute(att.getName().toString(), att.getValue());
                    }
                    _elemStack.push(_currentNode);
                    elemRet = _currentNode;
                    continue;
                case XMLStreamConstants.CHARACTERS:
                    Characters chEvent = event.asCharacters();
                    String strText = chEvent.toString();
                    // Text goes to the innermost open element, whitespace included, so text on
                    // both sides of a child joins: in <a> x <b/> y </a>, a collects " x  y ",
                    // which becomes "x  y" at its end tag.
                    if (!strText.isEmpty()) {
                        if (_currentNode != null) {
                            _currentNode.addTextValue(strText);
                        }
                    }
                    continue;
                case XMLStreamConstants.END_ELEMENT:
                    _currentLevel--;
                    _currentNode.trimTextValue();
                    elemRet = _currentNode;
                    elemRet.setReadFinished(true);
                    if (!_currentPath.isEmpty()) {
                        int sepPos = _currentPath.lastIndexOf(_separator_);
                        if (sepPos != -1) {
                            // The popped node must be the one being closed; ArchiveElement does
                            // not override equals, so this compares identity.
                            ArchiveElement eventElem = _elemStack.pop();
                            if (!eventElem.equals(_currentNode)) {
                                throw new Exception("Mismatch elements.");
                            }
                            // Drops the last path segment: /root/item becomes /root, and /root
                            // becomes empty because its separator is at index 0.
                            _currentPath = _currentPath.substring(0, sepPos);//remove elem name
                            // The parent on top of the stack becomes current again, or null once
                            // the root closes.
                            _currentNode = _elemStack.isEmpty() ? null : _elemStack.peek();
                        }
                    }
                    continue;
                case XMLStreamConstants.END_DOCUMENT:
                    // Returns null without changing the last returned element.
                    return null;
            }//end of switch
        }//end of while
    }
}
