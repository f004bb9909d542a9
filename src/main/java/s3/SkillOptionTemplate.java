/*
 * An option name with a # placeholder, and the id SkillOption formats by.
 */
package s3;

public final class SkillOptionTemplate {
	public String name;
	public int id;
}
