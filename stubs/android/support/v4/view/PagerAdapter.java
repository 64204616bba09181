package android.support.v4.view;

/**
 * Bridge for pre-AndroidX conductor-support 2.1.5: its
 * com.bluelinelabs.conductor.support.RouterPagerAdapter extends android.support.v4.view.PagerAdapter.
 * Making that class an androidx PagerAdapter lets androidx ViewPager take it, without rewriting bytecode.
 */
public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
