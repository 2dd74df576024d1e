// Stand-in for antistatic.spinnerwheel's OnWheelChangedListener (library not served; see stubs/ in the README).
package antistatic.spinnerwheel;

/** Told each time the wheel's current item changes, by a drag or by setCurrentItem. */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
