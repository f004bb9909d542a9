/*
 * Pairs an option id with its name text, which SkillOption formats.
 */
package s1;

public final class SkillOptionTemplate {
	public int id;
	public String name;
}
