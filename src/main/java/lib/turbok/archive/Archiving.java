/*
 * Gives a type one serialize method that works on a binary Archive.
 */
package lib.turbok.archive;

public interface Archiving {

    public void serialize(Archive archive) throws Exception;
}
