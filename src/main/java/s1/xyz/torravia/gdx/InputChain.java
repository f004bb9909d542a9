package s1.xyz.torravia.gdx;

import com.badlogic.gdx.InputProcessor;

/**
 * Pure order assembly for the InputMultiplexer chain. First match wins and a true return consumes
 * the event: first screens (if any), forms, then overlay (if any), then game.
 */
public final class InputChain {

  private InputChain() {}

  /** Puts {@code first} ahead of the forms/overlay/game chain when it is non-null. */
  public static InputProcessor[] assemble(
      InputProcessor first,
      InputProcessor form,
      InputProcessor overlay,
      InputProcessor game) {
    // Order matters because the first processor to return true consumes the event, so the first
    // screens take input ahead of forms.
    InputProcessor[] rest = assemble(form, overlay, game);
    if (first == null) {
      return rest;
    }
    InputProcessor[] all = new InputProcessor[rest.length + 1];
    all[0] = first;
    System.arraycopy(rest, 0, all, 1, rest.length);
    return all;
  }

  /** A null overlay collapses to forms + game. */
  public static InputProcessor[] assemble(
      InputProcessor form, InputProcessor overlay, InputProcessor game) {
    if (overlay == null) {
      // The forms and game processors are placed as given, even if they are null.
      return new InputProcessor[] {form, game};
    }
    return new InputProcessor[] {form, overlay, game};
  }
}
