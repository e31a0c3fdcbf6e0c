/*
 * Pairs loading from an XMLArchive with saving to one under a document name.
 */
package lib.turbok.archive;

public interface IXMLSerializable {

    public void load(XMLArchive archive) throws Exception;

    public void save(XMLArchive archive, String docName) throws Exception;
}
