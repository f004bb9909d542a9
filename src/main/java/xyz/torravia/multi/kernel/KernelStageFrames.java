package xyz.torravia.multi.kernel;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import xyz.torravia.multi.ui.fleet.model.StageFrames;

/**
 * The kernel side of the stage's frame seam: hands the fleet stage the slot's
 * current frame and forwards the transition flag to the kernel.
 */
public final class KernelStageFrames implements StageFrames {
  private final StagedSessionHostKernel kernel;

  /**
   * Package-private, so only kernel-package code can create one. Both methods forward straight to
   * the kernel and cache nothing.
   */
  KernelStageFrames(StagedSessionHostKernel kernel) {
    this.kernel = kernel;
  }

  @Override
  public TextureRegion frame(int slot) {
    return kernel.frameOf(slot);
  }

  @Override
  public void setTransitioning(boolean transitioning) {
    kernel.setTransitioning(transitioning);
  }

}
