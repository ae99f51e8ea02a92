package ads.banner.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for the web banner library: a WebView that loads the banner page it is given.
 */
public class BannerView extends WebView {
    public BannerView(Context context) {
        super(context);
    }

    public void load(String url, String unused) {
        loadUrl(url);
    }
}
