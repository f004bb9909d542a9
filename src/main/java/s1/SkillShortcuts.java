package s1;

public class SkillShortcuts {
}
