/*
 * Single-method callback that receives an integer count and an untyped data object.
 */
package s1;

/**
 * Action callback.
 */
public interface IActionListener {
    void perform(int count, Object data);
}
