package s1;

public class SkillTemplate {
}
