// Stand-in for the support library's AppCompatActivity (appcompat-v7). The app uses it as a plain
// Activity, so it adds nothing to one.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
