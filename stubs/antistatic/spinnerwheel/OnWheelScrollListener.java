// Stand-in for antistatic.spinnerwheel's OnWheelScrollListener (library not served; see stubs/ in the README).
package antistatic.spinnerwheel;

/** Told when the user starts moving the wheel and when it has come to rest on an item. */
public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
