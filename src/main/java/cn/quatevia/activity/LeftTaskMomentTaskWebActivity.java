/*
 * Declares an empty Activity subclass with no layout or behavior.
 */
package cn.quatevia.activity;

import android.app.Activity;

public class LeftTaskMomentTaskWebActivity extends Activity{

}
