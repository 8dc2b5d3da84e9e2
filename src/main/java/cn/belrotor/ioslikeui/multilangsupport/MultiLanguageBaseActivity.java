package cn.belrotor.ioslikeui.multilangsupport;

import android.app.Activity;

/**
 * Base of the app's activities.
 */
public class MultiLanguageBaseActivity extends Activity {
}
