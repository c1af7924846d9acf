// Stand-in for Facebook Audience Network internals: sends ad requests (no server here: every request answers no fill).
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdRequestManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdResponseListener listener;

    public AdRequestManager(Context context) {
    }

    public interface AdResponseListener {
        void onAdResponse(AdResponse response);

        void onAdError(AdError error);
    }

    public void setListener(AdResponseListener listener) {
        this.listener = listener;
    }

    public void loadAds(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(AdError.create(AdErrorType.NO_FILL, ""));
                }
            }
        });
    }
}
