// Part of a small working replacement of the Android support library, written for this project.
// The older name of AppCompatActivity.
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
