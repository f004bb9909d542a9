/*
 * A plain holder of an id and two name strings, with no behaviour of its own.
 */
package s1;

public final class DunItem {
    public int id;
    public String name1;
    public String name2;
}
