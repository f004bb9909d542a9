/*
 * Plain data for one frame of a skill animation: twelve public short fields and a byte status,
 * with no methods or checks.
 */
package s1;

/**
 * One frame of a skill animation.
 */
public class SkillInfoPaint {
    public short adx;
    public short ady;
    public short arrowId;
    public short e0dx;
    public short e0dy;
    public short e1dx;
    public short e1dy;
    public short e2dx;
    public short e2dy;
    public short effS0Id;
    public short effS1Id;
    public short effS2Id;
    public byte status;
}
