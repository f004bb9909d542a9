package xyz.torravia.multi.ui.fleet.avatar;

/** Packs the four rendered part ids, 16 bits each, into one long. */
final class AvatarSignature {
  private AvatarSignature() { }

  /**
   * Only the low 16 bits of each id count, so ids that differ by a multiple of 65536 give the same
   * signature.
   */
  static long of(int headPart, int bodyPart, int legPart, int weaponPart) {
    long result = headPart & 0xffffL;
    result |= (bodyPart & 0xffffL) << 16;
    result |= (legPart & 0xffffL) << 32;
    result |= (weaponPart & 0xffffL) << 48;
    return result;
  }
}
