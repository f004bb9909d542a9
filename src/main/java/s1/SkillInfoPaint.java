package s1;

public class SkillInfoPaint {
}
