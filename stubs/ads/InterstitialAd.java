// Stand-in for the ad service's interstitial, which no registry here serves: no ad network is
// behind it, so every request ends with no ad to show.
package ads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {

    public interface Callback {
        /** Called with the loaded ad, or with null when there is none to show. */
        void onResult(InterstitialAd ad);
    }

    public static void load(Context context, Callback callback) {
        callback.onResult(null);
    }

    public void show(Activity activity) {
    }
}
