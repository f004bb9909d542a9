package s1;

public class Skill {
}
