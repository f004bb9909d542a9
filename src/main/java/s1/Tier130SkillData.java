package s1;

public class Tier130SkillData {
}
