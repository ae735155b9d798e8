/* Stand-in for vivo push (not served): the result of turning push on or off; state 0 is success. */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
