/*
 * Walks a fixed, priority-ordered list of ad network slots, lazily creating each network object on
 * first selection and caching it in a static field. Each call to loadNextFallbackNetwork advances
 * a shared static index and picks the first enabled slot whose position matches the loop counter.
 * It then marks that network owned and shown and asks it to render into a view found under the
 * given parent. The lifecycle methods forward resume, pause and destroy to every network created
 * so far, so slots never selected get no callbacks. All state is static, so every instance of the
 * class shares one index and one set of networks.
 */
package com.velvino.lgucutzuhraofln;

import android.app.Activity;
import android.view.View;

public final class FallbackManager implements FallbackController {

    /**
     * Each network field stays null until its slot is first chosen in loadNextFallbackNetwork, and
     * the same object is reused on every later call.
     */
    private static BlankAdNetwork blankNetwork;
    private static BannerNetwork bannerNetwork;
    private static NullBannerNetwork nullBannerNetwork;
    private static RewardedNetwork rewardedNetwork;
    private static NullNativeNetwork nullNativeNetwork;
    private static NativeNetwork nativeNetwork;
    private static FullscreenNetwork fullscreenNetwork;
    private static NullVideoNetwork nullVideoNetwork;
    private static NullRewardedNetwork nullRewardedNetwork;
    private static VideoNetwork videoNetwork;
    private static FallbackNetwork fallbackNetwork;
    /**
     * Position of the last slot tried; resetFallbackIndex sets it to 0, so the next search begins
     * at 1.
     */
    private static int currentFallbackIndex = 0;

    /**
     * Enable flags that gate each slot in loadNextFallbackNetwork and are counted by the static
     * initializer; blankDisabled additionally suppresses the blank slot.
     */
    private static boolean blankEnabled;
    private static boolean bannerEnabled;
    private static boolean nativeEnabled;
    private static boolean interstitialEnabled;
    private static boolean rewardedEnabled;
    private static boolean videoEnabled;
    private static boolean fullscreenEnabled;
    private static boolean secondBannerEnabled;
    private static boolean secondNativeEnabled;
    private static boolean secondVideoEnabled;
    private static boolean secondRewardedEnabled;
    private static boolean blankDisabled;

    /**
     * Computed once when the class initializes, from whatever the flags hold at that moment; later
     * changes to the flags do not update it.
     */
    private static final boolean anyNetworkEnabled = blankEnabled || bannerEnabled
            || interstitialEnabled || rewardedEnabled || nativeEnabled
            || fullscreenEnabled || secondBannerEnabled || secondNativeEnabled
            || secondVideoEnabled || secondRewardedEnabled
            || videoEnabled;

    // Network positions
    private static int blankIndex = -1;
    private static int bannerIndex = -1;
    private static int interstitialIndex = -1;
    private static int rewardedIndex = -1;
    private static int nativeIndex = -1;
    private static int fullscreenIndex = 0;
    private static int videoIndex = -1;

    // Second networks
    private static int secondBannerIndex = -1;
    private static int secondNativeIndex = -1;
    private static int secondVideoIndex = -1;
    private static int secondRewardedIndex = -1;
    private static int secondFullscreenIndex = -1;

    // Third networks
    private static int thirdBannerIndex = -1;
    private static int thirdNativeIndex = -1;
    private static int thirdVideoIndex = -1;
    private static int thirdRewardedIndex = -1;
    private static int thirdFullscreenIndex = -1;

    // Fourth networks
    private static int fourthBannerIndex = -1;
    private static int fourthNativeIndex = -1;
    private static int fourthVideoIndex = -1;
    private static int fourthRewardedIndex = -1;
    private static int fourthFullscreenIndex = -1;


    /**
     * Inclusive upper bound of the search loop in loadNextFallbackNetwork; the initializer never
     * sets it below 9.
     */
    private static final int maxFallbackIndex;

    private static boolean started = false;

    static {
        // Calculate total networks for fallback index
        int totalNetworks = 0;
        // The blank slot counts only when it is enabled and not separately disabled.
        if (blankEnabled && !blankDisabled) totalNetworks++;
        if (bannerEnabled) totalNetworks++;
        if (interstitialEnabled) totalNetworks++;
        if (rewardedEnabled) totalNetworks++;
        if (nativeEnabled) totalNetworks++;
        if (fullscreenEnabled) totalNetworks++;
        if (secondBannerEnabled) totalNetworks++;
        if (secondNativeEnabled) totalNetworks++;
        if (secondVideoEnabled) totalNetworks++;
        if (secondRewardedEnabled) totalNetworks++;
        if (videoEnabled) totalNetworks++;

        // The floor of 9 keeps the search range at least up to 9 even with few flags on: 3 enabled
        // flags still give 9, while all 11 counted give 11.
        maxFallbackIndex = Math.max(totalNetworks, 9);
    }

    /**
     * Start, restart and stop forward nothing; only resume, pause and destroy reach the networks.
     */
    static void onStart() {
    }

    /**
     * Forwards resume to each network created so far in a fixed order; the null checks skip slots
     * that were never selected.
     */
    static void onResume(Activity activity) {
        if (blankNetwork != null) {
            blankNetwork.onResume(activity);
        }
        if (nullBannerNetwork != null) {
            nullBannerNetwork.onResume(activity);
        }
        if (bannerNetwork != null) {
            bannerNetwork.onResume(activity);
        }
        if (rewardedNetwork != null) {
            rewardedNetwork.onResume(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onResume(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onResume(activity);
        }
        if (nullVideoNetwork != null) {
            nullVideoNetwork.onResume(activity);
        }
        if (fullscreenNetwork != null) {
            fullscreenNetwork.onResume(activity);
        }
        if (nullRewardedNetwork != null) {
            nullRewardedNetwork.onResume(activity);
        }
        if (nullNativeNetwork != null) {
            nullNativeNetwork.onResume(activity);
        }
        if (fallbackNetwork != null) {
            fallbackNetwork.onResume(activity);
        }
    }

    static void onRestart() {
    }

    static void onStop() {
    }

    /**
     * Same order and null checks as onResume, forwarding pause instead.
     */
    static void onPause(Activity activity) {
        if (blankNetwork != null) {
            blankNetwork.onPause(activity);
        }
        if (nullBannerNetwork != null) {
            nullBannerNetwork.onPause(activity);
        }
        if (bannerNetwork != null) {
            bannerNetwork.onPause(activity);
        }
        if (rewardedNetwork != null) {
            rewardedNetwork.onPause(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onPause(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onPause(activity);
        }
        if (nullVideoNetwork != null) {
            nullVideoNetwork.onPause(activity);
        }
        if (fullscreenNetwork != null) {
            fullscreenNetwork.onPause(activity);
        }
        if (nullRewardedNetwork != null) {
            nullRewardedNetwork.onPause(activity);
        }
        if (nullNativeNetwork != null) {
            nullNativeNetwork.onPause(activity);
        }
        if (fallbackNetwork != null) {
            fallbackNetwork.onPause(activity);
        }
    }


    /**
     * Forwards destroy in the same order; the cached fields are not cleared, so a later resume or
     * a new selection reaches the same objects again.
     */
    static void onDestroy(Activity activity) {
        if (blankNetwork != null) {
            blankNetwork.onDestroy(activity);
        }
        if (nullBannerNetwork != null) {
            nullBannerNetwork.onDestroy(activity);
        }
        if (bannerNetwork != null) {
            bannerNetwork.onDestroy(activity);
        }
        if (rewardedNetwork != null) {
            rewardedNetwork.onDestroy(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onDestroy(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onDestroy(activity);
        }
        if (nullVideoNetwork != null) {
            nullVideoNetwork.onDestroy(activity);
        }
        if (fullscreenNetwork != null) {
            fullscreenNetwork.onDestroy(activity);
        }
        if (nullRewardedNetwork != null) {
            nullRewardedNetwork.onDestroy(activity);
        }
        if (nullNativeNetwork != null) {
            nullNativeNetwork.onDestroy(activity);
        }
        if (fallbackNetwork != null) {
            fallbackNetwork.onDestroy(activity);
        }

    }

    @Override
    public final void resetFallbackIndex() {
        // Rewinds the search so the next loadNextFallbackNetwork call starts from position 1.
        currentFallbackIndex = 0;
    }

    @Override
    public final void loadNextFallbackNetwork(final Activity activity, final View parent) {
        // A null parent returns before the index moves, so that call uses up no position.
        if (parent == null) return;

        AdNetwork network = null;

        // The index advances even when no network is found
        int start = currentFallbackIndex + 1;
        // Example: after a reset the index is 0, so this call searches positions 1 to
        // maxFallbackIndex and leaves the index at 1 even if nothing matches; the next call then
        // starts at 2. Within each position the slots below are tested in order, and the first
        // enabled one whose position equals i wins.
        currentFallbackIndex = start;

        // Iterate through all networks in priority order
        for (int i = start; i <= maxFallbackIndex; i++) {
            // Blank network
                if (blankEnabled && !blankDisabled && i == -1) {
                    currentFallbackIndex = i;
                    if (blankNetwork == null) {
                        // Built once with the blank layout resource, then kept for later calls and
                        // lifecycle forwarding.
                        blankNetwork = new BlankAdNetwork(R.layout.ad_blank);
                    }
                    network = blankNetwork;
                    break;
                }

                // Banner network
                if (bannerEnabled && i == 1) {
                    // Worked case: after a reset with bannerEnabled set, i = 1 matches here, the
                    // index becomes 1 and the cached NullBannerNetwork is returned.
                    currentFallbackIndex = i;
                    if (nullBannerNetwork == null) {
                        nullBannerNetwork = new NullBannerNetwork();
                    }
                    network = nullBannerNetwork;
                    break;
                }

                // Interstitial network
                if (interstitialEnabled && i == -1) {
                    // Gated by interstitialEnabled, this slot creates and returns the
                    // BannerNetwork instance.
                    currentFallbackIndex = i;
                    if (bannerNetwork == null) {
                        bannerNetwork = new BannerNetwork();
                    }
                    network = bannerNetwork;
                    break;
                }

                // Rewarded network
                if (rewardedEnabled && i == -1) {
                    currentFallbackIndex = i;
                    if (rewardedNetwork == null) {
                        rewardedNetwork = new RewardedNetwork();
                    }
                    network = rewardedNetwork;
                    break;
                }

                // Native network
                if (nativeEnabled && i == -1) {
                    currentFallbackIndex = i;
                    if (nativeNetwork == null) {
                        nativeNetwork = new NativeNetwork();
                    }
                    network = nativeNetwork;
                    break;
                }

                // main Video network
                if (fullscreenEnabled
                        && i == -1) {
                    // Gated by fullscreenEnabled, this slot supplies the VideoNetwork instance.
                    currentFallbackIndex = i;
                    if (videoNetwork == null) {
                        videoNetwork = new VideoNetwork();
                    }
                    network = videoNetwork;
                    break;
                }

                // Second Banner network
                if (secondBannerEnabled
                        && i == -1) {
                    // Gated by secondBannerEnabled, this slot supplies the NullVideoNetwork
                    // instance.
                    currentFallbackIndex = i;
                    if (nullVideoNetwork == null) {
                        nullVideoNetwork = new NullVideoNetwork();
                    }
                    network = nullVideoNetwork;
                    break;
                }

                // Second Native network
                if (secondNativeEnabled && i == -1) {
                    // Gated by secondNativeEnabled, this slot supplies the FullscreenNetwork
                    // instance.
                    currentFallbackIndex = i;
                    if (fullscreenNetwork == null) {
                        fullscreenNetwork = new FullscreenNetwork();
                    }
                    network = fullscreenNetwork;
                    break;
                }

                // Second Video network
                if (secondVideoEnabled && i == -1) {
                    // Gated by secondVideoEnabled, this slot supplies the NullRewardedNetwork
                    // instance.
                    currentFallbackIndex = i;
                    if (nullRewardedNetwork == null) {
                        nullRewardedNetwork = new NullRewardedNetwork();
                    }
                    network = nullRewardedNetwork;
                    break;
                }

                // Second Rewarded
                if (secondRewardedEnabled
                        && i == -1) {
                    currentFallbackIndex = i;
                    if (nullNativeNetwork == null) {
                        nullNativeNetwork = new NullNativeNetwork();
                        // The fallback flag is set only when the instance is first created; a
                        // reused instance keeps whatever value it holds.
                        nullNativeNetwork.isFallback = true;
                    }
                    network = nullNativeNetwork;
                    break;
                }


                // Main Video if fallback enabled
                if (videoEnabled
                        && i == 2) {
                    // Worked case: with videoEnabled set, a call starting from 2 stops here,
                    // leaving the index at 2 and returning FallbackNetwork; calls starting at 3 or
                    // higher pass this slot.
                    currentFallbackIndex = i;
                    if (fallbackNetwork == null) {
                        fallbackNetwork = new FallbackNetwork();
                    }
                    network = fallbackNetwork;
                    break;
                }
        }

        // Owner and shown state are set before any view lookup, so a chosen network counts as
        // shown even when no target view is found.
        if (network != null) {
            network.owner = this;
            network.shown = true;
        }

        if (network != null) {
            // Finds a target under parent using the network's priority value; each Null network in
            // this package reports 0.
            final View targetView = ViewFinder.find(parent, network.getPriority());
            if (targetView != null) {
                // The result of showInView is ignored, and the index has already advanced either
                // way.
                network.showInView(activity, targetView);
            }
        }
    }
}
