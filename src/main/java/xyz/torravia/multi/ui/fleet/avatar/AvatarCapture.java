/*
 * Carries one captured avatar: four part ids, the image size and row-major pixels, plus a
 * signature packed from the part ids that AvatarCache compares to detect an outfit change.
 */
package xyz.torravia.multi.ui.fleet.avatar;

/** Snapshot of an avatar's rendered part ids and its pixels. */
public final class AvatarCapture {
  public final int headPart;
  public final int bodyPart;
  public final int legPart;
  public final int weaponPart;
  public final int width;
  public final int height;
  /** Row-major ARGB pixels, width * height long. */
  public final int[] argb;
  public final long signature;

  public AvatarCapture(int headPart, int bodyPart, int legPart, int weaponPart,
                       int width, int height, int[] argb) {
    // Checking width against Integer.MAX_VALUE / height first means width * height never
    // overflows; a 70000×70000 image is rejected before the length test.
    if (width < 1 || height < 1 || width > Integer.MAX_VALUE / height || argb == null || argb.length != width * height)
      throw new IllegalArgumentException("Kích thước ảnh đại diện không hợp lệ");
    this.headPart = headPart;
    this.bodyPart = bodyPart;
    this.legPart = legPart;
    this.weaponPart = weaponPart;
    this.width = width;
    this.height = height;
    this.argb = argb;
    this.signature = AvatarSignature.of(headPart, bodyPart, legPart, weaponPart);
  }
}
