/*
 * Holds one XML element as XMLArchive reads it. It keeps the tag name, slash path, parent, level,
 * source line, attributes and collected text, plus a flag the reader sets when the end tag is
 * reached.
 */
package lib.turbok.archive;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

//---------------------------------------------------------------------------------
//
//Helper class for XML archive
//
//---------------------------------------------------------------------------------
public class ArchiveElement {

    private String _tagPath; // path for read
    private String _tagName;
    private String _textValue;
    private int _level = -1; // xml level for read
    private int _lineInFile = -1; // line number in xml 'file' for read
    private boolean _finished = false;
    private ArchiveElement _parent = null;
    private Map<String, String> _attMap = null;

    /**
     * An element with an empty name, an empty path and no parent.
     */
    public ArchiveElement() {
        this("", "", null);
    }

    public ArchiveElement(String tagName, String tagPath, ArchiveElement parent) {
        _tagPath = tagPath;
        _tagName = tagName;
        _parent = parent;
        _textValue = "";
    }

    public boolean isReadFinished() {
        return _finished;
    }

    public void setReadFinished(boolean finished) {
        _finished = finished;
    }

    public int getLine() {
        return _lineInFile;
    }

    public void setLine(int lineNum) {
        _lineInFile = lineNum;
    }

    public int getLevel() {
        return _level;
    }

    public void setLevel(int level) {
        _level = level;
    }

    public ArchiveElement getParent() {
        return _parent;
    }

    /**
     * The map is created on the first put, so an element without attributes holds none; putting an
     * existing key replaces its value.
     */
    public void putAttribute(String key, String value) {
        if (_attMap == null) {
            _attMap = new HashMap<>();
        }
        _attMap.put(key, value);
    }

    public String getAttribute(String key) {
        return _attMap == null ? null : _attMap.get(key);
    }

    /**
     * Returns null, not an empty set, when no attribute was ever put; otherwise returns the map's
     * live key view.
     */
    public Set<String> getAttributeKeySet() {
        return _attMap == null ? null : _attMap.keySet();
    }

    public boolean hasAttribute() {
        return _attMap == null ? false : (!_attMap.isEmpty());
    }

    public void trimTextValue() {
        // Trims only the text collected so far; text added later is not trimmed.
        _textValue = _textValue.trim();
    }

    public void addTextValue(String value) {
        // Several text pieces of one element are joined in the order they arrive.
        _textValue = _textValue + value;
    }

    public String getTextValue() {
        return _textValue;
    }

    public String getTagName() {
        return _tagName;
    }

    public String getTagPath() {
        return _tagPath;
    }
}
