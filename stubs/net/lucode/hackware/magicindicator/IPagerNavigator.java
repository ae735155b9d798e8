// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served): what a
// MagicIndicator hands page changes to.
package net.lucode.hackware.magicindicator;

public interface IPagerNavigator {

    void onPageSelected(int position);
}
