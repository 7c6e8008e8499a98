package dorrevel.net;

import android.app.Activity;

/**
 * Only started by intents in this part of the program; its screen is not part of it.
 */
public class LoginActivity extends Activity {
}
