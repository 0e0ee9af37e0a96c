/*
 * Stand-in for the smapps ad SDK's listener, which is not available here.
 * The game implements it to hear when an ad screen is done.
 */
package smapps;

public interface AdCallback {
    void onAdAction(int code);
}
