/*
 * Plain data holder for an id with two name strings.
 */
package s2;

public final class DunItem
{
    public String name1;
    public String name2;
    public int id;
}
